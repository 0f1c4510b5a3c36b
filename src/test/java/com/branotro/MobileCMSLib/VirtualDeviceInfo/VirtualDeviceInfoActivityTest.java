/*
 * Builds virtual devices out of two real ones through VirtualDeviceInfoActivity. It checks what
 * DeviceList stores, what the lite device list shows and what the monitor draws. twoDevices stores
 * A at index 0 and B at index 1, so a saved virtual device lands at index 2. The static helpers
 * chain: editor opens the editor, assign fills one slot through its two dialogs, done names and
 * saves, and saveLobby uses all three. Native graphics mode gives captured bitmaps real pixels,
 * which holds compares with the server's picture colours.
 */
package com.branotro.MobileCMSLib.VirtualDeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.Devices;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.DeviceMonitor;
import com.branotro.MobileCMSLib.DeviceMonitorActivity;
import com.branotro.MobileCMSLib.MobileCMSLib;
import com.branotro.MobileCMSLib.MonitorScreenView;
import com.branotro.MobileCMSLib.R;
import com.branotro.MobileCMSLib.VirtualDeviceElement;
import com.branotro.MobileCMSLib.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import dvr.DvrPictures;
import dvr.DvrServer;

/**
 * Virtual devices: the editor started directly (as the pro menu and the edit item start it), the
 * lite gate that hides its menu item, and the monitor showing each slot from its own device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualDeviceInfoActivityTest {
	private final DvrServer[] mDvrs = { new DvrServer("--serial", "Y0001"), new DvrServer("--serial", "Y0002") };
	private DeviceList mList;
	private ActivityController<DeviceMonitorActivity> mMonitor;

	/** Devices "A" and "B" (4 channels each) on two DVR stand-ins. */
	@Before
	public void twoDevices() throws Exception {
		MobileCMSLib.gLiteVersion = MobileCMSLib.LITE_VERSION;
		DeviceMonitorActivity.gPaused = false;
		mList = new DeviceList(RuntimeEnvironment.getApplication());
		for (DvrServer dvr : mDvrs) {
			dvr.start();
			Device d = Devices.of(dvr);
			d.mName = dvr.serial.equals("Y0001") ? "A" : "B";
			mList.insertDevice(d);
		}
	}

	@After
	public void tearDown() {
		if (mMonitor != null)
			mMonitor.pause().stop().destroy();
		for (DvrServer dvr : mDvrs)
			dvr.stop();
	}

	/**
	 * Without an index the editor creates a new virtual device; with one it edits the device at
	 * that index.
	 */
	static Activity editor(Integer index) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VirtualDeviceInfoActivity.class);
		if (index != null)
			i.putExtra("DeviceIndex", index);
		return Robolectric.buildActivity(VirtualDeviceInfoActivity.class, i).setup().get();
	}

	static View row(Activity a, int slot) {
		ListView lv = (ListView) a.findViewById(R.id.virtual_device_info_list);
		// Builds a fresh row view from the adapter, so rows can be clicked without the list being
		// laid out.
		return lv.getAdapter().getView(slot, null, lv);
	}

	/** Toggles slot on and picks device and channel in the two dialogs. */
	static void assign(Activity a, int slot, int device, int channel) {
		row(a, slot).findViewById(R.id.view_virtual_device_info_item_add_or_remove).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(device);
		// The first dialog picks the device by list index and the second the channel by 0-based
		// index, so channel 1 is shown as "CH 2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(channel);
	}

	static void done(Activity a, String name) {
		((EditText) a.findViewById(R.id.viritual_device_info_list_title)).setText(name);
		a.findViewById(R.id.virtual_device_info_done).performClick();
		// Idles the main looper for one second so work posted by the click has run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Saves slots 0 and 2 from two devices; slot 1 stays empty. Index 2 is the new device. */
	static Device saveLobby(DeviceList list) {
		Activity a = editor(null);
		assign(a, 0, 0, 1);
		// Slot 0 takes device A channel 1, and slot 2 takes device B channel 3.
		assign(a, 2, 1, 3);
		done(a, "Lobby");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
		return list.deviceAtIndex(2);
	}

	static void assertSlot(VirtualDeviceElement e, int device, int channel, int layout) {
		assertEquals(device, e.mRefDeviceID);
		assertEquals(channel, e.mDeviceChannel);
		assertEquals(layout, e.mLayoutChannel);
	}

	@Test
	public void savesSlotsOfTwoDevicesAndEditsThem() {
		Device v = saveLobby(mList);
		int a = mList.deviceAtIndex(0).mDevid, b = mList.deviceAtIndex(1).mDevid;
		assertEquals(3, mList.count());
		assertTrue(v.mVirtualDevice);
		assertEquals("Lobby", v.mName);
		assertSlot(mList.virtualDeviceAtIndex(v.mDevid, 0), a, 1, 0);
		// An empty slot is stored with -1 for device and channel but keeps its layout position.
		assertSlot(mList.virtualDeviceAtIndex(v.mDevid, 1), -1, -1, 1);
		assertSlot(mList.virtualDeviceAtIndex(v.mDevid, 2), b, 3, 2);

		Activity edit = editor(2);
		View first = row(edit, 0);
		assertEquals("A", ((TextView) first.findViewById(R.id.virtual_device_info_item_title_device)).getText().toString());
		assertEquals("CH 2", ((TextView) first.findViewById(R.id.virtual_device_info_item_title_channel)).getText().toString());
		// Clicking a filled slot's button clears it instead of opening the dialogs.
		first.findViewById(R.id.view_virtual_device_info_item_add_or_remove).performClick();
		done(edit, "Hall");
		// The edit rewrites device 2 in place, so the count stays at three.
		assertEquals(3, mList.count());
		assertEquals("Hall", mList.deviceAtIndex(2).mName);
		assertSlot(mList.virtualDeviceAtIndex(v.mDevid, 0), -1, -1, 0);
		assertSlot(mList.virtualDeviceAtIndex(v.mDevid, 2), b, 3, 2);
		// An index past the last slot gives an element whose ID is -1.
		assertEquals(-1, mList.virtualDeviceAtIndex(v.mDevid, VirtualDeviceElement.MAX_VIRTUAL_ELEMENT).mVirtualDeviceElementID);
	}

	@Test
	public void refusesNoSlotAndNoName() {
		Activity a = editor(null);
		done(a, "Lobby");
		// With no slot filled this toast comes first; the name is checked only once a slot is set.
		assertEquals(a.getString(R.string.str_no_more_virtual_device_ch), ShadowToast.getTextOfLatestToast());
		assign(a, 0, 0, 0);
		done(a, "");
		assertEquals(a.getString(R.string.str_virtual_device_name_is_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Neither attempt stored anything, so only A and B remain.
		assertEquals(2, mList.count());
	}

	@Test
	public void liteListHasNoVirtualItemAndMarksVirtualRows() {
		saveLobby(mList);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertNull(menu.findItem(2));
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		View row = lv.getAdapter().getView(2, null, lv);
		// Virtual rows show the name followed by "(Virtual)".
		assertEquals("Lobby(Virtual)", ((TextView) row.findViewById(R.id.device_list_title)).getText().toString());
	}

	/** Whether cell of the 4x4 screen shows channel's picture of the DVR with serial. */
	static boolean holds(Bitmap b, int cell, String serial, int channel) {
		// The expected colour is the server's picture pixel at row 100, column 176 for that serial
		// and channel, with third argument 0.
		int want = DvrPictures.picture(serial, channel, 0)[100 * DvrPictures.WIDTH + 176];
		// x is the centre of column cell % 4, at (2c+1)/8 of the width. y is 9/80 of the height
		// into row cell / 4, each row spanning 20/80. For cell 2 this gives 5/8 of the width and
		// 9/80 of the height.
		int got = b.getPixel((cell % 4 * 2 + 1) * b.getWidth() / 8, (cell / 4 * 20 + 9) * b.getHeight() / 80);
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((want >> shift & 255) - (got >> shift & 255)) > 12)
				return false;
		return true;
	}

	@Test
	public void monitorShowsEachSlotFromItsOwnDevice() {
		saveLobby(mList);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		// The monitor is built from the intent the list started for row 2.
		mMonitor = Robolectric.buildActivity(DeviceMonitorActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		MonitorScreenView screen = (MonitorScreenView) mMonitor.get().findViewById(R.id.screenview);
		for (SurfaceHolder.Callback cb : shadowOf(screen).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(screen.getHolder());
		Wait.until(() -> {
			Bitmap b = screen.capture(new Date());
			return holds(b, 0, "Y0001", 1) && holds(b, 2, "Y0002", 3);
		});
		Bitmap b = screen.capture(new Date());
		// Slot 1 is empty, so it must show neither device's picture.
		assertFalse(holds(b, 1, "Y0001", 1) || holds(b, 1, "Y0002", 3));

		// Leaving stops the slot monitors first; every one of them is still terminated.
		DeviceMonitor[] monitors = ((DeviceMonitor[]) ReflectionHelpers.getField(mMonitor.get(), "mVirtualDeviceMonitorList")).clone();
		mMonitor.pause().stop().destroy();
		// Set to null so tearDown does not destroy the monitor a second time.
		mMonitor = null;
		for (DeviceMonitor m : monitors)
			assertEquals(0, (int) ReflectionHelpers.getField(m, "mHandle"));
	}
}
