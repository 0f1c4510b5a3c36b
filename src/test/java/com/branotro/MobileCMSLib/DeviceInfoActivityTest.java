/*
 * Each test starts a DVR server with its own arguments and fills the form with the loopback
 * address and the server's port. It then presses Done and reads either the alert shown or the
 * device then stored. Answers from the device arrive later, so they are awaited with Wait.until;
 * empty-field checks answer at once and need no wait.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;

import dvr.DvrServer;

/**
 * Adding a device through DeviceInfoActivity against the DVR stand-in: what is stored, the
 * validation and access alerts, and the FRONTEND-HTTP unit list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
	/**
	 * Text form of the loopback address, typed as host and expected back in mHost.
	 */
	static final String LO = InetAddress.getLoopbackAddress().getHostAddress();
	private DvrServer mDvr;
	private DeviceInfoActivity mForm;

	@Before
	public void liteApp() {
		// Set before each test so every form is built as the lite app.
		MobileCMSLib.gLiteVersion = MobileCMSLib.LITE_VERSION;
		MobileCMSLib.gAppName = "TouchCMS Lite";
	}

	@After
	public void stopDvr() {
		mDvr.stop();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// Host and port only for a nonzero port.
	static void fill(Activity a, String name, int port, String password) {
		type(a, R.id.device_info_name, name);
		// Port 0 leaves the host and port fields as they were.
		if (port != 0) {
			type(a, R.id.device_info_host, LO);
			type(a, R.id.device_info_port, String.valueOf(port));
		}
		type(a, R.id.device_info_username, "admin");
		type(a, R.id.device_info_password, password);
	}

	private void start(String... args) throws Exception {
		mDvr = new DvrServer(args);
		mDvr.start();
		// Built without an intent, unlike the form opened from the list.
		mForm = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// Presses Done; the alert the query's answer shows.
	private String doneAlert() {
		// The dialog before the click, so the wait needs a newer one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		mForm.findViewById(R.id.done).performClick();
		// The str_try_to_access alert shows while the query runs; waiting past it gives the alert
		// carrying the answer.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !alert().equals(mForm.getString(R.string.str_try_to_access)));
		return alert();
	}

	private static Device stored() {
		DeviceList list = new DeviceList(RuntimeEnvironment.getApplication());
		// Exactly one device must be stored.
		assertEquals(1, list.count());
		return list.deviceAtIndex(0);
	}

	@Test
	public void addDeviceFromTheListStoresWhatTheDeviceReports() throws Exception {
		mDvr = new DvrServer("--serial", "Y77", "--channels", "8", "--privileges", "pb,ptz,push");
		mDvr.start();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertTrue(list.onOptionsItemSelected(new RoboMenuItem(1)));
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(DeviceInfoActivity.class.getName(), add.getComponent().getClassName());
		mForm = Robolectric.buildActivity(DeviceInfoActivity.class, add).setup().get();
		fill(mForm, "Shop", mDvr.port, "1234");
		mForm.findViewById(R.id.done).performClick();
		Wait.until(mForm::isFinishing);

		Device d = stored();
		// Stored as "host:port", e.g. the loopback address followed by the server's port.
		assertEquals(LO + ":" + mDvr.port, d.mHost);
		assertEquals(8, d.mChannelCount);
		assertEquals("Y77", d.mSerial);
		assertTrue(d.mPrivilege.fgPB && d.mPrivilege.fgPTZ && d.mPrivilege.fgPushNoti);
		// Privileges the DVR did not list stay false.
		assertFalse(d.mPrivilege.fgMenu || d.mPrivilege.fgSystem);
	}

	@Test
	public void failedAccessShowsTheStatusAlertAndStoresNothing() throws Exception {
		start();
		fill(mForm, "Shop", mDvr.port, "wrong");
		assertEquals(mForm.getString(R.string.str_authentication_error), doneAlert());
		// Correct password from here on, so the next alerts come from deny and not from
		// authentication.
		type(mForm, R.id.device_info_password, "1234");
		mDvr.deny = 403;
		assertEquals(mForm.getString(R.string.str_forbidden), doneAlert());
		mDvr.deny = 503;
		assertEquals(mForm.getString(R.string.str_exeed_connection_limit), doneAlert());
		// With nothing listening, the query fails outright.
		mDvr.stop();
		assertEquals(mForm.getString(R.string.str_access_failed), doneAlert());
		// None of the four failures stored a device.
		assertEquals(0, new DeviceList(mForm).count());
	}

	@Test
	public void emptyFieldsGiveTheirAlerts() throws Exception {
		start();
		fill(mForm, "", mDvr.port, "1234");
		mForm.findViewById(R.id.done).performClick();
		// The empty-name alert shows without any query, so no wait.
		assertEquals(mForm.getString(R.string.str_empty_device_name), alert());
		fill(mForm, "Shop", 0, "1234");
		// The host field still holds the loopback address from the first fill; only the port is
		// emptied, and the alert is still str_empty_host.
		type(mForm, R.id.device_info_port, "");
		mForm.findViewById(R.id.done).performClick();
		assertEquals(mForm.getString(R.string.str_empty_host), alert());
	}

	@Test
	public void frontendUnitPickedFromTheListIsStored() throws Exception {
		start("--model", "FRONTEND-HTTP", "--unit", "C1:Bus", "--unit", "C2:Van");
		fill(mForm, "Fleet", mDvr.port, "1234");
		mForm.findViewById(R.id.done).performClick();
		// The unit picker is the dialog with a list view.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		ShadowAlertDialog units = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Units given as "serial:name" are listed as "serial,name"; item 1 is the second unit.
		assertEquals("C2,Van", units.getItems()[1].toString());
		units.clickOnItem(1);
		Wait.until(mForm::isFinishing);
		// The picked unit's serial is stored as mSerial.
		assertEquals("C2", stored().mSerial);
	}
}
