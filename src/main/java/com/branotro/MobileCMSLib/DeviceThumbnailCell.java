/*
 * Tile view that inflates device_thumbnail_cell into itself, with a text label and a backing view
 * whose colour shows whether the tile is selected.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DeviceThumbnailCell extends FrameLayout {

	public DeviceThumbnailCell(Context context, AttributeSet attrs) {

		super(context, attrs);

		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
		li.inflate(R.layout.device_thumbnail_cell, this);
	}

	public void setText(String text) {
		
		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(text);
	}

	/**
	 * This has View.setSelected's signature, so it replaces it. Since super is not called, only
	 * the backing colour changes (red when selected, transparent otherwise) and the view's own
	 * selected state stays as it was.
	 */
	public void setSelected(boolean selected) {
		
		findViewById(R.id.backview).setBackgroundColor(selected? Color.RED : Color.TRANSPARENT);
	}
}
