/*
 * Backs the virtual-device list with a fixed array of MAX_VIRTUAL_ELEMENT slots, one for each
 * layout channel, and shows each slot in a VirtualDeviceInfoItem row. The constructor places the
 * stored elements into slots by their mLayoutChannel. Rows report adds and removes through the
 * listener methods, which change the slot in place and refresh the list. save() stores the device
 * first and then every slot, and count() tells the activity how many slots are assigned.
 */
package com.branotro.MobileCMSLib.VirtualDeviceInfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.VirtualDeviceElement;

public class VirtualDeviceInfoListAdapter extends BaseAdapter implements VirtualDeviceInfoItem.VirtualDeviceInfoItemListener 
{
	private static final String TAG = "VirtualDeviceInfoListAdapter";
	
	private Context mContext = null;
	private DeviceList mDeviceList = null;
	private Device mVirtualDevice = null;
	private VirtualDeviceElement mVirtualDeviceElement[] = null;
	
	public VirtualDeviceInfoListAdapter(Context context, DeviceList deviceList, Device device) 
	{
		super();
		
		mContext = context;
		mDeviceList = deviceList;
		mVirtualDevice = device; 
		// Every slot starts with a blank element, so getView, count and save never meet a null
		// entry.
		mVirtualDeviceElement = new VirtualDeviceElement[VirtualDeviceElement.MAX_VIRTUAL_ELEMENT];
		for(int i=0; i<VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; ++i)
		{
			mVirtualDeviceElement[i] = new VirtualDeviceElement();
		}
		
		for(int i=0; i<VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; ++i)
		{
			// Each stored element goes to the index given by its mLayoutChannel, not by i; an
			// element whose layout channel is out of range is dropped, and that slot keeps its
			// blank element.
			VirtualDeviceElement virtualDeviceElement = mDeviceList.virtualDeviceAtIndex(mVirtualDevice.mDevid, i);
			if( virtualDeviceElement.mLayoutChannel >= 0 && virtualDeviceElement.mLayoutChannel < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT )
			{
				mVirtualDeviceElement[virtualDeviceElement.mLayoutChannel] = virtualDeviceElement;
			}
		}
	}
	
	@Override
	public int getCount() 
	{
		// The row count is fixed, with one row for each slot whether or not it is assigned.
		return VirtualDeviceElement.MAX_VIRTUAL_ELEMENT;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Recycled rows are reused, and setInfo rebinds them so that no stale slot data is shown.
		VirtualDeviceInfoItem view = (VirtualDeviceInfoItem) convertView;	
		
		if(view == null) 
		{                                 
			view = new VirtualDeviceInfoItem(mContext, null);
		}
		
		if( view != null && position >= 0 && position < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT )
		{
			view.setInfo(mVirtualDeviceElement[position], mDeviceList, position);
			view.setOnVirutalDeviceInfoItemListern(this);
		}
		
		return view;
	}

	@Override
	public void onSelectAdd(VirtualDeviceInfoItem item, int position, VirtualDeviceElement virtualDeviceElement) 
	{
		if( position >= 0 && position < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT )
		{
			// The fields are copied into the existing slot object instead of replacing it, so the
			// slot keeps its mVirtualDeviceElementID and save() updates the stored entry.
			mVirtualDeviceElement[position].mDeviceChannel = virtualDeviceElement.mDeviceChannel;
			mVirtualDeviceElement[position].mLayoutChannel = position;
			mVirtualDeviceElement[position].mRefDeviceID = virtualDeviceElement.mRefDeviceID;
			mVirtualDeviceElement[position].mRefVirtualDeviceID = mVirtualDevice.mDevid;
		}
		
		notifyDataSetChanged();
	}

	@Override
	public void onSelectRemove(VirtualDeviceInfoItem item, int position) 
	{
		if( position >= 0 && position < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT )
		{
			// Removing clears the references but keeps the slot object and its id, so save()
			// writes the cleared values through an update.
			mVirtualDeviceElement[position].mDeviceChannel = -1;
			mVirtualDeviceElement[position].mRefDeviceID = -1;
		}

		notifyDataSetChanged();
	}
	
	public void save(String name)
	{
		mVirtualDevice.mName = name;
		
		// An mDevid of -1 means the device is not stored yet. After the insert, the last entry of
		// the list is taken as the new device, so the slot rows below receive its mDevid.
		if( mVirtualDevice.mDevid == -1 )
		{
			mDeviceList.insertDevice(mVirtualDevice);
			int count = mDeviceList.count();
			mVirtualDevice = mDeviceList.deviceAtIndex(count-1);
		}
		else
		{
			mDeviceList.updateDevice(mVirtualDevice);
		}
		
		// Every slot is written, including empty ones: a slot with a stored id is updated, and any
		// other slot first gets the device id and its index as layout channel and is then
		// inserted.
		for(int i=0; i<VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; ++i)
		{
			if( mVirtualDeviceElement[i].mVirtualDeviceElementID != -1 )
			{
				mDeviceList.updateVirtualDevice(mVirtualDeviceElement[i]);
			}
			else
			{
				mVirtualDeviceElement[i].mRefVirtualDeviceID = mVirtualDevice.mDevid;
				mVirtualDeviceElement[i].mLayoutChannel = i;
				mDeviceList.insertVirtualDevice(mVirtualDeviceElement[i]);
			}
		}
	}
	
	public int count()
	{
		int count = 0;
		// Counts the slots whose mRefDeviceID is not -1; with three channels assigned it returns
		// 3, and the activity refuses to save when it returns 0.
		for(int i=0; i<VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; ++i)
		{
			if( mVirtualDeviceElement[i] != null && 
				mVirtualDeviceElement[i].mRefDeviceID != -1 )
			{
				count++;
			}
		}
		
		return count;
	}
}
