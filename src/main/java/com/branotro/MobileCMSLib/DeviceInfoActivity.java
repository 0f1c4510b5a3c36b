/*
 * Edits one device's connection settings and checks them against the device itself before storing
 * them. onCreate loads either a fresh Device or the stored one named by the "DeviceIndex" extra
 * into the form. Pressing done validates the form, copies it into mDevice and starts a
 * QueryThread, which runs the blocking DeviceClient query off the UI thread. The thread posts the
 * result to mCarHandler when the reported model is "FRONTEND-HTTP"; that handler offers a list of
 * sub-devices and queries again with the chosen serial. Otherwise the result goes to mHandler,
 * which copies the info into mDevice and inserts or updates it through DeviceList, while the
 * easy-connection button opens SimpleConnectorActivity, whose result refills the form.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class DeviceInfoActivity extends Activity implements View.OnClickListener
{
	/**
	 * Message code sent by QueryThread; both handlers act only on messages carrying it.
	 */
	private static final int QueryResult = 100;

	/**
	 * Shared between the UI thread and QueryThread: the form writes it before a query starts, the
	 * thread hands it to the client, and the handlers write the query results back into it.
	 */
	public Device mDevice;
	private DeviceList mDeviceList;
	private DeviceClient mDeviceClient;
	private AlertDialog mTryToAccessAlert;
	private AlertDialog.Builder mCarListDialogBuilder;
	private CarDeviceSelectPopup cPW;
	
	/**
	 * Serials from the latest FRONTEND-HTTP query, written on the worker thread before the message
	 * is sent. The pick-list callback indexes it by the clicked row, so its order must match the
	 * labels built in mCarHandler.
	 */
	private String[] mCarDeviceListSerial;
	
	/**
	 * Created while the activity is being constructed, so it binds to that thread's looper and its
	 * messages are handled there.
	 */
	Handler mCarHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == QueryResult) {
				runOnUiThread(new Runnable() {
					public void run() {
						mTryToAccessAlert.hide();
					}
				});

				DeviceInfo info = (DeviceInfo)msg.obj;

				// arg1 carries the return value of queryInfo, and any nonzero value counts as
				// failure. The client's last HTTP status then picks the message: 401, 403 and 503
				// each have their own text, and anything else gets the generic access-failed text.
				if(msg.arg1 != 0) {
					if (mDeviceClient.getStatusCode() == 401) {
						alertMessage(getString(R.string.str_authentication_error));
					}
					else if (mDeviceClient.getStatusCode() == 403) {
						alertMessage(getString(R.string.str_forbidden));
					}
					else if (mDeviceClient.getStatusCode() == 503) {
						alertMessage(getString(R.string.str_exeed_connection_limit));
					}
					else {
						alertMessage(getString(R.string.str_access_failed));
					}
					return;
				}
				
				// Builds one label per entry as serial and name joined by a comma: serial "A1"
				// with name "Front" gives "A1,Front", an empty serial gives "Front", an empty name
				// gives "A1,", and both empty give "". The loop assumes the name array is at least
				// as long as the serial array.
				String[] car_device = new String[info.mCarDeviceListSerial.length];
				for(int i = 0 ; i < info.mCarDeviceListSerial.length ; i++){
					car_device[i] = "";
					if(info.mCarDeviceListSerial[i].length() > 0){
						car_device[i] = info.mCarDeviceListSerial[i] + ",";
					}
					if(info.mCarDeviceListName[i].length() > 0){
						car_device[i] += info.mCarDeviceListName[i];
					}
				}

				
				mCarListDialogBuilder.setTitle("Choose the Device");
				// Picking a row stores that serial in mDevice and reruns the query, and the new
				// result goes through the same model-based routing in QueryThread.
				mCarListDialogBuilder.setItems(car_device, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDevice.mSerial = mCarDeviceListSerial[which];	
						runOnUiThread(new Runnable() {
							public void run() {
								mTryToAccessAlert.show();
							}
						});
						new QueryThread().start();
					}
				});
				
				// The builder is shared, so each call to setItems replaces the list from the
				// previous query.
				AlertDialog alertDialog = mCarListDialogBuilder.create();
				alertDialog.show();
			}
		}
	};
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == QueryResult) {
				runOnUiThread(new Runnable() {
					public void run() {
						mTryToAccessAlert.hide();
					}
				});

				DeviceInfo info = (DeviceInfo)msg.obj;

				if(msg.arg1 != 0) {
					if (mDeviceClient.getStatusCode() == 401) {
						alertMessage(getString(R.string.str_authentication_error));
					}
					else if (mDeviceClient.getStatusCode() == 403) {
						alertMessage(getString(R.string.str_forbidden));
					}
					else if (mDeviceClient.getStatusCode() == 503) {
						alertMessage(getString(R.string.str_exeed_connection_limit));
					}
					else {
						alertMessage(getString(R.string.str_access_failed));
					}
					return;
				}
				
				// Serial and model are overwritten with what the device reported, along with the
				// channel and alarm counts, the privilege flags and the support flags.
				mDevice.mChannelCount = info.mChannelCount;
				mDevice.mSerial = info.mSerial;
				mDevice.mModel = info.mModel;
				mDevice.mPrivilege.fgMenu = info.fgPrivilegeMenu;
				mDevice.mPrivilege.fgPB = info.fgPrivilegePB;
				mDevice.mPrivilege.fgBackup = info.fgPrivilegeBackup;
				mDevice.mPrivilege.fgPTZ = info.fgPrivilegePTZ;
				mDevice.mPrivilege.fgRecordStop = info.fgPrivilegeRecordStop;
				mDevice.mPrivilege.fgAlarmStop = info.fgPrivilegeAlarmStop;
				mDevice.mPrivilege.fgScheduleStop = info.fgPrivilegeScheduleStop;
				mDevice.mPrivilege.fgSystem = info.fgPrivilegeSystem;
				mDevice.mPrivilege.fgPushNoti = info.fgPrivilegePushNoti;
				mDevice.mSupport.fgPeerSDK = info.fgDeviceSupportPeerSDK;
				mDevice.mSupport.fgPushNoti = info.fgDeviceSupportPushNoti;
				mDevice.mSupport.fgPushEventMotion = info.fgDeviceSupportPushEventMotion;
				mDevice.mSupport.fgPushEventVLoss = info.fgDeviceSupportPushEventVLoss;
				mDevice.mSupport.fgPushEventAlarmIn = info.fgDeviceSupportPushEventAlarmIn;
				mDevice.mSupport.fgPushEventSystem = info.fgDeviceSupportPushEventSystem;
				mDevice.mAlarmInCount = info.mAlarmInCount;
				mDevice.mAlarmOutCount = info.mAlarmOutCount;
				mDevice.mCustomMode = info.mCustomMode;
				
				// Set to 1 only on this success path.
				mDevice.mLevelOfDeviceInformation = 1;

				// A negative mDevid selects insertion; any other value updates the existing row.
				if(mDevice.mDevid < 0) {
					mDeviceList.insertDevice(mDevice);
				}
				else {
					mDeviceList.updateDevice(mDevice);
				}
				// RESULT_FIRST_USER tells the caller that a device was saved, while cancel reports
				// RESULT_CANCELED.
				setResult(RESULT_FIRST_USER);
				finish();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An app name containing "MobileACMS" selects the layout with a device-ID field, and the
		// same check gates filling, validating and saving that field.
		if (MobileCMSLib.gAppName.contains("MobileACMS")){ 
			setContentView(R.layout.device_info_acms_activity);
		}
		else {
			setContentView(R.layout.device_info_activity);
		}
		
		// The default of -1 means no index was passed, so a new Device is edited; otherwise the
		// stored device at that position is edited.
		int index = getIntent().getIntExtra("DeviceIndex", -1);

		mDeviceList = new DeviceList(this);
		if(index < 0) {
			mDevice = new Device();
		}
		else {
			mDevice = mDeviceList.deviceAtIndex(index);
		}

		updateFields(mDevice);

		// Used by every query; onDestroy terminates it.
		mDeviceClient = new DeviceClient();
		mDeviceClient.initialize();

		Button btn;

		btn = (Button)findViewById(R.id.done);
		btn.setOnClickListener(this);

		btn = (Button)findViewById(R.id.cancel);
		btn.setOnClickListener(this);

		// Shown while a query runs and hidden by whichever handler receives the result.
		mTryToAccessAlert = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.str_try_to_access))
			.create();
	
		Log.d("check connect", "DeviceInfoActivity Created");
		
		mCarListDialogBuilder = new AlertDialog.Builder(this); //리스트 
		Button btnEasyConnection = (Button)findViewById(R.id.device_info_easy_connection); //Easy connection
		// The button is looked up by id and may be absent from the chosen layout, hence the null
		// check.
		if ( btnEasyConnection!= null) {
			btnEasyConnection.setVisibility(View.VISIBLE);
			btnEasyConnection.setOnClickListener(this);
		}
		
		// rejects any input containing whitespace
		InputFilter filter = new InputFilter(){
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
				for (int i = start; i < end; i++) {  
			        if (Character.isSpace(source.charAt(i))) {
			            return "";  
			        }  
			    }
			    return null;
			}
		};
	
		
		EditText deviceId;
		if (MobileCMSLib.gAppName.contains("MobileACMS")){ 
			deviceId = (EditText)findViewById(R.id.device_info_deviceid); 
		}	
		EditText name = (EditText)findViewById(R.id.device_info_name); //name
		name.setHintTextColor(Color.rgb(125, 125, 125));
		name.setTextColor(Color.rgb(255, 255, 255));
		
		EditText easy_connection = (EditText)findViewById(R.id.easy_connection_id);
		easy_connection.setFilters(new InputFilter[]{filter});
		// Filled only from the easy-connection result, never by typing.
		easy_connection.setEnabled(false);
		easy_connection.setHintTextColor(Color.rgb(125, 125, 125));
		easy_connection.setTextColor(Color.rgb(255, 255, 255));
		
		EditText host = (EditText)findViewById(R.id.device_info_host);
		host.setFilters(new InputFilter[]{filter});
		host.setHintTextColor(Color.rgb(125, 125, 125));
		host.setTextColor(Color.rgb(255, 255, 255));
		
		EditText port = (EditText)findViewById(R.id.device_info_port);
		port.setFilters(new InputFilter[]{filter});
		port.setHintTextColor(Color.rgb(125, 125, 125));
		port.setTextColor(Color.rgb(255, 255, 255));
		
		EditText username = (EditText)findViewById(R.id.device_info_username);
		username.setFilters(new InputFilter[]{filter});
		username.setHintTextColor(Color.rgb(125, 125, 125));
		username.setTextColor(Color.rgb(255, 255, 255));
		EditText password = (EditText)findViewById(R.id.device_info_password);
		password.setFilters(new InputFilter[]{filter});
		password.setHintTextColor(Color.rgb(125, 125, 125));
		password.setTextColor(Color.rgb(255, 255, 255));
		
	}
	
	
	private void initCarDeviceListPopup(){
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
		View popupView = inflater.inflate(R.layout.car_device_list_popup, null, false);
		cPW = new CarDeviceSelectPopup(popupView , 100, 100, true);
			
		cPW.showAtLocation((View)findViewById(R.id.device_info), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Does nothing for null. Host and port rows are hidden when the device has an easy-connection
	 * ID and a nonzero connection type; in that case their text boxes are left as they were.
	 */
	private void updateFields(Device device) {
		if(device == null) {
			return;
		}

		int visible;
		final EditText name = (EditText)findViewById(R.id.device_info_name);
		name.setText(device.mName);

		boolean isEasyConnection = true;
		
		if(device.mEasyConnection == null || device.mConnectionType == 0){
			isEasyConnection = false;
		}
		
		EditText easy_connection = (EditText)findViewById(R.id.easy_connection_id);
		easy_connection.setText(device.mEasyConnection);
		if (isEasyConnection) {
			easy_connection.setTextColor(Color.RED);
			visible = View.GONE;
		}
		else {
			easy_connection.setTextColor(Color.WHITE);
			visible = View.VISIBLE;
		}

		LinearLayout host_layout = (LinearLayout)findViewById(R.id.device_info_host_layout);
		host_layout.setVisibility(visible);
		if(visible == View.VISIBLE){
			final EditText host = (EditText)findViewById(R.id.device_info_host);
			host.setText(device.mHostname);
		}
		
		LinearLayout port_layout = (LinearLayout)findViewById(R.id.device_info_port_layout);
		port_layout.setVisibility(visible);
		if(visible == View.VISIBLE){
			final EditText port = (EditText)findViewById(R.id.device_info_port);
			port.setText(String.valueOf(device.mPort));
		}

		final EditText username = (EditText)findViewById(R.id.device_info_username);
		username.setText(device.mUsername);


		final EditText password = (EditText)findViewById(R.id.device_info_password);
		password.setText(device.mPassword);
		
		
		if (MobileCMSLib.gAppName.contains("MobileACMS")){ 
			EditText deviceId;
			deviceId = (EditText)findViewById(R.id.device_info_deviceid);
			// The ACMS device-ID box shows the stored serial with surrounding whitespace trimmed.
			deviceId.setText(device.mSerial.trim());
			
		}
		
	}

	private void saveFields(Device device) {
		if(device == null) {
			return;
		}

		device.mName = ((EditText)findViewById(R.id.device_info_name)).getText().toString().trim();
		
		device.mEasyConnection = ((EditText)findViewById(R.id.easy_connection_id)).getText().toString().trim(); //save the easy connection ID
		if(mDevice.mConnectionType == 0){
			device.setHost(((EditText)findViewById(R.id.device_info_host)).getText().toString().trim() + ":" +
				((EditText)findViewById(R.id.device_info_port)).getText().toString().trim()); 
		}
		
		device.mUsername = ((EditText)findViewById(R.id.device_info_username)).getText().toString().trim();
		device.mPassword = ((EditText)findViewById(R.id.device_info_password)).getText().toString().trim();
		
		if (MobileCMSLib.gAppName.contains("MobileACMS")){ 
			device.mSerial = ((EditText)findViewById(R.id.device_info_deviceid)).getText().toString().trim();
		}
	}

	/**
	 * Checks fields in form order and stops at the first empty one with its own message. Host and
	 * port are checked only when the connection type is 0, and an empty port shows the same
	 * empty-host message.
	 */
	private boolean validateFields() {

		
		if (((EditText)findViewById(R.id.device_info_name)).getText().toString().equals("")) {
			alertMessage(getString(R.string.str_empty_device_name));
			return false;
		}
		 
		if(mDevice.mConnectionType == 0){ //if it is an easy connection do not check host lines.
			if (((EditText)findViewById(R.id.device_info_host)).getText().toString().equals("")) {
					alertMessage(getString(R.string.str_empty_host));
				return false;
			}else if (((EditText)findViewById(R.id.device_info_port)).getText().toString().equals("")) {
					alertMessage(getString(R.string.str_empty_host));
					return false;
			}
		}
		
		if (MobileCMSLib.gAppName.contains("MobileACMS")){
			if (((EditText)findViewById(R.id.device_info_deviceid)).getText().toString().equals("")) {
		    			alertMessage(getString(R.string.str_empty_device_deviceid));
		    			return false;
		    	}
		}
		
		if (((EditText)findViewById(R.id.device_info_username)).getText().toString().equals("")) {
			alertMessage(getString(R.string.str_empty_username));
			return false;
		}
		if (((EditText)findViewById(R.id.device_info_password)).getText().toString().equals("")) {
			alertMessage(getString(R.string.str_empty_password));
			return false;
		}

		return true;
	}

	/**
	 * Shows a one-button dialog; pressing OK dismisses it.
	 */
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

	public void onClick(View v) {
		if(v.getId() == R.id.done) {
			// The fields are saved before the thread starts because the thread reads mDevice.
			if(validateFields()) {
				saveFields(mDevice);
				runOnUiThread(new Runnable() {
					public void run() {
						mTryToAccessAlert.show();
					}
				});
				new QueryThread().start();
			}
		}
		else if(v.getId() == R.id.cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
		else if(v.getId() == R.id.device_info_easy_connection) { //Easy connection
			// Hides the soft keyboard before the easy-connection screen opens.
			if (getCurrentFocus() != null) { 
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
			}
			Intent intent = new Intent(DeviceInfoActivity.this, SimpleConnectorActivity.class);
			// Current values go to the easy-connection screen, and its answer comes back in onActivityResult
			// under request code 1001.
			intent.putExtra("Unique_ID", mDevice.mEasyConnection); //easyconnection part
			intent.putExtra("Unique_hostname", mDevice.mHostname); //host
			intent.putExtra("Unique_port", mDevice.mPort); //port 
			startActivityForResult(intent, SimpleConnectorActivity.ActivityID);
		}
	}

	public void onDestroy() {
		// The client is terminated and the access dialog dismissed before the activity is torn down.
		mDeviceClient.terminate();
		mTryToAccessAlert.dismiss();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_FIRST_USER leaves mDevice unchanged. On success the ID is
        // stored uppercased, and host is rebuilt from the returned name and port, so "h" and 80
        // give "h:80". The connection type defaults to 0 when absent, and updateFields then shows
        // or hides the host and port rows to match.
        if(requestCode == SimpleConnectorActivity.ActivityID){ //Easy connection result
			if(resultCode == RESULT_FIRST_USER){

				mDevice.mEasyConnection = intent.getStringExtra("Unique_ID").toUpperCase();
				mDevice.mHostname = intent.getStringExtra("Unique_hostname"); 
				mDevice.mPort = intent.getIntExtra("Unique_port",0);
				mDevice.mHost = mDevice.mHostname+":"+String.valueOf(mDevice.mPort);
				mDevice.mConnectionType = intent.getIntExtra("mConnectionType", 0); 
				updateFields(mDevice);
				
			}
		}
    }
	
	
	/**
	 * Runs one blocking query against mDevice and reports the result to a handler.
	 */
	class QueryThread extends Thread {
		public void run() {
			DeviceInfo info = new DeviceInfo();
			Message msg = new Message();

			// The client must be pointed at the current device before queryInfo is called.
			mDeviceClient.setDevice(mDevice);
			int result = mDeviceClient.queryInfo(info); 
			
			// In the MobileACMS app, a reported serial containing "ACMS" is replaced by the
			// entered serial in upper case, so mHandler stores the ID the user typed.
			if (MobileCMSLib.gAppName.contains("MobileACMS") && info.mSerial.contains("ACMS")) {
				info.mSerial = mDevice.mSerial.toUpperCase();
			}
			// The model is compared ignoring case. The serial list is stored in the field before
			// the message is sent, so it is already set when the pick-list callback reads it.
			if(info.mModel.equalsIgnoreCase("FRONTEND-HTTP")) {
				msg.what = QueryResult;
				msg.arg1 = result;
				msg.obj = info;
				mCarDeviceListSerial = info.mCarDeviceListSerial;
				mCarHandler.sendMessage(msg);
			}
			else {
				msg.what = QueryResult;
				msg.arg1 = result;
				msg.obj = info;
				mHandler.sendMessage(msg);
			}
		}
	}
}
