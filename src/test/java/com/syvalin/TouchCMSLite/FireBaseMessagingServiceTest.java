/*
 * Feeds messages straight into FireBaseMessagingService.onMessageReceived and reads posted
 * notifications from the NotificationManager shadow. setUp stores one device named DVR1, and only
 * messages whose device value is "[DVR1]" from the expected sender produce a notification. The
 * last test checks that both the launcher activity and the instance-ID service copy the current
 * token into GCM.gGCMDeviceID.
 */
package com.syvalin.TouchCMSLite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.GCM.GCM;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Push alarms: a message from the sender that names a saved device becomes a notification; the
 * phone's token reaches GCM.
 */
@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingServiceTest {
	private FireBaseMessagingService mService;

	@Before
	public void setUp() {
		Device device = new Device();
		device.mName = "DVR1";
		device.mSerial = "Y1234";
		// A message's device value matches this saved name inside brackets.
		new DeviceList(RuntimeEnvironment.getApplication()).insertDevice(device);
		mService = Robolectric.buildService(FireBaseMessagingService.class).create().get();
	}

	private void receive(String from, String device) {
		mService.onMessageReceived(new RemoteMessage(from, Map.of("ch", "2", "device", device,
				"time", "2024-05-01 10:20:30", "type", "Motion", "message", "Motion detected")));
	}

	private List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void alarmNamingASavedDeviceIsNotified() {
		receive(TouchCMSLite.GCM_SENDER_ID, "[DVR1]");
		// One notification, titled with the app's name, with its fields joined by commas starting
		// from the device and carrying the app's small icon.
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("TouchCMS Lite", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("[DVR1],2,2024-05-01 10:20:30,Motion,Motion detected",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.noti_icon, n.getSmallIcon().getResId());
	}

	/**
	 * A key sorted before the device puts the device entry last, next to the map's closing brace.
	 */
	@Test
	public void deviceEntryLastOrAValueEndingWithACommaIsStillNotified() {
		mService.onMessageReceived(new RemoteMessage(TouchCMSLite.GCM_SENDER_ID, Map.of("camera", "Cam1", "device", "[DVR1]")));
		assertEquals("{camera=Cam1,[DVR1]", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		mService.onMessageReceived(new RemoteMessage(TouchCMSLite.GCM_SENDER_ID, Map.of("ch", "2", "device", "[DVR1]",
				"type", "Motion,", "message", "Motion detected")));
		// A comma inside a value is kept, so two commas appear in a row.
		assertEquals("[DVR1],2,Motion,,Motion detected",
				notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void otherSenderOrUnknownDeviceIsDropped() {
		receive("another-sender", "[DVR1]");
		receive(TouchCMSLite.GCM_SENDER_ID, "[DVR9]");
		// A wrong sender and a device name not in the list both post nothing.
		assertEquals(0, notifications().size());
	}

	@Test
	public void tokenReachesGCMAtStartAndOnRefresh() {
		// Reset to "0" so the assert proves that starting the launcher wrote the token.
		GCM.gGCMDeviceID = "0";
		Robolectric.buildActivity(TouchCMSLite.class).setup();
		assertEquals(FirebaseInstanceId.getInstance().getToken(), GCM.gGCMDeviceID);
		GCM.gGCMDeviceID = "0";
		// Creating and starting the instance-ID service copies the token again.
		Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
		assertEquals(FirebaseInstanceId.getInstance().getToken(), GCM.gGCMDeviceID);
	}
}
