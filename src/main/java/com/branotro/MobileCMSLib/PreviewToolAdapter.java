/*
 * A grid adapter with a fixed number of cells, each labelled with the start time plus its position
 * in minutes. getView binds each cell and records its holder by position. drawPreview then maps a
 * frame time to a position from the minute difference to the start time and puts the bitmap into
 * that holder. The start time is shared by both paths, so after it changes the grid must be
 * rebound before previews land in the right cells.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class PreviewToolAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private int mNumColumns;
	private Date mBeginTime;
	/**
	 * Filled only by getView, so a slot stays null until the grid has bound that position.
	 */
	private PreviewCellHolder mCellHolders[];

	public PreviewToolAdapter(Context context, int numColumns) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Until setBeginTime is called, cells count from the moment the adapter was created.
		mBeginTime = new Date();
		mNumColumns = numColumns;
		mCellHolders = new PreviewCellHolder[mNumColumns];
	}
	
	/**
	 * Labels and holders do not refresh until the grid is rebound, for example with
	 * notifyDataSetChanged.
	 */
	public void setBeginTime(Date t) {
		mBeginTime = t;
	}
	
	/**
	 * Only the minute fields are compared and hours are ignored, so any time more than an hour
	 * away is placed by its minute alone.
	 */
	public void drawPreview(Date t, Bitmap bitmap) {
		Calendar c = Calendar.getInstance();
		int bm, m, index;
		c.setTime(mBeginTime); bm = c.get(Calendar.MINUTE);
		c.setTime(t); m = c.get(Calendar.MINUTE);
		// Example: start 10:58 and frame 11:01 give 58 and 1, which wraps to index 1 + (60 - 58) =
		// 3.
		if ( m >= bm )
			index = m - bm;
		else
			index = m+(60-bm);
		// Offsets at or past the column count, and cells the grid has not bound yet, are dropped.
		if ( index < mNumColumns && mCellHolders[index] != null )
			mCellHolders[index].drawPreview(bitmap);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Override functions for BaseAdapter
	public int getCount() { return mNumColumns; }
	/**
	 * Cells have no item data; a cell is known only by its position.
	 */
	public Object getItem(int index) { return null; }
	public long getItemId(int index) { return 0; }
	public View getView(int index, View convertView, ViewGroup parent) {
		PreviewCellHolder holder;
		if ( convertView == null ) {
			convertView = mInflater.inflate(R.layout.preview_tool_cell, null);
			// The size is set only when a cell is first inflated; recycled cells keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(getCellWidthDP(), getCellHeightDP()));
			holder = new PreviewCellHolder();
			holder.mPreviewImage = (ImageView)convertView.findViewById(R.id.preview);
			holder.mTimeText = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}
		else {
			holder = (PreviewCellHolder)convertView.getTag();
		}
		// Clearing first stops a recycled cell from showing the previous position's image before
		// its own preview arrives.
		holder.reset();
		holder.setTime(mBeginTime, index);
		mCellHolders[index] = holder;
		return convertView;
	}
	/**
	 * Returns pixels, not dp: screen width divided by the column count, for example 1080 / 3 =
	 * 360.
	 */
	private int getCellWidthDP() {
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		return (displayMetrics.widthPixels / mNumColumns);
	}
	private int getCellHeightDP() {
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		// The result is always dipToPixels(93): the max is at least that value and the min then
		// caps it at that value.
		return Math.min(Math.max(displayMetrics.heightPixels, dipToPixels(93)), dipToPixels(93));
	}
	private int dipToPixels(int dip) {
		float scale = getDisplayMetricsDensity();
		if (scale != 1.0f) {
			// Rounds to the nearest pixel, for example density 2.75 gives 93 * 2.75 + 0.5 =
			// 256.25, which becomes 256.
			return (int)(dip*scale + 0.5);
		}
		else
			return dip;
	}
	private float getDisplayMetricsDensity() {
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		return displayMetrics.density;
	}

	public class PreviewCellHolder {
		public ImageView mPreviewImage;
		public TextView mTimeText;
		public PreviewCellHolder() { }
		public void reset() {
			mPreviewImage.setImageDrawable(null);
            mPreviewImage.setScaleType(ImageView.ScaleType.FIT_XY);
			mTimeText.setText("");
		}
		/**
		 * Example: start 23:58 and offset 3 give minute 61, which carries into hour 24; that wraps
		 * to 0, so the label is "00:01". Only one hour carry is done.
		 */
		public void setTime(Date t, int min) {
			Calendar c = Calendar.getInstance();
			c.setTime(t);
			int h = c.get(Calendar.HOUR_OF_DAY);
			int m = c.get(Calendar.MINUTE) + min;
			if (m >= 60) { h += 1; m -= 60; }
			if (h >= 24) h = 0;
			mTimeText.setText(String.format("%02d:%02d", h, m));
		}
		public void drawPreview(Bitmap bitmap) {
			mPreviewImage.setImageBitmap(bitmap);
		}
	}
	
}
/* End of PreviewToolAdapter */
