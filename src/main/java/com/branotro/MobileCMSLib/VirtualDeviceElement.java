/*
 * Plain record linking a virtual device element to a device, its channel and a layout channel;
 * every id starts at -1 until assigned.
 */
package com.branotro.MobileCMSLib;

public class VirtualDeviceElement {

	// static const defs 
	
	public static final int MAX_VIRTUAL_ELEMENT = 32;
		
	// Members
	
	public int mVirtualDeviceElementID;
	public int mRefVirtualDeviceID;
	public int mRefDeviceID;
	public int mDeviceChannel;
	public int mLayoutChannel;		
		
	public VirtualDeviceElement() {
		
		mVirtualDeviceElementID = -1;
		mRefVirtualDeviceID     = -1;
		mRefDeviceID            = -1;
		mDeviceChannel          = -1;		
		mLayoutChannel          = -1;		 
	}
	
}
