/*
 * Saves devices through DeviceList, starts the device list activity and drives its long-press menu
 * by calling onContextItemSelected with a menu item whose menu info points at one row. The add
 * helper stores each record with an outdated host, so the start-up test can tell which records get
 * their address rewritten from a server that answers for an easy-connection id; the TcLink relay
 * property tells the app where that server is. Results written by other activities or background
 * work are polled with Wait.until, and tearDown stops any server and clears the property.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import dvr.DvrServer;
import tccore.TcLink;

/**
 * The device list's start-up refresh of easy-connection addresses and its long-press edit and
 * delete.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListEditTest {
	/**
	 * Opened over the same application context as the activity, so records saved here are what the
	 * activity loads and its writes can be read back here.
	 */
	private DeviceList mList;
	/**
	 * Only set by tests that need a server; it stays null otherwise, which tearDown checks before
	 * stopping it.
	 */
	private DvrServer mDvr;

	@Before
	public void setUp() {
		MobileCMSLib.gLiteVersion = MobileCMSLib.LITE_VERSION;
		MobileCMSLib.gAppName = "TouchCMS Lite";
		mList = new DeviceList(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		if (mDvr != null)
			mDvr.stop();
		// Clears the relay address so a later test does not try to reach a server that has
		// stopped.
		System.clearProperty(TcLink.RELAY);
	}

	// Type -1 stores a virtual device.
	private Device add(String name, int type, String unique) {
		Device d = new Device();
		d.mName = name;
		d.setHost("stale.invalid:1");
		d.mConnectionType = type;
		d.mEasyConnection = unique;
		// Any negative type marks the record virtual; types 0 and 2 used below give ordinary
		// records.
		d.mVirtualDevice = type < 0;
		mList.insertDevice(d);
		// Returns the record as read back from the store rather than d, so the caller sees values
		// the store assigned, such as the mDevid used by the delete test.
		return mList.deviceAtIndex(mList.count() - 1);
	}

	private DeviceListActivity longPress(int id, int position) {
		DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		// assertTrue checks that the activity reports the item as handled; the subclass supplies
		// the AdapterContextMenuInfo the activity reads to find the row, carrying only its
		// position.
		assertTrue(activity.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		}));
		return activity;
	}

	@Test
	public void startRefreshesEasyConnectionAddresses() throws Exception {
		// Type 0 with no id keeps its stored host; type 2 with id XY9 is refreshed, even though
		// the server is given the id in lower case.
		add("Fixed", 0, "");
		add("Easy", 2, "XY9");
		mDvr = new DvrServer("--unique-id", "xy9");
		// start() returns the port, so now is LO joined with it; it serves both as the relay
		// address and as the host the easy record should end up with.
		String now = DeviceInfoActivityTest.LO + ":" + mDvr.start();
		System.setProperty(TcLink.RELAY, now);
		Robolectric.buildActivity(DeviceListActivity.class).setup();
		// The refresh completes after setup returns, so the store is polled; row 0 is checked
		// afterwards to show it was left alone.
		Wait.until(() -> now.equals(mList.deviceAtIndex(1).mHost));
		assertEquals("stale.invalid:1", mList.deviceAtIndex(0).mHost);
	}

	@Test
	public void editUpdatesTheStoredDevice() throws Exception {
		add("Cam", 0, "");
		mDvr = new DvrServer("--serial", "Y66");
		mDvr.start();
		// Menu item 1 on row 0 must start DeviceInfoActivity; the form is then built from that
		// same intent.
		Intent edit = shadowOf(longPress(1, 0)).getNextStartedActivity();
		assertEquals(DeviceInfoActivity.class.getName(), edit.getComponent().getClassName());
		DeviceInfoActivity form = Robolectric.buildActivity(DeviceInfoActivity.class, edit).setup().get();
		// The form points at the server's port; the serial Y66 checked below can only have come
		// from the server, since the record was stored without one.
		DeviceInfoActivityTest.fill(form, "Door", mDvr.port, "1234");
		form.findViewById(R.id.done).performClick();
		// The form finishes only after saving, which happens off the test thread.
		Wait.until(form::isFinishing);
		assertEquals(1, mList.count());
		assertEquals("Door", mList.deviceAtIndex(0).mName);
		assertEquals("Y66", mList.deviceAtIndex(0).mSerial);
	}

	@Test
	public void deleteAfterConfirmRemovesTheDeviceAndItsElements() {
		add("Cam", 0, "");
		// The virtual record sits at position 1, the row long-pressed below with item 2; the same
		// element is inserted twice, so two elements reference the virtual device.
		Device virtual = add("Wall", -1, "");
		VirtualDeviceElement e = new VirtualDeviceElement();
		e.mRefVirtualDeviceID = virtual.mDevid;
		mList.insertVirtualDevice(e);
		mList.insertVirtualDevice(e);
		longPress(2, 1);
		// Item 2 opens a confirmation dialog; deletion happens only after its positive button is
		// clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> mList.count() == 1);
		assertEquals("Cam", mList.deviceAtIndex(0).mName);
		// Index 1 now holds nothing, and asking for the first element of the removed device yields
		// an element whose id is -1 rather than null.
		assertNull(mList.deviceAtIndex(1));
		assertEquals(-1, mList.virtualDeviceAtIndex(virtual.mDevid, 0).mVirtualDeviceElementID);
	}
}
