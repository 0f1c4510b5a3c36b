/*
 * Opens DeviceMonitorActivity on a saved device with fgPB set, creates its surface by hand, clicks
 * search, checks the calendar intent, and delivers a result carrying PICKED while the monitor is
 * paused and stopped, as if the calendar had covered it. Progress is watched through the static
 * DeviceMonitorActivity.gBeginTime, the time of the newest frame, which nextFrame polls for a
 * change. setUp resets that field and the other playback statics because they outlive each
 * activity. Speed is read from the speed label after each button click.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dvr.DvrServer;

/**
 * The monitor's playback: the search button opens the calendar, a time it returns plays back, and
 * the playback control's buttons steer it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControlTest {
	/**
	 * 3 Dec 2026 23:02 on the device's clock.
	 */
	private static final int PICKED = 1796338920;
	private final DvrServer mDvr = new DvrServer("--serial", "Y1234", "--channels", "4");
	private ActivityController<DeviceMonitorActivity> mController;
	private DeviceMonitorActivity mMonitor;

	@Before
	public void setUp() throws Exception {
		// Static playback state left over from an earlier test, reset so each test starts at time
		// 0 and speed 1 on the initial channel.
		DeviceMonitorActivity.gBeginTime = 0;
		DeviceMonitorActivity.gSpeed = 1;
		DeviceMonitorActivity.gTargetChannel = DeviceMonitorActivity.INITIAL_CHANNEL;
		DeviceMonitorActivity.gPaused = false;
		mDvr.start();
		Device device = Devices.of(mDvr);
		device.mPrivilege.fgPB = true;
		new DeviceList(RuntimeEnvironment.getApplication()).insertDevice(device);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceMonitorActivity.class);
		intent.putExtra("DeviceIndex", 0);
		mController = Robolectric.buildActivity(DeviceMonitorActivity.class, intent).setup();
		mMonitor = mController.get();
		MonitorScreenView screen = (MonitorScreenView) mMonitor.findViewById(R.id.screenview);
		for (SurfaceHolder.Callback cb : shadowOf(screen).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(screen.getHolder());

		// The search button opens the calendar; the time it hands back is played back.
		mMonitor.findViewById(R.id.search).performClick();
		Intent search = shadowOf(mMonitor).getNextStartedActivityForResult().intent;
		assertEquals(SearchCalendarActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(0, search.getIntExtra("DeviceIndex", -1));
		// TargetDate is in seconds and must be within a minute of now, so the calendar opens on
		// the current time.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - search.getIntExtra("TargetDate", 0)) < 60);
		// The lifecycle is stepped around receiveResult so the result arrives while the monitor is
		// stopped and is acted on at restart and resume.
		mController.pause().stop();
		shadowOf(mMonitor).receiveResult(search, Activity.RESULT_FIRST_USER, new Intent().putExtra("TargetDate", PICKED));
		mController.restart().resume();
	}

	@After
	public void tearDown() {
		mController.pause().stop().destroy();
		mDvr.stop();
	}

	private void click(int id) {
		mMonitor.findViewById(id).performClick();
	}

	/**
	 * Waits for a frame later than the last one, and returns its time.
	 */
	private static int nextFrame() {
		int last = DeviceMonitorActivity.gBeginTime;
		Wait.until(() -> DeviceMonitorActivity.gBeginTime != last);
		return DeviceMonitorActivity.gBeginTime;
	}

	@Test
	public void pickedTimePlaysBackForwardCyclesTheSpeedAndRewindGoesBack() {
		assertEquals("Playback", mMonitor.getTitle().toString());
		assertEquals(View.VISIBLE, mMonitor.findViewById(R.id.playbackcontrol).getVisibility());
		Wait.until(() -> DeviceMonitorActivity.gBeginTime >= PICKED);
		// The first frame at or after PICKED must also be less than 10 seconds past it.
		assertTrue(nextFrame() < PICKED + 10);
		// Each forward click moves the speed through x2, x4 and x8, then back to x1, and at each
		// speed frame times must not go backwards.
		for (String speed : new String[] { "x2", "x4", "x8", "x1" }) {
			click(R.id.forward);
			assertEquals(speed, ((TextView) mMonitor.findViewById(R.id.speed)).getText().toString());
			int t = DeviceMonitorActivity.gBeginTime;
			assertTrue(nextFrame() >= t);
		}
		// Rewind shows x-1, and frame times then decrease.
		click(R.id.rewind);
		assertEquals("x-1", ((TextView) mMonitor.findViewById(R.id.speed)).getText().toString());
		int t = DeviceMonitorActivity.gBeginTime;
		Wait.until(() -> DeviceMonitorActivity.gBeginTime < t);
	}

	@Test
	public void pauseStopsTheFramesStepsGoOneFrameAndCloseReturnsToLive() throws Exception {
		click(R.id.fullsize);
		nextFrame();
		click(R.id.pause);
		int paused = DeviceMonitorActivity.gBeginTime;
		// A 1.5 s sleep shows that no new frame time arrives while paused.
		Thread.sleep(1500);
		Wait.until(() -> true);
		assertEquals(paused, DeviceMonitorActivity.gBeginTime);
		assertEquals(View.VISIBLE, mMonitor.findViewById(R.id.forwardstep).getVisibility());

		// Six step clicks must move past the paused time, but by no more than 2 seconds.
		for (int i = 0; i < 6; i++)
			click(R.id.forwardstep);
		Wait.until(() -> DeviceMonitorActivity.gBeginTime > paused);
		int stepped = DeviceMonitorActivity.gBeginTime;
		assertTrue(stepped <= paused + 2);
		Thread.sleep(1500);
		Wait.until(() -> true);
		assertEquals(stepped, DeviceMonitorActivity.gBeginTime);

		// Close ends playback: the title goes back to Live and the playback control is hidden.
		click(R.id.close);
		assertEquals("Live", mMonitor.getTitle().toString());
		assertEquals(View.GONE, mMonitor.findViewById(R.id.playbackcontrol).getVisibility());
	}
}
