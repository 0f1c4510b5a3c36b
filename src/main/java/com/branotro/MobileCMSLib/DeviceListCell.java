/*
 * One list row for a device: the constructor inflates device_list_cell into this layout, and
 * setDevice fills the thumbnail, title and detail text from a Device.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceListCell extends LinearLayout {

	public DeviceListCell(Context context, AttributeSet attrs) {

		super(context, attrs);

		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
		li.inflate(R.layout.device_list_cell, this);
	}
 	
	public void setDevice(Device device) {
		
		ImageView imageView = (ImageView) findViewById(R.id.device_list_thumbnail);

		// Always reset to the placeholder, so a reused cell never keeps another device's image.
		imageView.setImageResource(R.drawable.no_thumbnail);
		
		TextView textView;
		String suffix = null;
		
		textView = (TextView) findViewById(R.id.device_list_title);
		// The virtual suffix takes priority: a virtual device that also supports push shows only
		// Name(virtual suffix).
		if(device.mVirtualDevice){
			suffix = getResources().getString(R.string.str_virtual_device);	
			textView.setText(device.mName + "(" + suffix + ")");
		}
		else if(device.mSupport.fgPushNoti)
		{
			suffix = getResources().getString(R.string.str_gcm);
			textView.setText(device.mName + "(" + suffix + ")");
		}
		else{
			textView.setText(device.mName);
		}

		textView = (TextView) findViewById(R.id.device_list_detail);
		// show the serial when there is no usable host
		if(device.mHost.isEmpty() == true)
		{	
		    textView.setText(device.mSerial);
		}
		else if(device.mHost.contains(":0")){
			textView.setText(device.mSerial);
        }
		else{
		    textView.setText(device.mHost);
		}

		 if (MobileCMSLib.gAppName.contains("MobileACMS")){
		 	textView.setText(device.mHost + " , " + device.mSerial);
		 }
	} 
}
