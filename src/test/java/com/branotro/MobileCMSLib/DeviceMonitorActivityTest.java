/*
 * Starts two servers, with 4 and 16 channels, saves a device for each, opens the monitor the way
 * the device list does by clicking row 0, and creates the screen's surface by hand through the
 * fake holder's callbacks so that drawing can start. Tests read pixels from
 * MonitorScreenView.capture and compare them with DvrPictures.picture colours through holds and
 * shows, polling with Wait.until because frames arrive asynchronously. Audio output is watched
 * through a ShadowAudioTrack listener made by loudest, and touches are synthesised as MotionEvents
 * followed by main-looper idling. The static DeviceMonitorActivity.gChannelMask is read after each
 * layout change; gPaused is static too and is reset in setUp.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import dvr.DvrPictures;
import dvr.DvrServer;

/**
 * The live monitor opened from the device list, with frames from the DVR stand-in drawn on its
 * screen: layouts, paging, double tap, capture, the device strip, and audio, OSD, full screen and
 * zoom in full layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceMonitorActivityTest {
	/**
	 * Four-channel server whose device is saved first, so it is row 0 and the device the monitor
	 * opens with.
	 */
	private final DvrServer mFour = new DvrServer("--serial", "Y4000", "--channels", "4");
	/**
	 * Sixteen-channel server, saved second and reached only through the device strip.
	 */
	private final DvrServer mSixteen = new DvrServer("--serial", "K1600", "--channels", "16");
	private ActivityController<DeviceMonitorActivity> mController;
	private DeviceMonitorActivity mMonitor;
	private MonitorScreenView mScreen;

	@Before
	public void setUp() throws Exception {
		MobileCMSLib.gAppName = "TouchCMS Lite";
		DeviceMonitorActivity.gPaused = false;
		DeviceList list = new DeviceList(RuntimeEnvironment.getApplication());
		// Each server is started before Devices.of reads its port; the device is named after its
		// serial so the two rows can be told apart.
		for (DvrServer dvr : new DvrServer[] { mFour, mSixteen }) {
			dvr.start();
			Device device = Devices.of(dvr);
			device.mName = dvr.serial;
			list.insertDevice(device);
		}
		// Registers the shutter sound resource with ShadowMediaPlayer, which cannot prepare a data
		// source it has no info for; MediaInfo(300, 0) gives a 300 ms duration and no preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.shutter),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		// Opened as the device list opens it, then its surface is created as Android would.
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView rows = (ListView) devices.findViewById(android.R.id.list);
		// Clicking position 0 makes the list start the monitor; the intent it started is replayed
		// into a new activity controller.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent intent = shadowOf(devices).getNextStartedActivity();
		mController = Robolectric.buildActivity(DeviceMonitorActivity.class, intent).setup();
		mMonitor = mController.get();
		mScreen = (MonitorScreenView) mMonitor.findViewById(R.id.screenview);
		// Robolectric creates no real surface, so surfaceCreated is called on every callback
		// registered with the fake holder to let the screen begin drawing.
		for (SurfaceHolder.Callback cb : shadowOf(mScreen).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(mScreen.getHolder());
	}

	@After
	public void tearDown() {
		mController.pause().stop().destroy();
		mFour.stop();
		mSixteen.stop();
	}

	/**
	 * Whether cell (of a grid of n by n) of the picture holds channel's colour of the device.
	 */
	private static boolean holds(Bitmap b, int n, int cell, String serial, int channel) {
		// The reference colour is the pixel of frame 0 of this channel's picture at row 100,
		// column 176.
		int want = DvrPictures.picture(serial, channel, 0)[100 * DvrPictures.WIDTH + 176];
		// Samples the horizontal centre of the cell, (col*2+1)/(2n) of the width, and 9/20 down
		// it, (row*20+9)/(20n) of the height; for n 2 and cell 3 (row 1, col 1) that is 3/4 of the
		// width and 29/40 of the height.
		int got = b.getPixel((cell % n * 2 + 1) * b.getWidth() / (2 * n), (cell / n * 20 + 9) * b.getHeight() / (20 * n));
		// Each of the three low 8-bit colour channels may differ by at most 12 to allow for
		// scaling and JPEG loss; the alpha byte is not compared.
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((want >> shift & 255) - (got >> shift & 255)) > 12)
				return false;
		return true;
	}

	/**
	 * channels[i] is expected in cell i, with cells counted row by row; a single fresh capture is
	 * checked on each call.
	 */
	private boolean shows(int n, String serial, int... channels) {
		Bitmap b = mScreen.capture(new Date());
		for (int i = 0; i < channels.length; i++)
			if (!holds(b, n, i, serial, channels[i]))
				return false;
		return true;
	}

	private void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// Each event is followed by 60 ms of main-looper time, so timers and work posted by the
		// gesture run before the next event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
	}

	@Test
	public void framesOfFourChannelsReachTheScreenAndCaptureSavesThem() throws Exception {
		// The four-channel device opens in a 2 by 2 grid with mask 0xF, one bit for each of
		// channels 0 to 3.
		assertEquals(MonitorScreenLayout.TwoByTwo, mScreen.getLayout());
		assertEquals(0xF, DeviceMonitorActivity.gChannelMask);
		Wait.until(() -> shows(2, "Y4000", 0, 1, 2, 3));

		mMonitor.findViewById(R.id.capture).performClick();
		// The capture button must start the share popup for a result with request code 101.
		ShadowActivity.IntentForResult share = shadowOf(mMonitor).getNextStartedActivityForResult();
		assertEquals(ShareCapturePopup.class.getName(), share.intent.getComponent().getClassName());
		assertEquals(101, share.requestCode);
		ShareCapturePopup popup = Robolectric.buildActivity(ShareCapturePopup.class, share.intent).setup().get();
		popup.findViewById(R.id.share_message).performClick();
		assertEquals("image/jpg", shadowOf(popup).getNextStartedActivity().getType());
		String path = share.intent.getStringExtra("ImagePath");
		File file = new File(path);
		assertEquals("DVR Capture", file.getParentFile().getName());
		// The name must be the app name, two underscores, a date of four digits and two two-digit
		// parts, two underscores, a time of three two-digit parts, then .jpg.
		assertTrue(file.getName(), file.getName().matches("TouchCMS Lite__\\d{4}(_\\d\\d){2}__\\d\\d(_\\d\\d){2}\\.jpg"));
		assertEquals("DVR Capture/" + file.getName(), ShadowToast.getTextOfLatestToast());
		byte[] b = Files.readAllBytes(file.toPath());
		Bitmap jpeg = BitmapFactory.decodeByteArray(b, 0, b.length);
		// The saved file is decoded and each cell checked, so it holds the grid as drawn and not a
		// blank image.
		for (int c = 0; c < 4; c++)
			assertTrue(holds(jpeg, 2, c, "Y4000", c));

		// In full layout the popup only pauses the monitor; its result brings the device audio back.
		AtomicInteger loudest = loudest();
		mMonitor.findViewById(R.id.fullsize).performClick();
		Wait.until(() -> loudest.get() > 7000);
		mMonitor.findViewById(R.id.capture).performClick();
		share = shadowOf(mMonitor).getNextStartedActivityForResult();
		// Stands in for the popup covering the monitor: pause, a 300 ms sleep so audio writes
		// stop, then a reset so only samples written after the result count.
		mController.pause();
		Thread.sleep(300);
		loudest.set(0);
		shadowOf(mMonitor).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
		mController.resume();
		// A full second of main-looper time lets work posted on resume run before the audio is
		// polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until(() -> loudest.get() > 7000);
	}

	/**
	 * The loudest sample written to any AudioTrack from now on.
	 */
	private static AtomicInteger loudest() {
		AtomicInteger loudest = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// Samples are 16-bit little endian: the low byte is masked to 0-255 and the high byte
			// keeps its sign through the short cast; bytes 0x40 then 0x1F give 0x1F40, which is
			// 8000.
			for (int i = 0; i + 1 < data.length; i += 2)
				loudest.accumulateAndGet(Math.abs((short) (data[i] & 255 | data[i + 1] << 8)), Math::max);
		});
		return loudest;
	}

	@Test
	public void layoutSwipeAndDoubleTapMoveTheChannelMask() {
		mMonitor.findViewById(R.id.fullsize).performClick();
		// Full layout shows one channel, and mask 1 selects channel 0.
		assertEquals(1, DeviceMonitorActivity.gChannelMask);
		Wait.until(() -> shows(1, "Y4000", 0));
		int w = mScreen.getWidth(), h = mScreen.getHeight();
		// A drag from near the left edge to near the right edge at mid height moves from channel 0
		// to channel 3, the last of the four, giving mask 1 << 3.
		touch(mScreen, MotionEvent.ACTION_DOWN, 5, h / 2);
		touch(mScreen, MotionEvent.ACTION_UP, w - 5, h / 2);
		assertEquals(1 << 3, DeviceMonitorActivity.gChannelMask);
		Wait.until(() -> shows(1, "Y4000", 3));

		mMonitor.findViewById(R.id.two_by_two).performClick();
		assertEquals(0xF, DeviceMonitorActivity.gChannelMask);
		// Two taps at the same point form a double tap; 3/4 of the width at mid height plus w/7 is
		// meant to land on the cell showing channel 3, as the assertions after it check.
		for (int i = 0; i < 2; i++) {
			touch(mScreen, MotionEvent.ACTION_DOWN, w * 3 / 4, h / 2 + w / 7);
			touch(mScreen, MotionEvent.ACTION_UP, w * 3 / 4, h / 2 + w / 7);
		}
		// Extra main-looper time so the layout switch started by the double tap has run before the
		// layout is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MonitorScreenLayout.Full, mScreen.getLayout());
		assertEquals(1 << 3, DeviceMonitorActivity.gChannelMask);
		Wait.until(() -> shows(1, "Y4000", 3));
	}

	/**
	 * The other device reported an empty serial. Switching comes right after the monitor opened,
	 * while the first device's talk probe still waits.
	 */
	@Test
	public void deviceStripSwitchesToTheOtherDevice() {
		// A separate DeviceList writes the empty serial to the store after the monitor has opened.
		DeviceList list = new DeviceList(RuntimeEnvironment.getApplication());
		Device other = list.deviceAtIndex(1);
		other.mSerial = "";
		list.updateDevice(other);
		View strip = mMonitor.findViewById(R.id.thumbnails);
		// A tap at x 100 near the top of the strip picks the other device; the up event must
		// return within 1.5 s, so the switch cannot wait on the first device's pending probe.
		touch(strip, MotionEvent.ACTION_DOWN, 100, 5);
		long start = System.currentTimeMillis();
		touch(strip, MotionEvent.ACTION_UP, 100, 5);
		assertTrue(System.currentTimeMillis() - start < 1500);
		// The sixteen-channel device opens in a 4 by 4 grid with all 16 mask bits set.
		assertEquals(MonitorScreenLayout.FourByFour, mScreen.getLayout());
		assertEquals(0xFFFF, DeviceMonitorActivity.gChannelMask);
		Wait.until(() -> shows(4, "K1600", 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15));
		mMonitor.findViewById(R.id.two_by_two).performClick();
		assertEquals(0xF, DeviceMonitorActivity.gChannelMask);
		Wait.until(() -> shows(2, "K1600", 0, 1, 2, 3));
	}

	/**
	 * Whether the top sixth of the capture holds white (OSD text; the pictures have none there).
	 */
	private boolean whiteOnTop() {
		Bitmap b = mScreen.capture(new Date());
		for (int y = 0; y < b.getHeight() / 6; y++)
			for (int x = 0; x < b.getWidth(); x++)
				if ((b.getPixel(x, y) & 0xF0F0F0) == 0xF0F0F0)
					return true;
		return false;
	}

	/**
	 * One touch event with a finger at each x, at mid height of the screen.
	 */
	private void fingers(int action, int... xs) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the index, so pointer 1 is the finger at the second x.
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xs[i];
			pc[i].y = mScreen.getHeight() / 2;
		}
		long now = SystemClock.uptimeMillis();
		mScreen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, pp, pc, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void fullLayoutPlaysAudioAndTakesOsdFullScreenAndPinch() {
		AtomicInteger loudest = loudest();
		Wait.until(() -> shows(2, "Y4000", 0, 1, 2, 3));
		// No audio is written while the grid layout is shown.
		assertEquals(0, loudest.get());
		mMonitor.findViewById(R.id.fullsize).performClick();
		// The stand-in's tone has amplitude 8000.
		Wait.until(() -> loudest.get() > 7000);

		Wait.until(() -> shows(1, "Y4000", 0) && whiteOnTop());
		mMonitor.findViewById(R.id.osd).performClick();
		// The OSD button clears the flag, and the next capture has no white left in its top sixth.
		assertFalse(mScreen.osd());
		assertFalse(whiteOnTop());

		mMonitor.findViewById(R.id.fullscreen).performClick();
		// Idle so the visibility changes posted by the full-screen click have run.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.layouttool, R.id.actionbar, R.id.horizontalScrollView1 })
			assertEquals(View.GONE, mMonitor.findViewById(id).getVisibility());

		// c is the centre and d one percent of the width; the fingers start 56 percent of the
		// width apart, spread to 68 percent, which must not zoom, then to 94 percent, which must.
		int c = mScreen.getWidth() / 2, d = mScreen.getWidth() / 100;
		fingers(MotionEvent.ACTION_DOWN, c - 28 * d);
		// Pointer index 1 shifted into the index bits of ACTION_POINTER_DOWN adds the second
		// finger.
		fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c - 28 * d, c + 28 * d);
		fingers(MotionEvent.ACTION_MOVE, c - 34 * d, c + 34 * d);
		assertFalse(mMonitor.isScaled());
		fingers(MotionEvent.ACTION_MOVE, c - 47 * d, c + 47 * d);
		assertTrue(mMonitor.isScaled());
	}
}
