/*
 * Horizontal strip of thumbnail cells, one per added Device, where a tap picks a cell by its x
 * position. addThumbnail appends each cell to both the layout and mCellArray, so list position i
 * is also the i-th cell from the left. onTouchEvent maps a touch to that index and
 * setSelectedIndex moves the selected state. The listener is told only after a tap, not after a
 * direct setSelectedIndex call, and reset clears the cells and returns the selection to -1.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DeviceThumbnailListView extends LinearLayout
{
    public interface OnSelectChangeListener {
        void onThumbnailListChangeSelect();
    }


    final private Context mContext;
    private ArrayList<DeviceThumbnailCell> mCellArray;
    /**
     * -1 means nothing is selected; any other value indexes mCellArray.
     */
    private int mSelectedIndex;
    private float mTouchBeginIndex;
    private OnSelectChangeListener mSelectChangeListener;

    public DeviceThumbnailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCellArray = new ArrayList<DeviceThumbnailCell>();
        mSelectedIndex = -1;
    }

    public void setOnSelectChangeListner(OnSelectChangeListener listener) {
        mSelectChangeListener = listener;
    }

    /**
     * Removes only the cells this view added, so any other children stay.
     */
    public void reset() {
        for (int idx=0; idx<mCellArray.size(); idx++) {
            removeView(mCellArray.get(idx));
        }
        mCellArray.clear();
        mSelectedIndex = -1;
    }


    public void addThumbnail(Device dev) {
        if (dev == null)
            return;

        DeviceThumbnailCell cell = new DeviceThumbnailCell(mContext, null);
        cell.setText(dev.mName);

        LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        addView(cell, params);
        mCellArray.add(cell);
    }

    /**
     * The index must be within mCellArray, or get throws; the previous cell is deselected first so
     * at most one cell shows as selected.
     */
    public void setSelectedIndex(int index) {
        if (mSelectedIndex >= 0)
            mCellArray.get(mSelectedIndex).setSelected(false);

        mSelectedIndex = index;
        mCellArray.get(mSelectedIndex).setSelected(true);
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Rounds to the nearest pixel: 82 dip at density 1.5 gives 82*1.5+0.5 = 123.5, truncated to
     * 123.
     */
    private int dipToPixels(int dimenDip) {
        Resources resources = mContext.getResources();

        final float scale = resources.getDisplayMetrics().density;
        int px = dimenDip;
        if (scale != 1.0f) {
            px = (int)(dimenDip*scale + 0.5);
        }

        return px;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each thumbnail cell is 82dip wide
        int index = (int)((event.getX()/(dipToPixels(82))));
        // ACTION_DOWN is claimed only when it lands on a cell, so the later UP reaches this view,
        // and the UP selects only if it lands on the same cell. For example, at density 2.0 cells
        // are 164 px wide, and x = 400 gives index 2 for both events.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (index < mCellArray.size()) {
                mTouchBeginIndex = index;
                return true;
            }
        }
        else if ( event.getAction() == MotionEvent.ACTION_UP) {
            if (index < mCellArray.size() && index == mTouchBeginIndex) {
                setSelectedIndex(index);
                if (mSelectChangeListener != null) {
                    mSelectChangeListener.onThumbnailListChangeSelect();
                }
                return true;
            }
        }
        else if ( event.getAction() == MotionEvent.ACTION_MOVE)
        {
        }

        return false;
    }


}
