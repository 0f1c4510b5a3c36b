/*
 * Shows the saved devices in a list and routes the user from it: a tap opens live monitoring, the
 * context menu edits, deletes or opens push settings for a device, and the options menu adds a
 * real or virtual device. onCreate builds the list, shows a store banner on the lite build when
 * the app name matches, shows the version, and starts QueryUpnpThread, which refreshes each
 * easy-connection device's external host and port in the background. DeviceList is shared by the
 * adapter, that thread and the menus. Each child activity started for a result uses
 * DeviceInfoCode, so onActivityResult can refresh the list on return.
 */
package com.branotro.MobileCMSLib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branotro.MobileCMSLib.GCM.GCM;
import com.branotro.MobileCMSLib.GCM.GCMItemListActivity;
import com.branotro.MobileCMSLib.VirtualDeviceInfo.VirtualDeviceInfoActivity;

import java.util.Locale;

public class DeviceListActivity extends ListActivity implements View.OnClickListener {
	/**
	 * Request code passed to every startActivityForResult call here; onActivityResult acts only on
	 * this code.
	 */
	private static final int DeviceInfoCode = 100;

	private ImageView mAdvertisementImageView;
	private DeviceList mDeviceList;
	private DeviceListAdapter mAdapter;
	private String mPackageName;
	
	QueryUpnpThread 	mUnpnThread = null;
    /**
     * Finishes the activity on any message it receives, whatever its what value.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
                DeviceListActivity.this.finish();
        }
    };	

	/**
	 * These three are set in onContextItemSelected so that the dialog callbacks, which run after
	 * that method returns, still know the chosen device and index and have an activity for
	 * building intents.
	 */
	private Device mEditDevice = null;
	private int mDeitDeviceIndex = 0;
	DeviceListActivity mThisForEdit = null;

    @SuppressLint("DefaultLocale") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Database initialization
		DeviceClient mDeviceClient = new DeviceClient();
		mDeviceClient.initialize();
		mDeviceClient.terminate();

		View layout = findViewById(R.layout.device_list_activity);
		if (layout != null){
			setContentView(layout);
		} else {
			setContentView(R.layout.device_list_activity);
		}
		
		mAdvertisementImageView = (ImageView) findViewById(R.id.advertisement);
		mAdvertisementImageView.setOnClickListener(this);
		mAdvertisementImageView.setBackgroundColor(Color.BLACK);
		mAdvertisementImageView.setEnabled(false);
		mAdvertisementImageView.setVisibility(View.INVISIBLE);
		
		mDeviceList = new DeviceList(this);
		mAdapter = new DeviceListAdapter(this, mDeviceList);
		
		ListView listView = (ListView)findViewById(android.R.id.list);
		listView.setAdapter(mAdapter);
		registerForContextMenu(listView);
		
		// Only the lite build (gLiteVersion 1) can show a banner. The app name is upper-cased with
		// Locale.US, so the matches ignore case. MOBILECMSPRO2 is tested before MOBILECMS because
		// any name containing the first also contains the second.
		if (MobileCMSLib.gLiteVersion == 1) {
			int resourceID = -1;
			String gAppName = MobileCMSLib.gAppName.toUpperCase(Locale.US);
			if (gAppName.contains("TOUCHCMS")) {
				mPackageName = "com.syvalin.TouchCMSPro";
				resourceID = R.drawable.ad_touchcms_android;
			} else if (gAppName.contains("MOBILECMSPRO2")) {
				mPackageName = "com.branotro.MobileCMSPro2";
				resourceID = R.drawable.ad_mobilecms_android;
			} else if (gAppName.contains("MOBILECMS")) {
				mPackageName = "com.branotro.MobileCMSPro";
				resourceID = R.drawable.ad_mobilecms_android;
			} else if (gAppName.contains("DLIVE")) {
				// no advertisement
			} else if (gAppName.contains("CNM")) {
				// no advertisement
			} else if (gAppName.contains("MOBILEACMS")) {
				mPackageName = "com.branotro.MobileACMS";
			}
			// Only the three branches that pick a drawable make the banner visible and clickable.
			// For example, a name containing MOBILEACMS sets mPackageName but leaves resourceID at
			// -1, so the banner stays invisible and disabled.
			if (resourceID != -1) {
				mAdvertisementImageView.setVisibility(View.VISIBLE);
				mAdvertisementImageView.setImageResource(resourceID);
				mAdvertisementImageView.setEnabled(true);
			}
		}
		
		TextView tv_app_version = (TextView) findViewById(R.id.id_app_version);
		if(tv_app_version != null){
			// The installed package's versionName wins; gVersionString is shown only when that
			// package cannot be found.
			String versionString = MobileCMSLib.gVersionString;
		    try {
		    	PackageManager manager =getPackageManager();
		    	PackageInfo info = manager.getPackageInfo(
		    			MobileCMSLib.gPackageName, 0);
		    	versionString = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// keep the built-in version string
			}
			
			tv_app_version.setText(versionString);
		}

		// Started last, after mDeviceList exists, because run reads it directly.
		mUnpnThread = new QueryUpnpThread();
		mUnpnThread.start();
	}

	
	// Looks up the current external address of each easy-connection device.
	class QueryUpnpThread extends Thread{
		/**
		 * The device currently being queried. run sets it and the handler reads it. The two agree
		 * because run does not move to the next device until the handler has cleared wait.
		 */
		Device mDevice = null;
		EasyConnectionWorker mChecker = null; 
		/**
		 * Set true before each query and cleared by the handler after any message, so run waits on
		 * each device until a reply has been handled.
		 */
		volatile boolean	wait = true;
	    /**
	     * Created together with the thread object, which onCreate constructs on the UI thread. The
	     * handler is therefore bound to the main looper, so its writes to mDevice and mDeviceList
	     * run there and not on the worker thread.
	     */
	    Handler mEasyConnectionHandler = new Handler(){
	    	public void handleMessage(Message msg) {
	            switch(msg.what) {
	            case EasyConnectionWorker.QueryResult:
	        		// An arg1 of 1 marks success; only then is obj read as EasyData.
	        		if (msg.arg1 == 1) {
	        			Log.d("check connect ", "seccess");
	        			new Device();
	        			
        				EasyConnectionWorker.EasyData data = (EasyConnectionWorker.EasyData)msg.obj;
	                
		                if (	mDevice.mHostname != data.mExternalHost ||
		                		mDevice.mPort 	!= data.mExternalPort ) {
		
						    mDevice.mEasyConnection = data.mDeviID;
							mDevice.mHostname = data.mExternalHost;
							mDevice.mPort = data.mExternalPort;
							mDevice.mHost = mDevice.mHostname + ":" + mDevice.mPort;
							mDevice.mConnectionType = data.mConnectionType;
							try {
								// A failure to save is printed and swallowed, so the loop goes on
								// with the next device.
								mDeviceList.updateDevice(mDevice);
							} catch (Exception e) {
								e.printStackTrace();
							}
		                }
	        		} else {
	        			int status = msg.arg1;
	            	}
	            	break;
	            }
            	// Cleared for every message (success, failure or any other what value), which
            	// releases the second wait loop in run.
            	wait = false;
	    	}
	    };		
	    
		public void run() {
			// Devices are queried one at a time in stored order, and the count is read again on
			// each pass.
			for (int i = 0 ; i < mDeviceList.count() ; i++ ) {
				mDevice = mDeviceList.deviceAtIndex(i);
				// Skips null devices, connection type 0, and easy-connection ids that are empty or
				// equal Unknown in any letter case.
				if (	mDevice != null 						&& 
						mDevice.mConnectionType			!= 0	&& 
						mDevice.mEasyConnection.isEmpty()	== false	&&
						mDevice.mEasyConnection 	!= "" 	&& 
						mDevice.mEasyConnection.compareToIgnoreCase("Unknown") != 0) {
					
					mChecker = new EasyConnectionWorker();
					if (mChecker != null) {
						
						mChecker.setHandler(mEasyConnectionHandler);
						mChecker.setUniqueID(mDevice.mEasyConnection);
						mChecker.setOem(MobileCMSLib.gOem);
						wait = true;
						mChecker.start();
						
						
						// Polls every 100 ms until the worker thread ends; an interrupt is printed
						// and polling continues. The reply may still be queued after the worker
						// ends, so the handler is awaited separately below.
						while (mChecker.isAlive()) {
							try {
								Thread.sleep(100);
								} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						// wait until the handler has processed the result
						while (wait) {
							try {
								Thread.sleep(100);
								} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}							
					}
				}
			}
		}
	};

	/**
	 * Item ids 1 (edit), 2 (delete) and 10 (push list) must match the cases in
	 * onContextItemSelected.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.device_list_menu);
		menu.add(0, 1, 0, getString(R.string.device_list_edit));
		menu.add(0, 2, 0, getString(R.string.device_list_delete));
		menu.add(0, 10, 0, getString(R.string.gcm_edit_list));
	}
	
	/**
	 * Item 1 adds a real device; item VIRTUAL_MENU_ID is added only when gLiteVersion is 2. The
	 * 'a' shortcut goes on whichever item was added last, so on that build it opens the
	 * virtual-device editor.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
			
		MenuItem menu_registerDevc; 
		menu_registerDevc = menu.add(0, 1, 0, getString(R.string.device_list_add));
		if(MobileCMSLib.gLiteVersion == 2 ) {
			menu_registerDevc = menu.add(0, VIRTUAL_MENU_ID, 0, getString(R.string.device_list_virtual_add));
		}
		menu_registerDevc.setAlphabeticShortcut('a');

		return true;
	}		

	/**
	 * The pressed row's position indexes mDeviceList directly and is kept in fields for the dialog
	 * callbacks.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		mEditDevice = mDeviceList.deviceAtIndex(info.position);
		//For inner class
		mThisForEdit = this;
		Device device = null;
		switch(item.getItemId()) {
		case 1:
			device = mDeviceList.deviceAtIndex(info.position);
			Intent i;
			// Virtual devices open their own editor, and both editors receive the row position as
			// DeviceIndex.
			if (device.mVirtualDevice) {
				i = new Intent(this, VirtualDeviceInfoActivity.class);
			}else{
				i = new Intent(this, DeviceInfoActivity.class);
			}

			i.putExtra("DeviceIndex", info.position);
			startActivityForResult(i, DeviceInfoCode);
			
			return true;
		case 2:
			// The device is deleted only on Confirm, and the list is redrawn right after; Cancel
			// does nothing.
			new AlertDialog.Builder(this).setTitle("Remove Device")
			                             .setMessage("Please confire that all related GCM Information on equipment is deleted, Before Delete Device. Or You will continue to recieve Google Gloud Message")
			                             .setPositiveButton("Confirm"
			                            		 			  ,new DialogInterface.OnClickListener() {
			                            						   public void onClick(DialogInterface dialog, int which ) {
			                            							   	mDeviceList.deleteDevice(mEditDevice);
			                            							   	mAdapter.notifyDataSetChanged();	
			                            								}	
			                           			                   })
			                             .setNegativeButton("Cancel"
			                            		 			  ,new DialogInterface.OnClickListener() {
			                            			                public void onClick(DialogInterface dialog, int which) { 

			                            							}
			                                                       })
		                                 .show();			
			return true;
		case 10:
			
			mDeitDeviceIndex = info.position;
			Device currDevice = mDeviceList.deviceAtIndex(mDeitDeviceIndex);
			
			String gcmDeviceID = GCM.gGCMDeviceID;
			// Devices that support push get a confirmation dialog that opens GCMItemListActivity
			// with the stored index.
			if(currDevice.mSupport.fgPushNoti){
				new AlertDialog.Builder(this).setTitle(R.string.str_gcm)
				.setMessage(R.string.str_gcm_info)
				.setPositiveButton(R.string.str_confirm
						, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which ) {
						runOnUiThread(new Runnable() {
					          public void run() {
									Intent i = new Intent(mThisForEdit, GCMItemListActivity.class);
									i.putExtra("DeviceIndex", mDeitDeviceIndex);				
									startActivityForResult(i, DeviceInfoCode);
									}
					        });
						}	
				})
				.setNegativeButton(R.string.str_cancel
				, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 

					}
				})
				.show();					
			}else {
				// phone not registered for push, or device without push support
				if(gcmDeviceID == null || gcmDeviceID.length() < 10){				
					Toast.makeText(this, R.string.str_phone_is_not_registered_in_google_server,  Toast.LENGTH_SHORT).show();
				}
				else{
					// Any push id of 10 or more characters counts as registered, so the device's
					// missing push support is reported instead.
					Toast.makeText(this, R.string.str_this_device_is_not_support_push_alarm,  Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * These ids repeat values used by the context menu, but the two menus go through different
	 * callbacks, so the values do not clash.
	 */
	private static final int VIRTUAL_MENU_ID = 2;
	private static final int SORT_MENU_ID = 3;
	
	/**
	 * Items 1 and VIRTUAL_MENU_ID open an editor without a DeviceIndex extra. SORT_MENU_ID sets
	 * the sort state to 0 and attaches the adapter again, so the rows are rebuilt in stored order.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Intent i = new Intent(this, DeviceInfoActivity.class);
			startActivityForResult(i, DeviceInfoCode);
			return true;
		case VIRTUAL_MENU_ID:
			Intent intent = new Intent(this, VirtualDeviceInfoActivity.class);
			startActivityForResult(intent, DeviceInfoCode);
			return true;
		case SORT_MENU_ID:
			Toast.makeText(getApplicationContext(), "sort", Toast.LENGTH_SHORT).show();
			mDeviceList.setSortState(0);
			((ListView)findViewById(android.R.id.list)).setAdapter(mAdapter);			
			return true;
		}
		return false;
	}	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result other than RESULT_CANCELED redraws the list, since the child may have added,
		// changed or removed devices.
		if (requestCode == DeviceInfoCode && resultCode != RESULT_CANCELED) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Before each launch, DeviceMonitorActivity's static playback state is reset (begin time 0,
	 * speed 1, initial channel) so a new session does not inherit the previous one's settings. The
	 * landscape flag is false when the layout has no checkbox.
	 */
	protected void onListItemClick(ListView list, View view, int position, long id) {

		DeviceMonitorActivity.gBeginTime = 0;
		DeviceMonitorActivity.gSpeed = 1;
		DeviceMonitorActivity.gTargetChannel = DeviceMonitorActivity.INITIAL_CHANNEL;
		
		Intent intent = new Intent(this, DeviceMonitorActivity.class);
		intent.putExtra("DeviceIndex", position);
		CheckBox cb = (CheckBox) findViewById(R.id.id_landscape);
		if (cb != null){
			intent.putExtra("LandScapeMode", cb.isChecked());
		} else {
			intent.putExtra("LandScapeMode", false);
		}
		
		startActivity(intent);
	}	


	/**
	 * Only the banner acts on a click: it opens the store page for the mPackageName picked in
	 * onCreate.
	 */
	public void onClick(View v) {
		if(Build.DEVICE.equalsIgnoreCase("GENERIC")) {
			// running on the emulator, ignore
			return;
		}
		
		if (v.getId() == R.id.advertisement) {
			Uri uri = Uri.parse("market://details?id=" + mPackageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * While the lookup thread is still running, this only shows a toast and returns before
	 * super.onDestroy.
	 */
	protected void OnDestroy() {
		if(mUnpnThread.isAlive()){ 
			Toast.makeText(getApplicationContext(), R.string.str_please_wait_util_all_information_is_uploaded,  Toast.LENGTH_SHORT).show();
			return;	
		}
		Log.e("DORDATIX", "Device List is Ended");
		super.onDestroy();
	}
}
