/*
 * Filters incoming push messages to the configured sender and to devices the user has saved, then
 * shows them as a system notification. onMessageReceived checks the sender, splits the data map's
 * text form into comma-separated items, keeps only the value after each recognized key, and pulls
 * out the device name. Only if that name matches an entry in DeviceList are the values joined back
 * with commas and passed to sendNotification. Any failed check logs a reason and returns without
 * notifying.
 */
package com.syvalin.TouchCMSLite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.branotro.MobileCMSLib.DeviceList;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Rebuilt from storage on every message that carries data, so it reflects the list saved at
     * that moment.
     */
    private DeviceList mDeviceList;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Sender ID : [" + remoteMessage.getFrom() + "]");
        Log.d(TAG, "GCM Sender ID : [" + TouchCMSLite.GCM_SENDER_ID + "]");

        // A null sender also fails this test, since equals(null) is false.
        if (!TouchCMSLite.GCM_SENDER_ID.equals(remoteMessage.getFrom())) {
            Log.d(TAG, "return : Diff Sender ID. ");
            return;
        }

        int dataSize = remoteMessage.getData().size();
        String message = null;
        String tempMessage[] = null;
        String deviceName = "";
        boolean bSame = false;

        if (0 < dataSize) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Map.toString gives "{device=[DVR1], ch=3}", so items after the first begin with a
            // space and the first and last carry the braces.
            String[] item = remoteMessage.getData().toString().split(",");
            tempMessage = new String[item.length];
            String temp;

            // Each item is checked against the keys in a fixed order, and the first match wins.
            // Recognized items keep only the text after their last '=', so " ch=3" becomes "3".
            for (int i = 0; i < item.length; i++) {
                temp = item[i];
                if (!temp.isEmpty()) {
                    if (item[i].contains("device=")) {
                        // The map's closing brace goes first when the device entry is last. Then
                        // this skips the '=' and the character after it and drops ']', so
                        // "device=[DVR1]}" gives "DVR1".
                        temp = temp.replace("}", "");
                        deviceName = temp.substring(temp.lastIndexOf("=") + 2).replace("]", "");
                        // The stored value keeps the brackets, "[DVR1]", while deviceName drops
                        // them.
                        tempMessage[i] = temp.substring(temp.lastIndexOf("=") + 1);
                        continue;
                    }
                    if (temp.contains("ch=")) {
                        //CH -->
                        tempMessage[i] = temp.substring(temp.lastIndexOf("=") + 1);
                        continue;
                    }
                    if (temp.contains("time=")) {
                        //TIME -->
                        tempMessage[i] = temp.substring(temp.lastIndexOf("=") + 1);
                        continue;
                    }
                    if (temp.contains("type=")) {
                        //Type -->
                        tempMessage[i] = temp.substring(temp.lastIndexOf("=") + 1);
                        continue;
                    }
                    if (item[i].contains("message=")) {
                        //Message -->
                        tempMessage[i] = temp.substring(temp.lastIndexOf("=") + 1);
                        tempMessage[i] = tempMessage[i].replace("}", "");
                    } else {
                        // A piece with no known key, such as the tail of a value that held a
                        // comma, is kept whole with its leading space.
                        tempMessage[i] = item[i];
                    }
                } else {
                    // An empty item, from a value ending with a comma, is kept empty.
                    tempMessage[i] = temp;
                }
            }

            if (deviceName.isEmpty()) {
                Log.d(TAG, "return : Device Name is not exist.");
                return;
            }

            mDeviceList = new DeviceList(this);
            // Case-sensitive exact match on mName; the first hit is enough.
            for (int i = 0; i < mDeviceList.count(); i++) {
                if (deviceName.equals(mDeviceList.deviceAtIndex(i).mName)) {
                    bSame = true;
                    break;
                }
            }
        }

        // An empty data map never sets bSame, so this also returns before tempMessage, still null,
        // is read.
        if (!bSame) {
            Log.d(TAG, "return : Same device name not exist ( in device list).");
            return;
        }

        if (remoteMessage.getData() != null) {
            // Rejoins the values in their original order, so "{ch=3, message=hi}" is sent as
            // "3,hi".
            message = tempMessage[0];
            for (int i=1; i<tempMessage.length; i++) {
                message += ",";
                message += tempMessage[i];
            }

            Log.d(TAG, "Noti msg : " + message);
            sendNotification(message);
        }
    }

    private void sendNotification(String message) {
        Intent intent = new Intent(this, TouchCMSLite.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent fire once; CLEAR_TOP drops activities above an existing
        // TouchCMSLite instance.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int notiColor = Color.GRAY;
        String channelId = "channel";

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setColor(notiColor)
                        .setSmallIcon(R.drawable.noti_icon)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later drop notifications posted without a channel; creating one with an
        // existing id leaves its importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
