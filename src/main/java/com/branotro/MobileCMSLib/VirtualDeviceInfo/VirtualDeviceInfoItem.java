/*
 * Shows one slot of a virtual device as a list row: the source device name, its channel, and a
 * toggle that adds or removes the assignment. Checking the toggle opens a device picker and then a
 * channel picker, and sends the result to the listener through onSelectAdd. Unchecking it calls
 * onSelectRemove. The rows keep no data of their own; the listener decides what changes and the
 * list redraws the rows. setInfo must run before the toggle is used, because the pickers read
 * mDeviceList and mPosition.
 */
package com.branotro.MobileCMSLib.VirtualDeviceInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.R;
import com.branotro.MobileCMSLib.VirtualDeviceElement;

public class VirtualDeviceInfoItem extends LinearLayout
{
	/**
	 * Callback through which a row reports the user's choices; the list adapter implements it and
	 * owns the slot data.
	 */
	interface VirtualDeviceInfoItemListener
	{
		public void onSelectAdd(VirtualDeviceInfoItem item, int position, VirtualDeviceElement virtualDeviceElement);
		public void onSelectRemove(VirtualDeviceInfoItem item, int position);
	}
	
	/**
	 * Kept so that the anonymous listeners below can pass this row to the callback.
	 */
	private VirtualDeviceInfoItem mThis = null;
	private VirtualDeviceElement mVirtualDeviceElement = null;
	private DeviceList mDeviceList = null;
	private int mPosition = -1;
	private Context mContext = null;
	private AlertDialog.Builder mDeviceSelectBuilder = null;
	private AlertDialog.Builder mChannelSelectBuilder = null;
	/**
	 * Scratch element filled in across the two dialogs; it is replaced at the start of every
	 * device pick, so an earlier pick never leaks into a new one.
	 */
	VirtualDeviceElement mNewVirtualDeviceElement = new VirtualDeviceElement();
	VirtualDeviceInfoItemListener mListner = null;
	
	public VirtualDeviceInfoItem(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		mThis = this;
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_virtual_device_info_item, this);
		
		ToggleButton button = (ToggleButton)findViewById(R.id.view_virtual_device_info_item_add_or_remove);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// The toggle has already changed state when onClick runs, so checked means the
				// user asked to add and unchecked means the user asked to remove.
				if( ((ToggleButton)v).isChecked() == true )
				{
					onSelectDevice();
				}
				else
				{
					if( mListner != null )
					{
						mListner.onSelectRemove(mThis, mPosition);
					}
				}
			}
		});

	}
	
	/**
	 * Lists every device by name, one entry per list index in the same order; virtual devices get
	 * a suffix, for example "Lobby" becomes "Lobby(" plus the virtual-device string plus ")".
	 */
	private void onSelectDevice() 
	{
		mNewVirtualDeviceElement = new VirtualDeviceElement();
		mDeviceSelectBuilder = new AlertDialog.Builder( mContext );
		
		String[] deviceNameArray= new String[mDeviceList.count()];
		for(int i=0;i<deviceNameArray.length; ++i)
		{
			Device device = mDeviceList.deviceAtIndex(i);
			
			if( device.mVirtualDevice == false )
			{
				deviceNameArray[i] = device.mName; 
			}
			else
			{
				deviceNameArray[i] = device.mName + "(" + getResources().getString(R.string.str_virtual_device) + ")";
			}
		}
		
		// The dialog cannot be dismissed, so the user has to pick an entry.
		mDeviceSelectBuilder.setCancelable(false);
		mDeviceSelectBuilder.setTitle("Choose the Device");
		mDeviceSelectBuilder.setItems(
				deviceNameArray,
			    new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int deviceIndex) {
			            
			        	// deviceIndex is the clicked item's position, which equals the device's
			        	// index in mDeviceList.
			        	Device device = mDeviceList.deviceAtIndex(deviceIndex);
			        	
			        	// Only a real device goes on to channel selection. For a virtual device a
			        	// notice is shown after one second, and the listener still receives the
			        	// fresh element with mDeviceChannel set to the clicked index.
			        	if( device.mVirtualDevice == false )
			        	{
			        		onSelectChannel(device);
			        	}
			        	else
			        	{
							Handler handler = new Handler();
							handler.postDelayed(new Runnable()
							{
						        public void run()
						        {
						        	Toast.makeText(mContext, R.string.str_virtual_device_is_not_valid, Toast.LENGTH_SHORT).show();
						        }
						    }, 1000);
			        		
							if( mListner != null )
							{
								mNewVirtualDeviceElement.mDeviceChannel = deviceIndex;
								mListner.onSelectAdd(mThis, mPosition, mNewVirtualDeviceElement);
							}
			        	}
			        }
			    });
	    
		mDeviceSelectBuilder.create().show();
	}
	
	private void onSelectChannel(Device device)
	{
		mChannelSelectBuilder = new AlertDialog.Builder( mContext );
		
		// A device that reports zero or fewer channels ends here, with no dialog and no callback.
		if( device.mChannelCount <= 0 )
			return;

		// The layout slot and the source device are recorded now; the channel is added when the
		// user picks one in the second dialog.
		mNewVirtualDeviceElement.mLayoutChannel = mPosition;
		mNewVirtualDeviceElement.mRefDeviceID = device.mDevid;
		
		String[] channelArray= new String[device.mChannelCount];
		for(int i=0; i<device.mChannelCount; ++i)
		{
			// Labels count from 1 while the stored value counts from 0: index 0 shows "CH1", and a
			// click on it stores 0.
			channelArray[i] = "CH"+ Integer.toString(i+1); 
		}
		
		mChannelSelectBuilder.setCancelable(false);
		mChannelSelectBuilder.setTitle("Choose the Channel");
		mChannelSelectBuilder.setItems(
				channelArray,
			    new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	if( mListner != null )
			        	{
				            mNewVirtualDeviceElement.mDeviceChannel = which;
							mListner.onSelectAdd(mThis, mPosition, mNewVirtualDeviceElement);
			        	}
			        }
			    });
		
		mChannelSelectBuilder.create().show();
	}
	
	/**
	 * Called on every bind, including for recycled rows, so it resets all three widgets. If the
	 * referenced device cannot be found or has a negative id, the labels are cleared and the
	 * toggle is unchecked.
	 */
	public void setInfo(VirtualDeviceElement virtualDeviceElement, DeviceList deviceList, int position)
	{
		mVirtualDeviceElement = virtualDeviceElement;
		mDeviceList = deviceList;
		mPosition = position;
		
		Device device = null;
		
		if( mDeviceList != null && 
			mVirtualDeviceElement != null )
		{	
			device = mDeviceList.deviceWithID(mVirtualDeviceElement.mRefDeviceID);
		}
		
		if( device == null ||
			device.mDevid < 0 )
		{
			TextView titleOfDevice = (TextView)findViewById(R.id.virtual_device_info_item_title_device);
			titleOfDevice.setText("");
			TextView titleOfChannel = (TextView)findViewById(R.id.virtual_device_info_item_title_channel);
			titleOfChannel.setText("");
			ToggleButton connectButton = (ToggleButton)findViewById(R.id.view_virtual_device_info_item_add_or_remove);
			connectButton.setChecked(false);
			return;
		}
		
		TextView titleOfDevice = (TextView)findViewById(R.id.virtual_device_info_item_title_device);
		titleOfDevice.setText(device.mName);
		TextView titleOfChannel = (TextView)findViewById(R.id.virtual_device_info_item_title_channel);
		// The channel is shown counting from 1, with a space after "CH"; a stored channel of 2
		// shows "CH 3".
		titleOfChannel.setText("CH "+Integer.toString(virtualDeviceElement.mDeviceChannel+1));
		ToggleButton connectButton = (ToggleButton)findViewById(R.id.view_virtual_device_info_item_add_or_remove);
		connectButton.setChecked(true);
	}
	
	public VirtualDeviceElement getVirtualDeviceElement()
	{
		return mVirtualDeviceElement;
	}
	
	public void setOnVirutalDeviceInfoItemListern(VirtualDeviceInfoItemListener listener)
	{
		mListner = listener;
	}
}
