/*
 * Shows the GCM entries of one saved device, lets the user add, edit and delete them, and sends
 * the whole list back to the device on Done. onCreate finds the device from the "DeviceIndex"
 * extra and starts GetGCMThread, whose reply reaches mHandler on the UI thread and replaces the
 * list contents. Adds and edits go through GCMItemEditActivity under request code GCMCode and come
 * back in onActivityResult, which changes only the local list. SetGCMThread sends a copy of that
 * list, and when the handler sees success the activity ends with RESULT_FIRST_USER.
 */
package com.branotro.MobileCMSLib.GCM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceClient;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.R;

import java.util.ArrayList;

public class GCMItemListActivity extends Activity implements View.OnClickListener {
	
	/**
	 * GetResult and SetResult are Message.what values that tell handleMessage which worker thread
	 * posted the reply; GCMCode is the request code for every launch of the edit activity.
	 */
	private static final int	GetResult = 100;
	private static final int	SetResult = 101;
	private static final int	GCMCode = 200;
	
	private DeviceList				mDeviceList;
	private Device					mDevice;
	/**
	 * Set up in onCreate; both worker threads call into it off the UI thread, and the handler
	 * reads its last status code after a failure.
	 */
	private DeviceClient			mDeviceClient;
	
	private GCMItemListAdapter		mListAdapter = null;
	/**
	 * Position of the device in DeviceList, also passed to the edit activity; a missing extra
	 * yields -1, which ends the activity.
	 */
	private int						nDeviceIndex = 0; 
	/**
	 * Shared by reference with mListAdapter, so every change here must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private ArrayList<GCMInfo>		mGCMInfoArray;
	
	/**
	 * Built during construction on the UI thread, so it uses that thread's looper and the worker
	 * threads' replies are applied where touching the list and views is allowed.
	 */
	Handler mHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			// A nonzero arg1 means the call failed: the dialog text is chosen from the client's
			// HTTP status, e.g. 401 gives the authentication message and any code not listed gives
			// the generic one. Nothing else happens, so a failed Done leaves the screen open with
			// its edits.
			if(msg.arg1 != 0){
				if(mDeviceClient.getStatusCode() == 401){
					alertMessage(getString(R.string.str_authentication_error));
				} else if(mDeviceClient.getStatusCode() == 403){
					alertMessage(getString(R.string.str_forbidden));
				} else if(mDeviceClient.getStatusCode() == 503){
					alertMessage(getString(R.string.str_exeed_connection_limit));
				} else {
					alertMessage(getString(R.string.str_access_failed));
				}
				return;
			}
			
			switch(msg.what) {
			case GetResult:
				// Replaces rather than merges, so the placeholder entry from onCreate is dropped;
				// each fetched entry is tied to mDevice before it is shown.
				mGCMInfoArray.clear();
				
				ArrayList<GCMInfo> infoList = (ArrayList<GCMInfo>)msg.obj;
				for(int i=0; i < infoList.size(); i++) {
					infoList.get(i).SetDevice(mDevice);
					mGCMInfoArray.add(infoList.get(i));
				}
				mListAdapter.notifyDataSetChanged();
				break;
			case SetResult:
				// RESULT_FIRST_USER tells the caller the list was stored on the device.
				setResult(RESULT_FIRST_USER);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gcmitem_list);

		Button btn = (Button)findViewById(R.id.gcmitem_list_button_addnew);
		btn.setOnClickListener(this);

		btn = (Button)findViewById(R.id.gcmitem_list_button_cancel);
		btn.setOnClickListener(this);
		
		btn = (Button)findViewById(R.id.gcmitem_list_button_done);
		btn.setOnClickListener(this);

		nDeviceIndex = getIntent().getIntExtra("DeviceIndex", -1);
		if (nDeviceIndex < 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
	
		mDeviceList = new DeviceList(this);
		mDevice = mDeviceList.deviceAtIndex(nDeviceIndex);
		mDeviceClient = new DeviceClient();
		mDeviceClient.initialize();
		mDeviceClient.setDevice(this.mDevice);
		
		(new GetGCMThread()).start();
		
		mGCMInfoArray = new ArrayList<GCMInfo>();
		mListAdapter = new GCMItemListAdapter(this, mGCMInfoArray);
		
		ListView listview = (ListView)findViewById(R.id.gcmitem_list_view);
		if (listview != null) {
			listview.setAdapter(mListAdapter);
			registerForContextMenu(listview);
		} else {
			finish();
		}
		
		// Placeholder row shown until the fetch reply clears the list.
		mGCMInfoArray.add(new GCMInfo(this.mDevice));
	}
	
	private void alertMessage(String message) {
	    new AlertDialog.Builder(this)
		    .setMessage(message)
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create()
			.show();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are the cases matched in onContextItemSelected.
		menu.add(0, 1, 0, getString(R.string.edit));
		menu.add(0, 2, 0, getString(R.string.delete));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		switch(item.getItemId()) {
		case 1:
			// The pressed row's position doubles as the list index sent as "GCMIndex", so
			// onActivityResult can find the same entry again.
			int nIndex = info.position;
			
			GCMInfo gcmInfo = mGCMInfoArray.get(nIndex);
			Intent intent = new Intent(this, GCMItemEditActivity.class);
			intent.putExtra("GCMIndex", nIndex);
			intent.putExtra("PUSHType", gcmInfo.mPushType);
			intent.putExtra("DeviceID", gcmInfo.mDeviceID);
			intent.putExtra("AppName", gcmInfo.mPackageName);
			intent.putExtra("ExtraKey", gcmInfo.mExtraKey);
			intent.putExtra("GCM_MOTION_CHANNEL", gcmInfo.mVChListForMotion);
			intent.putExtra("GCM_VLOSS_CHANNEL", gcmInfo.mVChListForVLoss);
			intent.putExtra("GCM_ALARM_IN_CHANNEL", gcmInfo.mChListForAlarmIn);
			intent.putExtra("GCM_SYSTEM", gcmInfo.mFlagListForSystem);
			intent.putExtra("GCM_REPEAT_WEEK", gcmInfo.mRepeatListForWeek);
			intent.putExtra("GCM_START_TIME", gcmInfo.mStartTime);
			intent.putExtra("GCM_END_TIME", gcmInfo.mEndTime);
			intent.putExtra("DeviceIndex", nDeviceIndex);
			startActivityForResult(intent, GCMCode);

			return true;
		case 2:
			// Removes the entry only locally; the device is unchanged until Done sends the list.
			mGCMInfoArray.remove(info.position);
			mListAdapter.notifyDataSetChanged();
		
			return true;
		}
		
		return super.onContextItemSelected(item);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gcmitem_list_button_addnew) {
			// The count is checked before the edit screen opens; the entry itself is added later
			// in onActivityResult.
			if(mGCMInfoArray.size() > 10){
				Toast.makeText(this, R.string.str_no_more_push, Toast.LENGTH_LONG).show();
				return;
			}
			GCMInfo nGCMInfo = new GCMInfo(this.mDevice);
			Intent intent = new Intent(this, GCMItemEditActivity.class);
			// -1 tells onActivityResult to create a new entry instead of replacing one.
			intent.putExtra("GCMIndex", -1);
			intent.putExtra("PUSHType", nGCMInfo.mPushType);
			intent.putExtra("DeviceID", nGCMInfo.mDeviceID);
			intent.putExtra("AppName", nGCMInfo.mPackageName);
			intent.putExtra("ExtraKey", nGCMInfo.mExtraKey);
			intent.putExtra("GCM_MOTION_CHANNEL", nGCMInfo.mVChListForMotion);
			intent.putExtra("GCM_VLOSS_CHANNEL", nGCMInfo.mVChListForVLoss);
			intent.putExtra("GCM_ALARM_IN_CHANNEL", nGCMInfo.mChListForAlarmIn);
			intent.putExtra("GCM_SYSTEM", nGCMInfo.mFlagListForSystem);
			intent.putExtra("GCM_REPEAT_WEEK", nGCMInfo.mRepeatListForWeek);
			intent.putExtra("GCM_START_TIME", nGCMInfo.mStartTime);
			intent.putExtra("GCM_END_TIME", nGCMInfo.mEndTime);
			intent.putExtra("DeviceIndex", nDeviceIndex);
			startActivityForResult(intent, GCMCode);
		} else if (v.getId() == R.id.gcmitem_list_button_done) {
			(new SetGCMThread()).start();
		}  else if (v.getId() == R.id.gcmitem_list_button_cancel) { 
			setResult(RESULT_CANCELED);
			finish();
		} 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a confirmed edit (RESULT_FIRST_USER) changes the list; a cancelled edit or a null
		// intent leaves it as it was.
		if(requestCode == GCMCode && RESULT_FIRST_USER == resultCode){
			if(data == null){
				return;
			}
			
			GCMInfo nGCM = null;
			int nIndex = data.getIntExtra("GCMIndex", -1);
			// An existing entry is removed and re-added after its fields are overwritten, so an
			// edited entry moves to the end of the list; an index outside the list leaves nGCM
			// null and the result is dropped.
			if(nIndex == -1){
				nGCM = new GCMInfo(mDevice);
			} else if(nIndex >= 0 && nIndex < mGCMInfoArray.size()){
				nGCM = mGCMInfoArray.get(nIndex);
				mGCMInfoArray.remove(nIndex);
			}
			if(nGCM != null){
				nGCM.mPushType = data.getStringExtra("PUSHType");
				nGCM.mDeviceID = data.getStringExtra("DeviceID");
				nGCM.mPackageName = data.getStringExtra("AppName");
				nGCM.mExtraKey = data.getStringExtra("ExtraKey");
				
				// When an extra is absent these defaults apply: 0xFFFF for the channel and system
				// fields, 0x7F for the week field, 0 for both times.
				nGCM.mVChListForMotion = data.getIntExtra("GCM_MOTION_CHANNEL", 0xFFFF);
				nGCM.mVChListForVLoss = data.getIntExtra("GCM_VLOSS_CHANNEL", 0xFFFF);
				nGCM.mChListForAlarmIn = data.getIntExtra("GCM_ALARM_IN_CHANNEL", 0xFFFF);
				nGCM.mFlagListForSystem = data.getIntExtra("GCM_SYSTEM", 0xFFFF);
				
				nGCM.mRepeatListForWeek = data.getIntExtra("GCM_REPEAT_WEEK", 0x7F);
				nGCM.mEndTime = data.getIntExtra("GCM_END_TIME", 0);
				nGCM.mStartTime = data.getIntExtra("GCM_START_TIME", 0);
				
				mGCMInfoArray.add(nGCM);
				mListAdapter.notifyDataSetChanged();
			}
		}
    }
	
	/**
	 * Sends the whole list in one setGCMInfo call and posts the status as arg1 with what set to
	 * SetResult.
	 */
	class SetGCMThread extends Thread {
		/**
		 * Copied on the UI thread when the thread is made, so later edits of the list don't reach
		 * the send.
		 */
		private final ArrayList<GCMInfo> mSendArray = new ArrayList<GCMInfo>(mGCMInfoArray);

		public void run() {
			mDeviceClient.setDevice(mDevice);
			int result = mDeviceClient.setGCMInfo(mSendArray);
			
			Message message = new Message();
			message.what = SetResult;
			message.arg1 = result;
			message.obj = mSendArray;
            mHandler.sendMessage(message);
        }
    }
	
	class GetGCMThread extends Thread {
		/**
		 * Fetches into a fresh list so the shared list is not touched from this thread; the
		 * handler copies the entries over on the UI thread.
		 */
		public void run() {
			Message message = new Message();
			
			mDeviceClient.setDevice(mDevice);
			ArrayList<GCMInfo> gcmInfoArray = new ArrayList<GCMInfo>();
			int result = mDeviceClient.getGCMInfo(gcmInfoArray);
			
			message.what = GetResult;
			message.arg1 = result;
			message.obj = gcmInfoArray;
            mHandler.sendMessage(message);
        }
    }
}
