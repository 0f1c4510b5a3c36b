/*
 * Android list cell that inflates its layout into itself and shows one GCMInfo as text: setGCMInfo
 * finds seven TextViews and fills each with the matching formatted string from GCMInfo.
 */
package com.branotro.MobileCMSLib.GCM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branotro.MobileCMSLib.R;

public class GCMItemCell extends LinearLayout {
	public GCMItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the layout's children here, so the
		// findViewById calls in setGCMInfo can find them.
		inflater.inflate(R.layout.activity_gcmitem_cell, this);
	}

	public void setGCMInfo(GCMInfo info) {
		// A null info leaves whatever text the labels already show.
		if(info == null)
			return;
		
		TextView labelToWhom = (TextView) findViewById(R.id.gcmitem_cell_to_whom);
		labelToWhom.setText(info.getToWhom());

		TextView labelMotion = (TextView) findViewById(R.id.gcmitem_cell_motion);
		labelMotion.setText(info.getMotionString());

		TextView labelVLoss = (TextView) findViewById(R.id.gcmitem_cell_vloss);
		labelVLoss.setText(info.getVLossString());

		TextView labelAlarmIn = (TextView) findViewById(R.id.gcmitem_cell_alarm_in);
		labelAlarmIn.setText(info.getAlarmInString());

		TextView labelSystem = (TextView) findViewById(R.id.gcmitem_cell_system);
		labelSystem.setText(info.getSystemString());

		TextView labelTime = (TextView) findViewById(R.id.gcmitem_cell_time);
		// Shows the start and end of the window as HH:MM ~ HH:MM.
		labelTime.setText(info.getToWhenString());

		TextView labelWeek = (TextView) findViewById(R.id.gcmitem_cell_week);
		labelWeek.setText(info.getRepeatString());
	}
    
}
