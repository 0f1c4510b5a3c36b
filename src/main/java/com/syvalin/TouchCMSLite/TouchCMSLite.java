/*
 * Entry activity. It fills static settings in MobileCMSLib and GCM, warns when there is no
 * internet, and requests any missing storage, camera or audio permissions. It then starts
 * SplashActivity for a result; when that returns it opens DeviceListActivity and finishes itself.
 * If any requested permission is refused, it shows which ones and finishes.
 */
package com.syvalin.TouchCMSLite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.GCM.GCM;
import com.branotro.MobileCMSLib.MobileCMSLib;
import com.branotro.MobileCMSLib.Util.AlertDialogManager;
import com.branotro.MobileCMSLib.Util.ConnectionDetector;
import com.branotro.MobileCMSLib.Util.WakeLocker;

import java.util.ArrayList;

public class TouchCMSLite extends Activity {
	/**
	 * FireBaseMessagingService compares each message's sender to this value and drops messages
	 * that differ.
	 */
	public static final String GCM_SENDER_ID 	= "YOUR_GCM_SENDER_ID";
	public static final String GCM_DISPLAY_MESSAGE_ACTION = "com.syvalin.TouchCMSLite.DISPLAY_MESSAGE_ACTION";
	/**
	 * Extra key read by mHandleMessageReceiver.
	 */
	public static final String GCM_MESSAGE = "message";
	public static final String GCM_MESSAGE_SOUND = "sound";
	/**
	 * Stored in GCM.gGCMExtraKey during onCreate.
	 */
	public static final String GCM_MESSAGE_EXTRA = "None";

    ConnectionDetector connectionDetector;
	AlertDialogManager alert = new AlertDialogManager();

    /**
     * Lets onActivityResult tell the splash result apart from other results.
     */
    static final int SplashCode = 100;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // 설정 정보
        MobileCMSLib.gLiteVersion = 1;
        MobileCMSLib.gAppName = getString(R.string.app_name);
        MobileCMSLib.gPackageName = getPackageName();

		//Internet 연결 확인
		try {
			// Any exception here is swallowed; the dialog only warns, and startup carries on
			// either way.
			connectionDetector = new ConnectionDetector(getApplicationContext());
			if (!connectionDetector.isConnectingToInternet()) {
				alert.showAlertDialog(this, "Internet Connection Error",
										"Please connect to working Internet connection", false);
	        }
		} catch (Exception e) {}

		//권한 입력
		InsertPermissions();

        //GCM 정보 입력
        GCM.gGCMDeviceID 	 = new FirebaseInstanceIDService().GetToken();
        GCM.gGCMExtraKey  = GCM_MESSAGE_EXTRA;
        GCM.gGCMPackageName = getPackageName();

		// Launched right away, without waiting for the permission answer.
		startActivityForResult(new Intent(TouchCMSLite.this, SplashActivity.class), SplashCode);
	}

	private final int PERMISSIONS_REQUEST_RESULT = 1;
	public void InsertPermissions() {
		ArrayList<String> perms = new ArrayList<>();
		perms.clear();
		// Only permissions not yet granted are asked for, so the request lists one to three
		// entries.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			perms.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			perms.add(android.Manifest.permission.CAMERA);
		}
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			perms.add(android.Manifest.permission.RECORD_AUDIO);
		}

		// With all three already granted, no request is made, so onRequestPermissionsResult never
		// runs and no toast appears.
		if (!perms.isEmpty()) {
			ActivityCompat.requestPermissions(this, perms.toArray(new String[perms.size()]), PERMISSIONS_REQUEST_RESULT);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		String errorMsg = "";
		boolean isAllGranted = false;
		switch (requestCode) {
			case PERMISSIONS_REQUEST_RESULT:
				// Results follow the requested list, which only holds the permissions not granted yet
				boolean storageDenied = false;
				boolean cameraDenied = false;
				boolean audioDenied = false;
				// Bounded by both arrays so a shorter result array can't cause an out-of-range
				// read.
				for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						continue;
					}
					if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
						storageDenied = true;
					} else if (android.Manifest.permission.CAMERA.equals(permissions[i])) {
						cameraDenied = true;
					} else if (android.Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
						audioDenied = true;
					}
				}
				// An empty result, as when the dialog is cancelled, counts as failure. If only
				// CAMERA is refused, the toast reads "Permissions failed : \nCAMERA".
				if (grantResults.length > 0 && !storageDenied && !cameraDenied && !audioDenied) {
					isAllGranted = true;
				} else {
					errorMsg = "Permissions failed : ";
					if (storageDenied) {
						errorMsg = errorMsg + "\nEXTERNAL_STORAGE";
					}
					if (cameraDenied) {
						errorMsg = errorMsg + "\nCAMERA";
					}
					if (audioDenied) {
						errorMsg = errorMsg + "\nRECORD_AUDIO";
					}
				}

				if (isAllGranted) {
					Toast.makeText(this, "Permissions OK", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
					// Closes the app's entry point when permissions are refused.
					finish();
				}
				break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, cancel included, moves on to the device list.
        if (requestCode == SplashCode) {
			startActivity(new Intent(TouchCMSLite.this, DeviceListActivity.class));
            // Finishing removes this activity from the back stack, so Back leaves the device list
            // rather than returning here.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from unregistering are ignored so super.onDestroy always runs.
            unregisterGCM();
        } catch (Exception e) {}
        super.onDestroy();
    }

    protected void registerGCM() {

    }

    protected void unregisterGCM() {

    }

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Takes the wake lock before the toast and releases it right after, so the screen is
			// on while the message is shown.
			String newMessage = intent.getExtras().getString(GCM_MESSAGE);

			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());

			// Showing received message
			Toast.makeText(getApplicationContext(),
							"New Message: " + newMessage, Toast.LENGTH_LONG).show();

			// Releasing wake lock
			WakeLocker.release();
		}
	};
}
