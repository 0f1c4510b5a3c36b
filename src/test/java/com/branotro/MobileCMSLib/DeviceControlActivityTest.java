/*
 * Each test opens the control screen through open, then drives the toggles and checks both the
 * screen and the DVR's own state. open stores the DVR as device 0 and waits for the first state
 * read, so it relies on the DVR starting with recording on.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import dvr.DvrControl;
import dvr.DvrServer;

/**
 * The control screen against the DVR stand-in: state, privileges, switching, refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {
	private DvrServer mDvr;

	/**
	 * Runs after each test, so every test must call open to set mDvr.
	 */
	@After
	public void stopDvr() {
		mDvr.stop();
	}

	/**
	 * Starts a DVR with args, stores it as the only device with record and schedule allowed, alarm
	 * by alarm, and opens its control screen once the state is shown.
	 */
	private DeviceControlActivity open(boolean alarm, String... args) throws Exception {
		mDvr = new DvrServer(args);
		mDvr.start();
		Device d = Devices.of(mDvr);
		d.mPrivilege.fgRecordStop = d.mPrivilege.fgScheduleStop = true;
		d.mPrivilege.fgAlarmStop = alarm;
		// As the only stored device it has index 0, the DeviceIndex the intent passes.
		new DeviceList(RuntimeEnvironment.getApplication()).insertDevice(d);
		DeviceControlActivity a = Robolectric.buildActivity(DeviceControlActivity.class,
				new Intent().putExtra("DeviceIndex", 0)).setup().get();
		Wait.until(() -> toggle(a, R.id.record).isChecked());
		return a;
	}

	private static ToggleButton toggle(DeviceControlActivity a, int id) {
		return (ToggleButton) a.findViewById(id);
	}

	/**
	 * Null when no dialog has been shown.
	 */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void showsStateByPrivilegeAndSwitchesRecordOff() throws Exception {
		// Schedule starts off on the DVR, and without the alarm privilege the alarm toggle is
		// disabled.
		DeviceControlActivity a = open(false, "--schedule", "0", "--alarm-out", "1");
		assertFalse(toggle(a, R.id.schedule).isChecked());
		assertTrue(toggle(a, R.id.schedule).isEnabled());
		assertFalse(toggle(a, R.id.alarm).isEnabled());
		// The click turns record off and starts a set request; success shows no alert.
		toggle(a, R.id.record).performClick();
		Wait.until(() -> !DvrControl.of(mDvr).state.get("record"));
		assertEquals(null, alert());
	}

	@Test
	public void refusedRequestAndMissingAlarmOutputsAreTold() throws Exception {
		// The app side allows record, but the DVR's privileges leave it out, so the set request
		// fails. The handler then puts the toggle back on and shows str_control_failed.
		DeviceControlActivity a = open(true, "--privileges", "alarm,schedule");
		toggle(a, R.id.record).performClick();
		Wait.until(() -> a.getString(R.string.str_control_failed).equals(alert()));
		assertTrue(toggle(a, R.id.record).isChecked());
		assertTrue(DvrControl.of(mDvr).state.get("record"));

		toggle(a, R.id.alarm).performClick();
		// The alarm-output check in onClick answers at once, so no wait is needed.
		assertEquals(a.getString(R.string.str_alarm_out_can_not_be_controlled), alert());
		assertFalse(toggle(a, R.id.alarm).isChecked());
	}
}
