/*
 * Composite view that shows a fixed grid of 24 hour cells and reports taps on hours that have an
 * event. The constructor builds the 24 HourInfo entries and hands that same list to the adapter,
 * so setEvent changes what the grid will draw, but nothing redraws until reload is called. Callers
 * therefore set events for the hours they need and then call reload once. The hour number is both
 * the list index and the grid position, 0 to 23.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SearchTimeHoursView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnTouchListener {

	public interface OnHourChangeListener {
		public void onTimeHourChange(int hour);
	}
	
	private GridView mGridView;
	private ArrayList<HourInfo> mHourList;
	private SearchTimeHoursAdapter mHoursAdapter;
	private OnHourChangeListener mHourChangeListener;
	
	public SearchTimeHoursView(Context context, AttributeSet attrs) {
		super(context, attrs);
		        
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.search_time_hours_view, this);	
		
				
		mHourList = new ArrayList<HourInfo>();
		for (int i = 0; i < 24; ++i)
		{
			mHourList.add(new HourInfo());
		}
				
		mGridView = (GridView)findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnTouchListener(this);
		
		mHoursAdapter = new SearchTimeHoursAdapter(context, mHourList);
		mGridView.setAdapter(mHoursAdapter);					
	}
	
	/**
	 * Only serials starting with "G" swap the header image, picking the landscape or portrait
	 * variant; for any other serial the header keeps the image from the layout.
	 */
	public void setDevice(Device device, Boolean landscape)
	{
		if ( device.mSerial.startsWith("G"))
		{
			ImageView header = (ImageView)findViewById(R.id.search_time_hours_view_header);
			if (header != null)
				header.setImageResource(landscape ? R.drawable.bg_search_hour_header_g_landscape : R.drawable.bg_search_hour_header_g);				
		}
	}
	
	public void setOnHourChangeListener(OnHourChangeListener hourChangeListener)
	{
		mHourChangeListener = hourChangeListener;
	}
		
	public void reload()
	{		
		mHoursAdapter.notifyDataSetChanged();
	}
		
	public void setEvent(int hour, HourInfo.Event event)
	{
		HourInfo hourInfo = mHourList.get(hour);
		hourInfo.setEvent(event);
	}
		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HourInfo hourInfo = mHourList.get(position);
		// Hours whose event is None are not reported; for example, after setEvent(14, Red) and
		// reload, tapping cell 14 calls onTimeHourChange(14).
		if (hourInfo.getEvent() != HourInfo.Event.None)
		{					
			if (mHourChangeListener != null)
				mHourChangeListener.onTimeHourChange(position);
		}		
	}

	// Consume move gestures so the grid does not scroll
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_MOVE) {
		    return true;  
		  } 
		  return false;
	}
}
