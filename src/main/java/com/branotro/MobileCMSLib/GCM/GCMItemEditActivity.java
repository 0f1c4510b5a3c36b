/*
 * Edits one push item for a device. onCreate reads the device index and, for an existing item, its
 * fields from the launching Intent into mGCMInfo, then shows only the event rows the device
 * supports. Each selection button opens a GCMItemEditDialog seeded with the current bitmask, and
 * the shared OK listener writes the result back according to the dialog's type. The two
 * TimePickerDialogs share onTimeSet, and mActiveTimePcker tells it which time changed. On Done,
 * every field goes back to the caller under the same extra keys with RESULT_FIRST_USER; Cancel
 * returns RESULT_CANCELED.
 */
package com.branotro.MobileCMSLib.GCM;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.R;
import com.branotro.MobileCMSLib.GCM.GCMItemEditDialog.GCMItemEditType;

/**
 * The activity to edit GCM push items
 */
public class GCMItemEditActivity extends Activity implements
														View.OnClickListener,
														TimePickerDialog.OnTimeSetListener {
    LinearLayout	mRootLayout = null;
    
    /**
     * Each button/label pair below is assigned in onCreate only when the device supports that
     * event kind; the repeat pair is always assigned. Unsupported pairs stay null, which is
     * acceptable because their buttons get no click listener, so no dialog of that type can open.
     */
    Button		mMotionButton = null;
    TextView	mMotionText = null;
 	
    Button		mVLossButton = null;
   	TextView	mVLossText = null;
   	
    Button		mAlarmInButton = null;
    TextView	mAlarmInText = null;

    Button		mSystemButton = null;
   	TextView	mSystemText = null;
   	
    Button		mRepeatButton = null;
   	TextView	mRepeatText = null;
   	
    Button		mStartTime = null;
    Button		mEndTime = null;
    
    /**
     * Both pickers report to this activity's onTimeSet, so mActiveTimePcker records which one was
     * opened last and is compared by reference there.
     */
    TimePickerDialog mStartTimePickerDialog = null;
    TimePickerDialog mEndTimePickerDialog = null;
    TimePickerDialog mActiveTimePcker = null;

    /**
     * Working copy of the item. It starts from the device's defaults, and when an existing item is
     * edited it is overwritten from the Intent extras; every dialog and picker reads from it and
     * writes to it.
     */
    GCMInfo		mGCMInfo = null;
    
    /**
     * Stays -1 when the caller passes no GCMIndex, which means a new item; it is echoed back
     * unchanged in the result so the caller knows which entry to replace.
     */
    int			nGCMIndex = -1;
    
 	/**
 	 * The selection dialog currently open, or the last one opened. The OK listener reads its type
 	 * and value, so it must be assigned before show().
 	 */
 	GCMItemEditDialog	mEditorDia = null;
 	Device		mDevice = null;
 	
    /**
     * Only dismisses, so boxes toggled in the dialog are discarded and mGCMInfo keeps its previous
     * mask.
     */
    private View.OnClickListener mEditDiaCancelClickLister = new View.OnClickListener() {
    	public void onClick(View v) {
    		if ( mEditorDia != null ) {
    			mEditorDia.dismiss();
    		}
    	}
    };
    
    /**
     * Routes the dialog's mask to the GCMInfo field matching its type and refreshes that row's
     * label; for example, with the first and third boxes checked in a MOTION dialog, getValue()
     * returns 0b101 = 5, which is stored in mVChListForMotion. A NONE type matches no branch and
     * only dismisses.
     */
    private View.OnClickListener mEditDiaOKClickLister = new View.OnClickListener() {
    	public void onClick(View v) {
    		int iVal = 0; 
    		if ( mEditorDia.getType() == GCMItemEditType.MOTION ) {
    			iVal = mEditorDia.getValue();
    			mGCMInfo.mVChListForMotion = iVal;
    			mMotionText.setText(mGCMInfo.getMotionString());
    		}
    		else
    		if ( mEditorDia.getType() == GCMItemEditType.VLOSS ) {
    			iVal = mEditorDia.getValue();
    			mGCMInfo.mVChListForVLoss = iVal;
    			mVLossText.setText(mGCMInfo.getVLossString());
    		}
    		else
    		if ( mEditorDia.getType() == GCMItemEditType.ALARMIN ) {
    			iVal = mEditorDia.getValue();
    			mGCMInfo.mChListForAlarmIn = iVal;
    			mAlarmInText.setText(mGCMInfo.getAlarmInString());
    		}
    		else
    		if ( mEditorDia.getType() == GCMItemEditType.SYSTEM ) {
    			iVal = mEditorDia.getValue();
    			mGCMInfo.mFlagListForSystem = iVal;
    			mSystemText.setText(mGCMInfo.getSystemString());
    		}
    		else
    		if ( mEditorDia.getType() == GCMItemEditType.WEEK ) {
    			iVal = mEditorDia.getValue();
    			mGCMInfo.mRepeatListForWeek = iVal;
    			mRepeatText.setText(mGCMInfo.getRepeatString());
    		}
    		// Each button click builds a new dialog seeded from the updated mGCMInfo, so clearing
    		// the reference here leaves no stale dialog to read.
    		mEditorDia.dismiss();
    		mEditorDia = null;
    	}
    };
    
    public GCMItemEditActivity() {
    	super();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcmitem_edit);
        
        mRootLayout = (LinearLayout)findViewById(R.id.gcmitem_edit_linearview);       

 		Intent intentStartActivity = getIntent();
 		
 		// Without a DeviceIndex there is no device to edit; the return stops onCreate before
 		// mDevice is dereferenced below.
 		int numDevice = intentStartActivity.getIntExtra("DeviceIndex", -1);
 		if ( numDevice < 0 ) {
 			setResult(RESULT_CANCELED);
 			finish();
 			return;
 		}
 		
 		DeviceList deviceList = new DeviceList(this);
 		
 		mDevice = deviceList.deviceAtIndex(numDevice);
 		
  		// Built from the device so that a new item (no GCMIndex) still has starting values.
  		mGCMInfo = new GCMInfo(mDevice);

  		nGCMIndex = intentStartActivity.getIntExtra("GCMIndex", -1);

 		// Defaults apply only when a key is absent: 0xffff sets all 16 bits of each channel or
 		// system mask, 0x7f sets all seven day bits, and times default to 0 seconds (00:00).
 		if ( nGCMIndex != -1 ) {  		
	   		mGCMInfo.mPushType = intentStartActivity.getStringExtra("PUSHType");
	   		mGCMInfo.mDeviceID = intentStartActivity.getStringExtra("DeviceID");
	   		mGCMInfo.mPackageName = intentStartActivity.getStringExtra("AppName");
	   		mGCMInfo.mExtraKey = intentStartActivity.getStringExtra("ExtraKey");
	   		mGCMInfo.mVChListForMotion = intentStartActivity.getIntExtra("GCM_MOTION_CHANNEL", 0xffff);
	   		mGCMInfo.mVChListForVLoss = intentStartActivity.getIntExtra("GCM_VLOSS_CHANNEL", 0xffff);
	   		mGCMInfo.mChListForAlarmIn = intentStartActivity.getIntExtra("GCM_ALARM_IN_CHANNEL", 0xffff);
	   		mGCMInfo.mFlagListForSystem = intentStartActivity.getIntExtra("GCM_SYSTEM", 0xffff);
	   		mGCMInfo.mRepeatListForWeek = intentStartActivity.getIntExtra("GCM_REPEAT_WEEK", 0x7f);
	   		mGCMInfo.mStartTime = intentStartActivity.getIntExtra("GCM_START_TIME", 0);
	   		mGCMInfo.mEndTime = intentStartActivity.getIntExtra("GCM_END_TIME", 0);
 		}
 		
 		// INVISIBLE hides the row but keeps its space in the layout. The button keeps no listener,
 		// and mMotionButton/mMotionText stay null.
 		if ( !mDevice.mSupport.fgPushEventMotion) {
 			LinearLayout GCMItemEditLiner = (LinearLayout)findViewById(R.id.gcm_id_edit_motion_layer);
     		if ( GCMItemEditLiner != null ) {
     			GCMItemEditLiner.setVisibility(View.INVISIBLE);
     		}
 		}
 		else {
	 		// Motion
	 		mMotionButton = (Button)findViewById(R.id.gcm_id_edit_motion_button);
	 		mMotionButton.setOnClickListener(this);
	 		
	 		mMotionText = (TextView)findViewById(R.id.gcm_id_edit_motion_label);
	 		String motionText = mGCMInfo.getMotionString();
	 		mMotionText.setText(motionText);
 		}
 		
 		if ( !mDevice.mSupport.fgPushEventVLoss ) {
 			LinearLayout GCMItemEditLiner = (LinearLayout)findViewById(R.id.gcm_id_edit_vloss_layer);
    		if ( GCMItemEditLiner != null ) {
    			GCMItemEditLiner.setVisibility(View.INVISIBLE);
    		}
 		}
 		else {
	 		// Video lost
	 		mVLossButton = (Button)findViewById(R.id.gcm_id_edit_vloss_button);
	 		mVLossButton.setOnClickListener(this);
	 		
	 		mVLossText = (TextView)findViewById(R.id.gcm_id_edit_vloss_label);
	 		String strVLoss = mGCMInfo.getVLossString();
	 		mVLossText.setText(strVLoss);
 		}
 		
 		if ( !mDevice.mSupport.fgPushEventAlarmIn ) {
 			LinearLayout GCMItemEditLiner = (LinearLayout)findViewById(R.id.gcm_id_edit_alarm_in_layer);
    		if ( GCMItemEditLiner != null ) {
    			GCMItemEditLiner.setVisibility(View.INVISIBLE);
    		}
 		}
 		else {
	 		// Alarm in
	 		mAlarmInButton = (Button)findViewById(R.id.gcm_id_edit_alarm_in_button);
	 		mAlarmInButton.setOnClickListener(this);
	 		
	 		mAlarmInText = (TextView)findViewById(R.id.gcm_id_edit_alarm_in_label);
	 		String strAlarmIn = mGCMInfo.getAlarmInString();
	 		mAlarmInText.setText(strAlarmIn);
 		}
 		
		 if ( !mDevice.mSupport.fgPushEventSystem ) {
			 LinearLayout GCMItemEditLiner = (LinearLayout)findViewById(R.id.gcm_id_edit_system_layer);
			 if ( GCMItemEditLiner != null ) {
				 GCMItemEditLiner.setVisibility(View.INVISIBLE);
			 }
		 }
		 else {
			 // System event
			 mSystemButton = (Button)findViewById(R.id.gcm_id_edit_system_button);
			 mSystemButton.setOnClickListener(this);

			 mSystemText = (TextView)findViewById(R.id.gcm_id_edit_system_label);
			 String strSystemEvent = mGCMInfo.getSystemString();
			 mSystemText.setText(strSystemEvent);
		 }
 		
 		// Week
 		mRepeatButton = (Button)findViewById(R.id.gcm_id_edit_repeat_button);
 		mRepeatButton.setOnClickListener(this);
 		
 		mRepeatText = (TextView)findViewById(R.id.gcm_id_edit_repeat_label);
 		String repeatText = mGCMInfo.getRepeatString();
 		mRepeatText.setText(repeatText);
 		
 		// Start time button
 		mStartTime = (Button)findViewById(R.id.gcmitem_edit_starttime);
 		mStartTime.setOnClickListener(this);
 		// Times are stored as seconds since midnight (see onTimeSet), and getTimeString turns them
 		// into the button label.
 		mStartTime.setText(mGCMInfo.getTimeString(mGCMInfo.mStartTime));

 		// End time button
 		mEndTime = (Button)findViewById(R.id.gcmitem_edit_endtime);
 		mEndTime.setOnClickListener(this);
 		mEndTime.setText(mGCMInfo.getTimeString(mGCMInfo.mEndTime));

 		// Cancel button
 		Button btn = (Button)findViewById(R.id.gcmitem_edit_cancel);
 		btn.setOnClickListener(this);
		
 		// Done(OK) Button
 		btn = (Button)findViewById(R.id.gcmitem_edit_done);
 		btn.setOnClickListener(this);
 		
 		// Create time picker
 		mStartTimePickerDialog = new TimePickerDialog(this, this, 0, 0, true);
 		mEndTimePickerDialog = new TimePickerDialog(this, this, 0, 0, true);
    }
    
	@Override
	public void onClick(View v) {
 		// Each branch builds a fresh dialog. Channel dialogs pass null titles, so the boxes are
 		// numbered 01, 02, and so on up to the device's channel or alarm-in count.
 		if ( v.getId() == R.id.gcm_id_edit_motion_button ) {
 			String title = getResources().getString(R.string.str_gcm_title_select_motion_channel);
 			 
 			mEditorDia = new GCMItemEditDialog(this, 
 											GCMItemEditType.MOTION, 
 											title, 
 											mDevice.mChannelCount, 
 											null, 
 											mEditDiaCancelClickLister, 
 											mEditDiaOKClickLister, 
 											mGCMInfo.mVChListForMotion);
 			mEditorDia.show();
 		}
 		else
 		if ( v.getId() == R.id.gcm_id_edit_vloss_button ) {
 			String title = getResources().getString(R.string.str_gcm_title_select_vloss_channel);
 			 
 			mEditorDia = new GCMItemEditDialog(this, 
 											GCMItemEditType.VLOSS, 
 											title, 
 											mDevice.mChannelCount, 
 											null, 
 											mEditDiaCancelClickLister, 
 											mEditDiaOKClickLister,
 											mGCMInfo.mVChListForVLoss);
 			mEditorDia.show();
 		}
 		else
 		if ( v.getId() == R.id.gcm_id_edit_alarm_in_button ) {
 			String title = getResources().getString(R.string.str_gcm_title_select_alarm_in_channel);
 			 
 			mEditorDia = new GCMItemEditDialog(this, 
 											GCMItemEditType.ALARMIN, 
 											title, 
 											mDevice.mAlarmInCount, 
 											null, 
 											mEditDiaCancelClickLister, 
 											mEditDiaOKClickLister,
 											mGCMInfo.mChListForAlarmIn);
 			mEditorDia.show();
 		}
 		else
 		if ( v.getId() == R.id.gcm_id_edit_system_button ) {
 			// Index i maps to mask bit 1 << i, as the trailing comments show, because the dialog
 			// ties box i to bit i; reordering entries would change which flag each label toggles.
 			// The literals are placeholders replaced by localized strings below.
 			String[] systemItemTitles = {"HDD",					// 1 : HDD
 											"RECORD",			// 2 : RECORD
 											"TEMPERATURE",		// 4 : TEMPERATURE
 											"FAN",				// 8 : FAN
 											"VOLTAGE",			// 0x10 : VOLTAGE
 											"RTC",				// 0x20 : RTC
 											"EX-DEVICE", 		// 0x40 : External device
 											"NETWORK",			// 0x80 : NETWORK
 											"ADMIN", 			// 0x100 : ADMIN
 											"POWER",			// 0x200 : POWER
 											"DISK FULL",		// 0x400 : DISK FULL
 											"PASSWORD",			// 0x800 : PASSWORD
 											"AUX-1",			// 0x1000 
 											"AUX-2", 			// 0x2000 
 											"AUX-3",			// 0x4000 
 											"AUX-4" };			// 0x8000
 			
 			systemItemTitles[0] = getResources().getString(R.string.str_gcm_hdd_disk); 
 			systemItemTitles[1] = getResources().getString(R.string.str_gcm_record);    
 			systemItemTitles[2] = getResources().getString(R.string.str_gcm_temperature); 
 			systemItemTitles[3] = getResources().getString(R.string.str_gcm_fan);         
 			systemItemTitles[4] = getResources().getString(R.string.str_gcm_voltage);     
 			systemItemTitles[5] = getResources().getString(R.string.str_gcm_rtc);         
 			systemItemTitles[6] = getResources().getString(R.string.str_gcm_ex_device);   
 			systemItemTitles[7] = getResources().getString(R.string.str_gcm_network);     
 			systemItemTitles[8] = getResources().getString(R.string.str_gcm_admin);       
 			systemItemTitles[9] = getResources().getString(R.string.str_gcm_power);       
 			systemItemTitles[10] = getResources().getString(R.string.str_gcm_disk_full);  
 			systemItemTitles[11] = getResources().getString(R.string.str_gcm_password);   
 			systemItemTitles[12] = getResources().getString(R.string.str_gcm_aux_1);      
 			systemItemTitles[13] = getResources().getString(R.string.str_gcm_aux_2);      
 			systemItemTitles[14] = getResources().getString(R.string.str_gcm_aux_3);      
 			systemItemTitles[15] = getResources().getString(R.string.str_gcm_aux_4);      
 						
 			String title = getResources().getString(R.string.str_gcm_title_select_system_events);

 			mEditorDia = new GCMItemEditDialog(this, 
 											GCMItemEditType.SYSTEM, 
 											title, 
 											systemItemTitles.length, 
 											systemItemTitles,
 											mEditDiaCancelClickLister, 
 											mEditDiaOKClickLister,
 											mGCMInfo.mFlagListForSystem);
 			mEditorDia.show();
 		}
 		else
 		if ( v.getId() == R.id.gcm_id_edit_repeat_button ) {
 			// Sunday is bit 0 and Saturday is bit 6, so 0x7f selects every day.
 			String[] weekTitle = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
 			
 			weekTitle[0] = getResources().getString(R.string.str_gcm_sun);
 			weekTitle[1] = getResources().getString(R.string.str_gcm_mon);
 			weekTitle[2] = getResources().getString(R.string.str_gcm_tue);
 			weekTitle[3] = getResources().getString(R.string.str_gcm_wed);
 			weekTitle[4] = getResources().getString(R.string.str_gcm_thu);
 			weekTitle[5] = getResources().getString(R.string.str_gcm_fri);
 			weekTitle[6] = getResources().getString(R.string.str_gcm_sat);
 			
 			mEditorDia = new GCMItemEditDialog(this, 
 											GCMItemEditType.WEEK, 
 											"Select the day of week", 
 											weekTitle.length, 
 											weekTitle,
 											mEditDiaCancelClickLister, 
 											mEditDiaOKClickLister,
 											mGCMInfo.mRepeatListForWeek);
 			mEditorDia.show();
 		}
 		
		// This is a separate if rather than part of the else-if chain, but the view ids differ, so
		// only one branch runs per click.
		if ( v.getId() == R.id.gcmitem_edit_starttime) {
			// Start time button
			mStartTimePickerDialog.updateTime(
												mGCMInfo.GetHour(mGCMInfo.mStartTime), 
												mGCMInfo.GetMin(mGCMInfo.mStartTime));
			// Recorded before show so the onTimeSet callback can tell the start picker from the
			// end picker.
			mActiveTimePcker = mStartTimePickerDialog;
			mStartTimePickerDialog.show();
		}
		
		if ( v.getId() == R.id.gcmitem_edit_endtime) {
			// End time button
			mEndTimePickerDialog.updateTime(	
												mGCMInfo.GetHour(mGCMInfo.mEndTime), 
												mGCMInfo.GetMin(mGCMInfo.mEndTime));
			mActiveTimePcker = mEndTimePickerDialog;
			mEndTimePickerDialog.show();
		}
		
		if ( v.getId() == R.id.gcmitem_edit_done) {
			// The Intent is only a carrier for setResult. Its keys mirror the ones onCreate reads,
			// so the caller can pass the result straight back in to edit again.
			Intent intent = new Intent(this, GCMItemEditActivity.class);
			
			intent.putExtra("GCMIndex", nGCMIndex);
			intent.putExtra("PUSHType", mGCMInfo.mPushType);
			intent.putExtra("DeviceID", mGCMInfo.mDeviceID);
			intent.putExtra("AppName", mGCMInfo.mPackageName);
			intent.putExtra("ExtraKey", mGCMInfo.mExtraKey);
			intent.putExtra("GCM_MOTION_CHANNEL", mGCMInfo.mVChListForMotion);
			intent.putExtra("GCM_VLOSS_CHANNEL", mGCMInfo.mVChListForVLoss);
			intent.putExtra("GCM_ALARM_IN_CHANNEL", mGCMInfo.mChListForAlarmIn);
			intent.putExtra("GCM_SYSTEM", mGCMInfo.mFlagListForSystem);
			intent.putExtra("GCM_REPEAT_WEEK", mGCMInfo.mRepeatListForWeek);
			intent.putExtra("GCM_START_TIME", mGCMInfo.mStartTime);
			intent.putExtra("GCM_END_TIME", mGCMInfo.mEndTime);
			
			// RESULT_FIRST_USER is the value the caller must test for a saved edit, as opposed to
			// RESULT_CANCELED from Cancel or from a missing DeviceIndex.
			setResult(RESULT_FIRST_USER, intent);
			finish();
	    }
		
		
		if ( v.getId() == R.id.gcmitem_edit_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }

    @Override
    protected void onDestroy(){

        super.onDestroy();
    }

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Seconds since midnight; for example, 13:30 gives 13*3600 + 30*60 = 48600.
		int newTime = hourOfDay * 60 * 60 + minute * 60;
		String title = "";
		
		if ( mStartTimePickerDialog == mActiveTimePcker ) {
			// Start time button
			mGCMInfo.mStartTime = newTime;
			
			// If the end is before the new start, the end moves to one minute after the start;
			// equal times are left as they are. For example, a start of 23:59 (86340) pushes the
			// end to 86400.
			if ( mGCMInfo.mEndTime < newTime ) {
				mGCMInfo.mEndTime = newTime + 60;
				mEndTime.setText(mGCMInfo.getTimeString(mGCMInfo.mEndTime));
			}
			
			// Keeps the end at or below 24:00 (86400). If it goes past, the range becomes 23:59 to
			// 24:00.
			if ( mGCMInfo.mEndTime > (24 * 60 * 60) ) {
				mGCMInfo.mStartTime = (24 * 60 * 60) - 60;
				mGCMInfo.mEndTime = (24 * 60 * 60);
				mEndTime.setText(mGCMInfo.getTimeString(mGCMInfo.mEndTime));
			}
			title = mGCMInfo.getTimeString(mGCMInfo.mStartTime);
			mStartTime.setText(title);
		}
		if ( mEndTimePickerDialog == mActiveTimePcker ) {
			// End time button
			mGCMInfo.mEndTime = newTime;
			// If the new end is before the start, the start moves to one minute before it. For
			// example, an end of 08:00 (28800) gives a start of 28740 (07:59).
			if ( mGCMInfo.mStartTime > newTime ) {
				mGCMInfo.mStartTime = newTime - 60;
				mStartTime.setText(mGCMInfo.getTimeString(mGCMInfo.mStartTime));
			}
			
			// A negative start occurs only when the end is set to 00:00 with a later start (0 - 60
			// = -60); the range is then reset to 00:00 to 00:01.
			if ( mGCMInfo.mStartTime < 0 ) {
				mGCMInfo.mStartTime = 0;
				mGCMInfo.mEndTime = 60;
				mStartTime.setText(mGCMInfo.getTimeString(mGCMInfo.mStartTime));
			}
			title = mGCMInfo.getTimeString(mGCMInfo.mEndTime);
			mEndTime.setText(title);
		}

	}
}
