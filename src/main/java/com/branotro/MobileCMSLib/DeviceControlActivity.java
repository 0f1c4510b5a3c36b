package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ToggleButton;

import com.branotro.MobileCMSLib.Util.AlertDialogManager;

/**
 * Turns recording, schedule and alarm output of one device on and off. Each toggle shows the state
 * read from the device and is enabled only by its privilege. Requests run on a thread; a failed one
 * shows str_control_failed and puts the toggle back.
 */
public class DeviceControlActivity extends Activity implements View.OnClickListener {

	private static final int GetResult = 100;
	private static final int SetResult = 101;

	private Device mDevice;
	private DeviceClient mDeviceClient;
	/**
	 * Indexed by control: ControlRecord, ControlSchedule, ControlAlarm, as the state array is.
	 */
	private ToggleButton[] mToggles = new ToggleButton[3];

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isFinishing()) {
				return;
			}
			switch(msg.what) {
			case GetResult:
				if(msg.arg1 != 0) {
					alertMessage(getString(R.string.str_control_failed));
					return;
				}
				int[] state = (int[])msg.obj;
				for(int i = 0; i < mToggles.length; i++) {
					mToggles[i].setChecked(state[i] != 0);
				}
				if(mDevice.mAlarmOutCount < 1) {
					mToggles[DeviceClient.ControlAlarm].setChecked(false);
				}
				break;
			case SetResult:
				// arg2 is the control and obj the state asked for.
				if(msg.arg1 != 0) {
					mToggles[msg.arg2].setChecked(!(Boolean)msg.obj);
					alertMessage(getString(R.string.str_control_failed));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_control_activity);

		int deviceIndex = getIntent().getIntExtra("DeviceIndex", 0);
		mDevice = new DeviceList(this).deviceAtIndex(deviceIndex);

		int[] ids = { R.id.record, R.id.schedule, R.id.alarm };
		boolean[] allowed = { mDevice.mPrivilege.fgRecordStop, mDevice.mPrivilege.fgScheduleStop,
				mDevice.mPrivilege.fgAlarmStop };
		for(int i = 0; i < mToggles.length; i++) {
			mToggles[i] = (ToggleButton)findViewById(ids[i]);
			mToggles[i].setEnabled(allowed[i]);
			mToggles[i].setOnClickListener(this);
		}

		mDeviceClient = new DeviceClient();
		mDeviceClient.initialize();
		mDeviceClient.setDevice(mDevice);

		new ControlThread(-1, false).start();
	}

	@Override
	protected void onDestroy() {
		synchronized(this) {
			mDeviceClient.terminate();
			mDeviceClient = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for(int i = 0; i < mToggles.length; i++) {
			if(v != mToggles[i]) {
				continue;
			}
			if(i == DeviceClient.ControlAlarm && mDevice.mAlarmOutCount < 1) {
				mToggles[i].setChecked(false);
				alertMessage(getString(R.string.str_alarm_out_can_not_be_controlled));
				return;
			}
			new ControlThread(i, mToggles[i].isChecked()).start();
		}
	}

	private void alertMessage(String message) {
		new AlertDialogManager().showAlertDialog(this, null, message, false);
	}

	/**
	 * One request at a time; it fails once the client is terminated.
	 */
	private synchronized int request(int control, boolean on, int[] state) {
		if(mDeviceClient == null) {
			return -1;
		}
		if(control < 0) {
			return mDeviceClient.getControlState(state);
		}
		return mDeviceClient.setControl(control, on);
	}

	/**
	 * Reads the state (control -1, posted as GetResult) or sets one control (posted as SetResult)
	 * off the UI thread.
	 */
	class ControlThread extends Thread {
		private int mControl;
		private boolean mOn;

		ControlThread(int control, boolean on) {
			mControl = control;
			mOn = on;
		}

		public void run() {
			int[] state = new int[3];
			int result = request(mControl, mOn, state);

			Message message = new Message();
			message.what = mControl < 0 ? GetResult : SetResult;
			message.arg1 = result;
			message.arg2 = mControl;
			message.obj = mControl < 0 ? state : Boolean.valueOf(mOn);
			mHandler.sendMessage(message);
		}
	}
}
