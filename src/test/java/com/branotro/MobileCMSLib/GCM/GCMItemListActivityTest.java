/*
 * Edits push entries against a local server started with four channels, two alarm inputs and push
 * support, with GCM.gGCMDeviceID as this phone's token. Tests save a device through DeviceList,
 * then either reach GCMItemListActivity through the device list's long-press item 10 or build it
 * directly with a DeviceIndex extra. The list loads entries off the main thread, so row counts are
 * polled with Wait.until, and done sends them back and waits for the activity to finish. New
 * entries are filled in GCMItemEditActivity with GCMItemEditActivityTest's helpers and handed to
 * the list by replaying the editor's result into it.
 */
package com.branotro.MobileCMSLib.GCM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.Devices;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.R;
import com.branotro.MobileCMSLib.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dvr.DvrServer;

/**
 * A device's push entries, opened from the device list's long press, read from and sent back to
 * the device stand-in for this phone's token.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMItemListActivityTest {
	private DvrServer mDvr;

	@Before
	public void startDvr() throws Exception {
		// Static token the app reads; one test clears it, and this runs before every test to
		// restore it.
		GCM.gGCMDeviceID = "phone-token-0001";
		mDvr = new DvrServer("--channels", "4", "--alarm-in", "2", "--support", "push,motion,vloss,alarmin,system");
		mDvr.start();
	}

	@After
	public void stopDvr() {
		mDvr.stop();
	}

	/**
	 * push sets every push flag at once, so false gives a device with no push support at all.
	 */
	private void save(boolean push) {
		Device device = Devices.of(mDvr);
		device.mName = "Gate";
		device.mAlarmInCount = 2;
		device.mSupport.fgPushNoti = push;
		device.mSupport.fgPushEventMotion = device.mSupport.fgPushEventVLoss = push;
		device.mSupport.fgPushEventAlarmIn = device.mSupport.fgPushEventSystem = push;
		new DeviceList(RuntimeEnvironment.getApplication()).insertDevice(device);
	}

	/**
	 * Every menu item made here points at row 0, the only device or entry in these tests.
	 */
	private static RoboMenuItem item(int id) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		};
	}

	/**
	 * Renders row 0 through the adapter and reads one label from it by id.
	 */
	private static String row(GCMItemListActivity list, int id) {
		ListView view = (ListView) list.findViewById(R.id.gcmitem_list_view);
		return ((TextView) view.getAdapter().getView(0, null, view).findViewById(id)).getText().toString();
	}

	private static int rows(GCMItemListActivity list) {
		return ((ListView) list.findViewById(R.id.gcmitem_list_view)).getAdapter().getCount();
	}

	private static void done(GCMItemListActivity list) {
		list.findViewById(R.id.gcmitem_list_button_done).performClick();
		// The activity finishes with RESULT_FIRST_USER only after sending the entries back, so its
		// finishing is polled.
		Wait.until(list::isFinishing);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(list).getResultCode());
	}

	@Test
	public void entriesAreAddedAndDeletedOnTheDevice() {
		save(true);
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		// Item 10 first shows a confirmation dialog; the list is started for a result only after
		// its positive button and a looper idle.
		devices.onContextItemSelected(item(10));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(devices).getNextStartedActivityForResult().intent;
		GCMItemListActivity list = Robolectric.buildActivity(GCMItemListActivity.class, open).setup().get();
		// A new server holds no entries, and waiting for zero rows also waits for the load to
		// finish.
		Wait.until(() -> rows(list) == 0);

		list.findViewById(R.id.gcmitem_list_button_addnew).performClick();
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		GCMItemEditActivity edit = Robolectric.buildActivity(GCMItemEditActivity.class, add).setup().get();
		// Motion mask 0x5 ticks boxes 0 and 2, shown below as 01 and 03; system mask 0 shows NO;
		// repeat mask 0x3e ticks boxes 1 to 5, shown as Mon to Fri.
		GCMItemEditActivityTest.check(edit, R.id.gcm_id_edit_motion_button, 0x5);
		GCMItemEditActivityTest.check(edit, R.id.gcm_id_edit_system_button, 0);
		GCMItemEditActivityTest.check(edit, R.id.gcm_id_edit_repeat_button, 0x3e);
		GCMItemEditActivityTest.pick(edit, R.id.gcmitem_edit_starttime, 8, 30);
		GCMItemEditActivityTest.pick(edit, R.id.gcmitem_edit_endtime, 17, 0);
		edit.findViewById(R.id.gcmitem_edit_done).performClick();
		// The editor's result is handed to the list by hand, with the add intent as the request it
		// answers.
		shadowOf(list).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(1, rows(list));
		done(list);

		// A new list built from the same intent loads from the server again, so its row proves the
		// entry was stored there.
		GCMItemListActivity again = Robolectric.buildActivity(GCMItemListActivity.class, open).setup().get();
		Wait.until(() -> row(again, R.id.gcmitem_cell_time).equals("08:30 ~ 17:00"));
		assertEquals("To This Phone", row(again, R.id.gcmitem_cell_to_whom));
		assertEquals("Motion: 01   03   ", row(again, R.id.gcmitem_cell_motion));
		assertEquals("System: NO", row(again, R.id.gcmitem_cell_system));
		assertEquals("Mon  Tue Wed Thu Fri ", row(again, R.id.gcmitem_cell_week));
		// Item 2 removes the entry from the list at once; the server still has it until done sends
		// the list back, as the final empty load checks.
		again.onContextItemSelected(item(2));
		assertEquals(0, rows(again));
		done(again);

		GCMItemListActivity empty = Robolectric.buildActivity(GCMItemListActivity.class, open).setup().get();
		Wait.until(() -> rows(empty) == 0);
	}

	@Test
	public void deviceWithoutPushGivesItsToast() {
		save(false);
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		devices.onContextItemSelected(item(10));
		assertEquals(devices.getString(R.string.str_this_device_is_not_support_push_alarm), ShadowToast.getTextOfLatestToast());
		// The same device without push now gives the not-registered toast, so the token is checked
		// before the device's push support.
		GCM.gGCMDeviceID = null;
		devices.onContextItemSelected(item(10));
		assertEquals(devices.getString(R.string.str_phone_is_not_registered_in_google_server), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceErrorGivesItsAlert() {
		save(true);
		// With deny set to 503 the load fails, and the alert shows the connection-limit string.
		mDvr.deny = 503;
		Intent open = new Intent().putExtra("DeviceIndex", 0);
		GCMItemListActivity list = Robolectric.buildActivity(GCMItemListActivity.class, open).setup().get();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(list.getString(R.string.str_exeed_connection_limit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
