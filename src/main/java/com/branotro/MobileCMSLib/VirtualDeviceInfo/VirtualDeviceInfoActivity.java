/*
 * Lets the user build or edit a virtual device whose channels are borrowed from other devices. The
 * "DeviceIndex" extra selects the device: -1 starts a new 16-channel virtual device with every
 * privilege off, and any other value loads that entry of the DeviceList. The list adapter holds
 * the per-slot assignments and does the saving. Done checks the input, saves through the adapter
 * and closes with RESULT_FIRST_USER; Cancel closes with RESULT_CANCELED and saves nothing.
 */
package com.branotro.MobileCMSLib.VirtualDeviceInfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.R;

public class VirtualDeviceInfoActivity extends Activity {
	
	private Context mContext = null;
	private DeviceList mDeviceList = null;
	private Device mDevice = null;
	private VirtualDeviceInfoListAdapter mAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 뷰 레이아웃 지정
		setContentView(R.layout.activity_virtal_device_info);
		mContext = this;
		mDeviceList = new DeviceList(this);
		
		// -1 is both the default when the extra is absent and the marker for creating a new
		// device, so an intent without the extra always opens the create flow.
		int deviceIndex = getIntent().getIntExtra("DeviceIndex", -1);
		if( deviceIndex == -1 )
		{
			mDevice = new Device();
			mDevice.mVirtualDevice = true;
			mDevice.mAlarmInCount = 0;
			mDevice.mAlarmOutCount = 0;
			mDevice.mChannelCount = 16;
			mDevice.mSupport.fgPushNoti = false;
			mDevice.mPrivilege.fgMenu = false;
			mDevice.mPrivilege.fgPB = false;
			mDevice.mPrivilege.fgRecordStop = false;
			mDevice.mPrivilege.fgAlarmStop = false;
			mDevice.mPrivilege.fgScheduleStop = false;
			mDevice.mPrivilege.fgSystem = false;
			mDevice.mPrivilege.fgPushNoti = false;
			mDevice.mCustomMode = 0;
		}
		else
		{
			mDevice = mDeviceList.deviceAtIndex(deviceIndex);
		}
		
		// The adapter must be built after mDevice is set, because its constructor reads
		// mDevice.mDevid to load the slots already stored for this device.
		mAdapter = new VirtualDeviceInfoListAdapter(this, mDeviceList, mDevice);
		
		ListView devicelist = (ListView) findViewById(R.id.virtual_device_info_list);
		devicelist.setAdapter(mAdapter);
		
		
		EditText nameText = (EditText)findViewById(R.id.viritual_device_info_list_title);
		nameText.setText(mDevice.mName);
		
		Button cancel = (Button)findViewById(R.id.virtual_device_info_cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button done = (Button)findViewById(R.id.virtual_device_info_done);
		done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				EditText nameText = (EditText)findViewById(R.id.viritual_device_info_list_title);
				if( nameText != null )
				{
					// count() is the number of slots with a source device assigned; with zero
					// there is nothing to save, so a notice is shown after 500 ms and the activity
					// stays open.
					if( mAdapter.count() == 0 )
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable()
						{
					        public void run()
					        {
					        	Toast.makeText(mContext, R.string.str_no_more_virtual_device_ch, Toast.LENGTH_LONG).show();
					        }
					    }, 500);
						return;
					}
						
					// An empty name is refused the same way, so nothing is written with a blank
					// name.
					if( nameText.getText() == null || nameText.getText().length() <= 0 )
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable()
						{
					        public void run()
					        {
					        	Toast.makeText(mContext, R.string.str_virtual_device_name_is_empty, Toast.LENGTH_LONG).show();
					        }
					    }, 500);
						return;
					}
				}
				
				// The adapter writes the name, the device and every slot before the activity
				// closes, so the result code is sent only after the data is stored.
				mAdapter.save(((EditText)findViewById(R.id.viritual_device_info_list_title)).getText().toString());
				setResult(RESULT_FIRST_USER);
				finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
