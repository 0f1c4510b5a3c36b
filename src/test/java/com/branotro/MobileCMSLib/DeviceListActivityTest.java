/*
 * Builds the device list screen under Robolectric after saving devices through DeviceList, then
 * reads its rows and banner. The app's static version and name are set before each activity is
 * built, since what the screen shows depends on them; proAppShowsNoBanner changes the version
 * again before building its own. Rows are produced by asking the list adapter for the views at
 * positions 0 and 1, which follow insertion order, and text() reads their labels by view id.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rows of devices saved through DeviceList, and the lite store banner.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
	/**
	 * Runs before every test, so each test starts from the lite settings whatever an earlier test
	 * left in these static fields.
	 */
	@Before
	public void liteApp() {
		MobileCMSLib.gLiteVersion = MobileCMSLib.LITE_VERSION;
		MobileCMSLib.gAppName = "TouchCMS Lite";
	}

	/**
	 * Builds an unsaved Device. The host goes through setHost. An empty host makes the row show
	 * the serial instead, as the second row below checks.
	 */
	private static Device device(String name, String host, String serial) {
		Device device = new Device();
		device.mName = name;
		device.setHost(host);
		device.mSerial = serial;
		return device;
	}

	/**
	 * Looks up a TextView inside a row by id; the cast throws ClassCastException if the id names
	 * another kind of widget.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowNameAndHostOrSerial() {
		DeviceList list = new DeviceList(RuntimeEnvironment.getApplication());
		list.insertDevice(device("Lobby", "lobby.invalid:8000", "S1"));
		// An empty host plus the push flag: the row's title gains the "(Push)" suffix and its
		// detail falls back to the serial.
		Device push = device("Gate", "", "S2");
		push.mSupport.fgPushNoti = true;
		list.insertDevice(push);

		// setup() drives create, start and resume, so the list has already read both saved devices
		// when the adapter is queried.
		DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView listView = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(2, listView.getAdapter().getCount());
		View first = listView.getAdapter().getView(0, null, listView);
		assertEquals("Lobby", text(first, R.id.device_list_title));
		assertEquals("lobby.invalid:8000", text(first, R.id.device_list_detail));
		View second = listView.getAdapter().getView(1, null, listView);
		assertEquals("Gate(Push)", text(second, R.id.device_list_title));
		assertEquals("S2", text(second, R.id.device_list_detail));
		assertEquals("5.4.0", ((TextView) activity.findViewById(R.id.id_app_version)).getText().toString());
	}

	@Test
	public void liteBannerOpensTheProStorePage() {
		DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ImageView banner = (ImageView) activity.findViewById(R.id.advertisement);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.isEnabled());
		assertEquals(R.drawable.ad_touchcms_android, shadowOf(banner.getDrawable()).getCreatedFromResId());
		// The click must start an activity whose data is the store link; getNextStartedActivity
		// returns null if nothing was started, and the next line would then throw.
		banner.performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.syvalin.TouchCMSPro", store.getDataString());
	}

	@Test
	public void proAppShowsNoBanner() {
		// Set after liteApp has run so only this test sees the pro value, and before the activity
		// is built so the activity reads it.
		MobileCMSLib.gLiteVersion = MobileCMSLib.PRO_VERSION;
		DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ImageView banner = (ImageView) activity.findViewById(R.id.advertisement);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertFalse(banner.isEnabled());
	}
}
