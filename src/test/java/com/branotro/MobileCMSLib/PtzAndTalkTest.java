/*
 * Runs DeviceMonitorActivity against a DvrServer, reads what the server received through
 * DvrControl, and checks the PTZ commands a pad press sends and the audio sent while talk is held.
 * Each test must call open first. open starts the server, stores it as device 0 with PTZ allowed,
 * creates the monitor and its surface, and waits for the talk probe thread. setUp resets the
 * monitor's static globals, and tearDown destroys the monitor before stopping the server.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import dvr.DvrControl;
import dvr.DvrServer;

/**
 * The monitor's PTZ pad and talk button against the DVR stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PtzAndTalkTest {
	private DvrServer mDvr;
	private ActivityController<DeviceMonitorActivity> mController;
	private DeviceMonitorActivity mMonitor;

	@Before
	public void setUp() {
		MobileCMSLib.gAppName = "TouchCMS Lite";
		// These statics outlive a test, so each test starts with no begin time, speed 1, the
		// initial channel and playback not paused.
		DeviceMonitorActivity.gBeginTime = 0;
		DeviceMonitorActivity.gSpeed = 1;
		DeviceMonitorActivity.gTargetChannel = DeviceMonitorActivity.INITIAL_CHANNEL;
		DeviceMonitorActivity.gPaused = false;
		// The PTZ debounce of an earlier test runs out by itself.
		Wait.until(() -> DeviceMonitorActivity.counter == 0);
	}

	@After
	public void tearDown() {
		mController.pause().stop().destroy();
		mDvr.stop();
		// ShadowAudioRecord keeps its source statically, so it is cleared for later tests.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Opens the monitor on the only device, a DVR with these arguments, once its talk probe is done.
	 */
	private void open(String... args) throws Exception {
		mDvr = new DvrServer(args);
		mDvr.start();
		Device d = Devices.of(mDvr);
		d.mPrivilege.fgPTZ = true;
		new DeviceList(RuntimeEnvironment.getApplication()).insertDevice(d);
		mController = Robolectric.buildActivity(DeviceMonitorActivity.class,
				new Intent().putExtra("DeviceIndex", 0)).setup();
		mMonitor = mController.get();
		MonitorScreenView screen = (MonitorScreenView) mMonitor.findViewById(R.id.screenview);
		// Each callback the view registered on its fake holder is told by hand that the surface
		// exists.
		for (SurfaceHolder.Callback cb : shadowOf(screen).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(screen.getHolder());
		Thread probe = ReflectionHelpers.getField(mMonitor, "mTwoWayAudioCheck");
		// Waits up to 10 s for the talk probe thread, then idles the main looper so whatever the
		// thread posted has run.
		probe.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int id, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		mMonitor.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// Advances the main looper's clock by 150 ms, so messages delayed within that window run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	/**
	 * Full layout on the last channel, PTZ pad on, then one press of pad ended by release.
	 */
	private List<String> pressPad(int pad, int release) {
		mMonitor.findViewById(R.id.fullsize).performClick();
		View screen = mMonitor.findViewById(R.id.screenview);
		touch(R.id.screenview, MotionEvent.ACTION_DOWN, 5, screen.getHeight() / 2);
		// Drags from the left edge to the right edge at mid height. The expected commands then
		// name channel 3 of 4 and channel 15 of 16.
		touch(R.id.screenview, MotionEvent.ACTION_UP, screen.getWidth() - 5, screen.getHeight() / 2);
		mMonitor.findViewById(R.id.ptz).performClick();
		assertEquals(View.VISIBLE, mMonitor.findViewById(R.id.ptzcontrol).getVisibility());
		touch(pad, MotionEvent.ACTION_DOWN, 5, 5);
		List<String> ptz = DvrControl.of(mDvr).ptz;
		Wait.until(() -> ptz.size() == 1);
		touch(pad, release, 5, 5);
		// The press sends the move, and the release brings the count to three: the move and two
		// stops.
		Wait.until(() -> ptz.size() == 3);
		return ptz;
	}

	@Test
	public void ptzPadAndTalkOnATwoWayDevice() throws Exception {
		open("--serial", "Y4000", "--channels", "4", "--support", "twoway");
		// A Y4000 serial with four channels gets speed 5 on channel 3.
		assertEquals(Arrays.asList("3 Left 5", "3 LeftStop 0", "3 LeftStop 0"), pressPad(R.id.left, MotionEvent.ACTION_UP));

		View talk = mMonitor.findViewById(R.id.btn_2wayaudio);
		assertEquals(View.VISIBLE, talk.getVisibility());
		short[] voice = { 1, -2, 300, -4000, 32767 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private boolean mSpoken;

			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				// After the single read of the samples, each call sleeps 20 ms and returns
				// nothing, so the recording loop keeps running without new data.
				if (mSpoken) {
					SystemClock.sleep(20);
					return 0;
				}
				mSpoken = true;
				System.arraycopy(voice, 0, buf, offset, voice.length);
				return voice.length;
			}
		});
		DvrControl dvr = DvrControl.of(mDvr);
		touch(R.id.btn_2wayaudio, MotionEvent.ACTION_DOWN, 5, 5);
		// Waits until the server holds five samples, then compares them exactly, including the
		// short maximum 32767.
		Wait.until(() -> dvr.talk().length == voice.length);
		assertArrayEquals(voice, dvr.talk());
		touch(R.id.btn_2wayaudio, MotionEvent.ACTION_UP, 5, 5);
		Wait.until(() -> !dvr.talking);
		// A press whose gesture is taken over ends the talk as a release does.
		touch(R.id.btn_2wayaudio, MotionEvent.ACTION_DOWN, 5, 5);
		Wait.until(() -> dvr.talking);
		touch(R.id.btn_2wayaudio, MotionEvent.ACTION_CANCEL, 5, 5);
		Wait.until(() -> !dvr.talking);
	}

	@Test
	public void otherSerialsGetSpeedThreeAndNoTalkWithoutTwoWay() throws Exception {
		open("--serial", "K1600", "--channels", "16");
		// A K1600 with 16 channels gets speed 3 on channel 15, and a release by ACTION_CANCEL
		// still sends both stops.
		assertEquals(Arrays.asList("15 Right 3", "15 RightStop 0", "15 RightStop 0"), pressPad(R.id.right, MotionEvent.ACTION_CANCEL));
		// Without "--support twoway" the talk button is gone.
		assertEquals(View.GONE, mMonitor.findViewById(R.id.btn_2wayaudio).getVisibility());
	}
}
