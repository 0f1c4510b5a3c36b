/*
 * Copies the current Firebase instance token into GCM.gGCMDeviceID whenever Firebase reports a
 * refresh. GetToken lets the main activity read the token at startup without going through the
 * refresh callback.
 */
package com.syvalin.TouchCMSLite;

import android.util.Log;

import com.branotro.MobileCMSLib.GCM.GCM;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    public String GetToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    private void sendRegistrationToServer(String token) {
        GCM.gGCMDeviceID = token;
    }
}
