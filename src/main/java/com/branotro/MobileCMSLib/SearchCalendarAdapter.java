/*
 * Feeds the shared DayInfo list to the calendar GridView, one inflated cell per entry, with each
 * cell sized from the screen metrics. Views are recycled through a DayViewHolder kept in each
 * view's tag. setDayInfo sets the day number, its colour by column, month membership and today
 * flag, and the event marker. Because the list is the activity's own object, changes show after
 * the activity calls notifyDataSetChanged.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchCalendarAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<DayInfo> mDayList;

    public SearchCalendarAdapter(Context c, ArrayList<DayInfo> list) {
        mContext = c;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDayList = list;
    }

    /**
     * Follows the list size, which is 42 once resetCalendar has filled it.
     */
    public int getCount() { return mDayList.size(); }

    public Object getItem(int position) { return mDayList.get(position); }

    /**
     * Every item reports id 0.
     */
    public long getItemId(int position) { return 0; }

    public View getView(int position, View convertView, ViewGroup parent) {
        DayInfo info = mDayList.get(position);
        DayViewHolder holder = null;

        // Only newly inflated views get sized and a holder; recycled views keep both and are just
        // refilled below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_calendar_day_cell, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(getCellWidthDP(),
                getCellHeightDP()));

            holder = new DayViewHolder();
            holder.mDayText = (TextView) convertView.findViewById(R.id.day);
            holder.mEventImage = (ImageView) convertView.findViewById(R.id.event);

            convertView.setTag(holder);
        } else {
            holder = (DayViewHolder) convertView.getTag();
        }

        if (info != null) {
            holder.setDayInfo(position, info);
        }

        return convertView;
    }

    private int getCellWidthDP() {
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Result is in pixels: the screen width split across seven columns, for example 1080 px
        // gives 154.
        return width / 7;
    }

    private int getCellHeightDP() {
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        // One sixth of the screen height, clamped between 40 and 50 dip converted to pixels. At
        // 1920 px and density 3.0: 320 falls to the 150 upper bound.
        int heightDP = height / 6;
        heightDP = Math.max(heightDP, dipToPixels(40));
        heightDP = Math.min(heightDP, dipToPixels(50));
        return heightDP;
    }

    private int dipToPixels(int dip) {
        float density = getDisplayMetricsDensity();
        if (density != 1.0F) {
            // Scales and rounds to the nearest pixel, for example 40 dip at density 1.5 becomes
            // 60; at density 1.0 the value is returned unchanged.
            dip = (int) (dip * density + 0.5);
        }

        return dip;
    }

    private float getDisplayMetricsDensity() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    public class DayViewHolder {
        public TextView mDayText;
        public ImageView mEventImage;

        public void setDayInfo(int position, DayInfo info) {
            mDayText.setText(Integer.toString(info.getDay()));
            if (info.isInMonth()) {
                // Column 0 (Sunday) is red and column 6 blue; today overrides these with yellow,
                // and cells outside the month are grey. A colour is set on every path, so recycled
                // views never keep a stale one.
                int column = position % 7;
                if (column == 0) {
                    mDayText.setTextColor(Color.RED);
                } else if (column == 6) {
                    mDayText.setTextColor(Color.BLUE);
                } else {
                    mDayText.setTextColor(Color.BLACK);
                }

                if (info.getToday()) {
                    mDayText.setTextColor(Color.YELLOW);
                }
            } else {
                mDayText.setTextColor(Color.GRAY);
            }
            DayInfo.Event event = info.getEvent();
            if (event == DayInfo.Event.Red) {
                mEventImage.setImageResource(R.drawable.cal_marker_red);
            } else if (event == DayInfo.Event.Green) {
                mEventImage.setImageResource(R.drawable.cal_marker_green);
            } else if (event == DayInfo.Event.Yellow) {
                mEventImage.setImageResource(R.drawable.cal_marker_yellow);
            } else {
                // The marker is cleared explicitly because a recycled view may still show the
                // previous cell's marker.
                mEventImage.setImageDrawable(null);
            }
        }
    }
}
