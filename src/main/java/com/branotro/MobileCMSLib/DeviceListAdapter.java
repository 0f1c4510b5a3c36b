/*
 * Feeds DeviceList to a ListView. The row count comes from DeviceList, and each row is a
 * DeviceListCell, reused when the list passes one back. Each row is filled from either the sorted
 * order or the stored order, depending on the list's sort state.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DeviceListAdapter extends BaseAdapter {

	private Context mContext;
	private DeviceList mDeviceList;

	public DeviceListAdapter(Context context, DeviceList deviceList) {
		mContext = context;
		mDeviceList = deviceList;
	}

	/**
	 * Always returns null; rows are built from DeviceList in getView, not through this method.
	 */
	public String getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return mDeviceList.count();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast has no check, so every recycled row must be a DeviceListCell, which is the only
		// row type this adapter creates.
		DeviceListCell deviceListCell = (DeviceListCell)convertView;
		
		if (deviceListCell == null) {
			deviceListCell = new DeviceListCell(mContext, null);
		}

		Device device = null;
		
		// A non-zero nStateSort reads through GetSortDevice; otherwise rows follow the stored
		// index.
		if (mDeviceList.nStateSort != 0) 
		{
			device = mDeviceList.GetSortDevice(position);
		}
		else
		{
			device = mDeviceList.deviceAtIndex(position);
		}
		
		// A null device leaves a reused cell showing its previous content.
		if(device != null)
		{
			deviceListCell.setDevice(device);
		}
		return deviceListCell;
	}
}
