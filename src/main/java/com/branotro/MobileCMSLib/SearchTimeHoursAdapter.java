/*
 * Supplies one grid cell per HourInfo in the list it is given, showing an icon chosen by that
 * hour's event. The list is kept by reference, so changes the owner makes to its entries appear
 * once the owner calls notifyDataSetChanged. Cells are recycled through a holder kept in the view
 * tag, so each bind must set or clear the icon.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class SearchTimeHoursAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext = null;	
	private ArrayList<HourInfo> mHourList;
	public SearchTimeHoursAdapter(Context context, ArrayList<HourInfo> hourList) {		
		mContext = context;		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHourList = hourList;
	}
			
	@Override
	public int getCount() {
		return mHourList.size();
	}

	@Override
	public Object getItem(int position) {		
		return mHourList.get(position);
	}

	@Override
	public long getItemId(int position) {		
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	public class HourViewHolder {
        public ImageView mEventImage;
        /**
         * Red, Green and Yellow each pick their own drawable, and any other event, including None,
         * clears the image so a recycled cell does not keep an icon from an earlier hour; position
         * is not read.
         */
        public void setHourInfo(int position, HourInfo hourInfo) {
        	 HourInfo.Event event = hourInfo.getEvent();
        	 
        	 if (event == HourInfo.Event.Red)
        	 {
        		mEventImage.setImageResource(R.drawable.btn_search_alarm);
        	 }
        	 else
        	 if (event == HourInfo.Event.Green)
        	 { 
        		mEventImage.setImageResource(R.drawable.btn_search_motion);
        	 }
        	 else
           	 if (event == HourInfo.Event.Yellow)
           	 { 
           		mEventImage.setImageResource(R.drawable.btn_search_normal);
           	 }
           	 else
           	 {
           		mEventImage.setImageDrawable(null);
           	 }
        	
        }
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HourViewHolder holder;
		HourInfo info = mHourList.get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_time_hour_cell, null);
			holder = new HourViewHolder();
			holder.mEventImage = (ImageView) convertView.findViewById(R.id.event);
			convertView.setTag(holder);
		} else {
			holder = (HourViewHolder) convertView.getTag();
		}
		
		// A null entry skips binding, which leaves a recycled cell showing its previous icon.
		if (info != null)
		{
			holder.setHourInfo(position, info);
		}
			
		return convertView;
	}

}
