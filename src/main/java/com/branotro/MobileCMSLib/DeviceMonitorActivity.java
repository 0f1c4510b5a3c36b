/*
 * Shows live or recorded video from one device, or from a virtual device built from channels of
 * other devices, as a 1x1, 2x2, 3x3 or 4x4 channel grid, with zoom, pan, PTZ, playback control,
 * snapshot capture and two-way audio. onCreate wires the views, a main DeviceMonitor and one extra
 * monitor per virtual slot to this activity. onStart then runs resetMonitorMode,
 * resetMonitorChannel, restartDeviceMonitor and restartAudioStreamer, in that order. Decoded
 * frames come back through monitorPictureDone, which remaps virtual channels, paces playback and
 * draws them. The public static g-fields carry layout, channel mask, target channel, pause, speed
 * and playback time between calls and between instances, and each restart builds its channel
 * request from gChannelMask.
 */
package com.branotro.MobileCMSLib;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.branotro.MobileCMSLib.DeviceMonitor.MonitorMode;
import com.branotro.MobileCMSLib.PlaybackControlView.PlaybackAction;
import com.branotro.MobileCMSLib.PtzControlView.PtzAction;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceMonitorActivity extends Activity implements
		DeviceMonitor.Callback, MonitorLayoutToolBar.OnLayoutChangeListener,
		MonitorActionBar.OnActionListener,
		MonitorScreenView.OnEventListener, PtzControlView.OnActionListener,
		PlaybackControlView.OnActionListener,
		DeviceThumbnailListView.OnSelectChangeListener,
		ShareCapturePopup.OnShareCapturePopupActionListener,
		Device2WayAudio.Callback,
		MonitorScreenView.OnMonitorScreenScaleListener {
	/**
	 * Value of gTargetChannel meaning no channel has been chosen yet; resetMonitorChannel then
	 * picks a default layout, and changeScreenPage clamps it to 0.
	 */
	public static final int INITIAL_CHANNEL = -1;
	/**
	 * Used only as Message.what for the device-info query, so sharing 101 with ShareCaptureCode,
	 * which is a request code, causes no clash.
	 */
	private static final int QueryResult = 101;
	private static final int SearchCalendarCode = 100;
	private static final int ShareCaptureCode = 101;

	private Intent mIntent = null;
	private UserSettings mSettings = null;
	private Device mDevice = null;
	private DeviceList mDeviceList = null;

	private DeviceMonitor mDeviceMonitor = null;
	private MonitorScreenView mScreenView = null;
	private PtzControlView mPtzControl = null;
	private PlaybackControlView mPlaybackControl = null;
	private MonitorLayoutToolBar mLayoutTool = null;
	private MonitorActionBar mActionBar = null;
	private AudioStreamer mAudioStreamer = null;
	private boolean mLiveMode = true;
	private DeviceThumbnailListView mThumbnailsView = null;
	private DeviceClient mDeviceClient = null;
	private TwoWayAudioCheck mTwoWayAudioCheck = null;
	private TwoWayAudio mTwoWayAudio = null;
	private Device2WayAudio m2WayAudio = null;
	private FrameLayout mScaleLayout = null;

	private AlertDialog mTryToAccessAlert = null;
	private long m_PBStartTime = 0;

	/**
	 * The three arrays are parallel: slot i of the element, device and monitor arrays all describe
	 * the same virtual element.
	 */
	private VirtualDeviceElement mVirtualDeviceElementList[] = new VirtualDeviceElement[VirtualDeviceElement.MAX_VIRTUAL_ELEMENT];
	private Device mVirtualDeviceList[] = new Device[VirtualDeviceElement.MAX_VIRTUAL_ELEMENT];
	private DeviceMonitor mVirtualDeviceMonitorList[] = new DeviceMonitor[VirtualDeviceElement.MAX_VIRTUAL_ELEMENT];

	/**
	 * Zoom level kept between SCALE_FACTOR_MIN and SCALE_FACTOR_MAX; mScaleCenterX and
	 * mScaleCenterY are the zoom centre in source-frame pixels and are copied into every frame
	 * before drawing.
	 */
	private float mScaleFactor = 1.0f;
	private int mScaleCenterX = 0;
	private int mScaleCenterY = 0;

	/**
	 * Last applied layout, kept static so a new instance can restore it when gTargetChannel is
	 * already set.
	 */
	public static MonitorScreenLayout gCurrentLayout = MonitorScreenLayout.FourByFour;
	/**
	 * Bit n requests channel n from the device; restartDeviceMonitor passes it to
	 * DeviceMonitor.start and uses it to filter virtual elements.
	 */
	public static int gChannelMask = 0xFFFF;
	public static boolean gPaused = false;
	public static int gBeginTime = 0;
	public static int gSpeed = 1;
	/**
	 * First channel of the current page, or the single channel shown in the full layout.
	 */
	public static int gTargetChannel = INITIAL_CHANNEL;
	public static boolean gIs24Time = false;
	/**
	 * Delay in milliseconds before a PTZ start or stop command is sent from the UI thread.
	 */
	int nPostDelayed = 100;

	/**
	 * Debounce tick counter shared by every instance: 0 means idle, and a non-zero value blocks
	 * new PTZ starts until the timer task resets it.
	 */
	static int counter = 0;
	static TimerTask taskPTZ;
	static Timer timerPTZ;
	/**
	 * True between an accepted PTZ start and the next stop; lets the first stop pass even while
	 * the debounce timer is counting.
	 */
	static boolean m_bPTZStart = false;
	/**
	 * Period of the debounce timer in milliseconds; onCreate lowers it to 50 before any
	 * scheduling.
	 */
	static int m_nDelayMs = 300;

	/**
	 * Pan distance for one move step at zoom 1; it is divided by the zoom level, so panning gets
	 * finer as the view is zoomed in.
	 */
	private static float SCALE_OFFSET_FACTOR = 50.0f;

	private static float SCALE_FACTOR = 0.1f;
	private static float SCALE_FACTOR_MAX = 10.0f;
	private static float SCALE_FACTOR_MIN = 1.0f;
	
	/**
	 * Read once from UserSettings in onCreate; gates device audio and the audio flag given to the
	 * monitors.
	 */
	private boolean mIsAudioOutputOn;

	private boolean mLockScreen = false;
	/**
	 * Set by the single-step playback actions so that exactly one frame is drawn while paused,
	 * after which the monitor is paused again.
	 */
	private boolean mWaitOneStep = false;

	/**
	 * Indexed by channel number (0 to 31): pts and wall-clock time of the last playback frame
	 * drawn on that channel, used to pace the next one.
	 */
	private long[] mLastPts;
	private Date[] mLastPtsTime;
	/**
	 * Start of playback, built from gBeginTime seconds in onCreate or from the calendar result.
	 */
	private Date mTargetDate;
	
	private int ____________Basic_Function_____________________;
	private int ____________Scale_Function_____________________;
	private int ____________2WayAudio_Function_____________________;

	/**
	 * Leaving the zoom before changing pages: setting the minimum and then scaling down clamps at
	 * the minimum and repaints, and page 1 advances by one page of the new layout only if the
	 * screen already shows it.
	 */
	@Override
	public void onMonitorLayoutChange(MonitorScreenLayout layout) {
		mScaleFactor = SCALE_FACTOR_MIN;
		onMonitorScreenScale(false);
		changeScreenPage(1);
	}

	/**
	 * Buttons of the action bar; PTZ can only be toggled while one channel fills the screen.
	 */
	@Override
	public void onMonitorActionDispatch(
			MonitorActionBar.MonitorAction action) {
		switch (action) {
		case Ptz: {
			if (mScreenView.getLayout() == MonitorScreenLayout.Full) {
				toggleScreenPtz();
			}
			break;
		}
		case Control: {
			presentDeviceControlActivity();
			break;
		}
		case Capture: {
			captureScreen();
			break;
		}
		case Search: {
			presentSearchCalendarActivity();
			break;
		}
		case Osd: {
			toggleScreenOsd();
			break;
		}
		case FullScreen: {
			switchToFullScreen(true);
			break;
		}
		case TwowayAudio_Start: {
			twoWayAudio(true);
			break;
		}
		case TwowayAudio_Stop: {
			twoWayAudio(false);
			break;
		}
		}
	}

	@Override
	public void onMonitorFullScreen(boolean fs) {

	}

	/**
	 * Gesture 1 is ignored; gesture 2 toggles between one channel full-screen and the layout that
	 * was shown before.
	 */
	@Override
	public void onMonitorScreenGestureTap(int gesture, int tappedChannel) {
		switch (gesture) {
		case 1: {
			break;
		}
		case 2: {
			// Toggle between the tapped channel in full layout and the previous layout
			if (mDevice.mSerial.startsWith("RS")) {
				Log.d("32ch", "[onMonitorScreenGestureTap] : "
						+ String.format("tappedChannel [%d] ", tappedChannel));
				gTargetChannel = tappedChannel;
				gChannelMask = 1 << gTargetChannel;

			} else {
				Log.d("32ch", "[onMonitorScreenGestureTap] : "
						+ String.format("tappedChannel [%d] ", tappedChannel));
				gTargetChannel = tappedChannel;
				gChannelMask = 1 << gTargetChannel;
			}
			// Entering full layout remembers the grid layout in mLastLayout so the next double tap
			// can return to it.
			if (mLayoutTool.getLayout() != MonitorScreenLayout.Full) {
				mLastLayout = mLayoutTool.getLayout();
				mScreenView.setBaseChannel(gTargetChannel);
				mScreenView.setLayout(MonitorScreenLayout.Full);
				mLayoutTool.setLayout(MonitorScreenLayout.Full);
			} else {
				mLayoutTool.setLayout(mLastLayout);
			}
			gCurrentLayout = mLayoutTool.getLayout();
			// Page 0 re-bases on gTargetChannel without moving, rebuilds gChannelMask for the new
			// layout and restarts streaming.
			changeScreenPage(0);
			break;
		}
		}
	}

	/**
	 * Grid layout shown before a double tap switched to one channel; read by the next double tap
	 * from full layout.
	 */
	private MonitorScreenLayout mLastLayout;

	@Override
	public void onMonitorScreenGestureSwipe(boolean left) {
		// Swipes are ignored while PTZ mode is on, so a drag used for camera movement does not
		// also change the page.
		if (mScreenView.ptz())
			return;
		changeScreenPage(left ? -1 : 1);
	}

	@Override
	public void onShareCapturePopupActionClose() {
	}

	/**
	 * Created with the activity, so its messages are handled on the main thread, where it is safe
	 * to touch views and finish the activity.
	 */
	Handler mQueryDeviceInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == QueryResult) {
				DeviceInfo info = (DeviceInfo) msg.obj;
				// A non-zero result from queryInfo leaves the device and the activity untouched;
				// each status-code branch is empty.
				if (msg.arg1 != 0) {
					if (mDeviceClient.getStatusCode() == 401) {

					} else if (mDeviceClient.getStatusCode() == 403) {

					} else if (mDeviceClient.getStatusCode() == 503) {

					} else {
					}
					return;
				}

				// Copies channel count, serial, model, privilege and support flags from the query
				// result into the stored device.
				mDevice.mChannelCount = info.mChannelCount;
				mDevice.mSerial = info.mSerial;
				mDevice.mModel = info.mModel;
				mDevice.mPrivilege.fgMenu = info.fgPrivilegeMenu;
				mDevice.mPrivilege.fgPB = info.fgPrivilegePB;
				mDevice.mPrivilege.fgBackup = info.fgPrivilegeBackup;
				mDevice.mPrivilege.fgPTZ = info.fgPrivilegePTZ;
				mDevice.mPrivilege.fgRecordStop = info.fgPrivilegeRecordStop;
				mDevice.mPrivilege.fgAlarmStop = info.fgPrivilegeAlarmStop;
				mDevice.mPrivilege.fgScheduleStop = info.fgPrivilegeScheduleStop;
				mDevice.mPrivilege.fgSystem = info.fgPrivilegeSystem;
				mDevice.mPrivilege.fgPushNoti = info.fgPrivilegePushNoti;
				mDevice.mSupport.fgPeerSDK = info.fgDeviceSupportPeerSDK;
				mDevice.mSupport.fgPushNoti = info.fgDeviceSupportPushNoti;
				// Level 1 marks the device info as loaded, so onCreate will not query it again for
				// this device.
				mDevice.mLevelOfDeviceInformation = 1;
				// A negative id means the device is not yet stored, so it is inserted; otherwise
				// the stored entry is updated.
				if (mDevice.mDevid < 0)
					mDeviceList.insertDevice(mDevice);
				else
					mDeviceList.updateDevice(mDevice);
				mLayoutTool.setDevice(mDevice);
				mActionBar.setDevice(mDevice);

				// The activity ends right after a successful query and reports RESULT_FIRST_USER
				// to its caller.
				setResult(RESULT_FIRST_USER);
				finish();
			}
		}
	};

	/**
	 * Runs the blocking queryInfo call off the UI thread and hands the result to
	 * mQueryDeviceInfoHandler.
	 */
	class QueryDeviceInfoThread extends Thread {
		public void run() {
			DeviceInfo info = new DeviceInfo();
			Message msg = new Message();
			mDeviceClient.setDevice(mDevice);
			int result = mDeviceClient.queryInfo(info);
			// For the "FRONTEND-HTTP" model no message is sent, so the device is not updated and
			// the activity stays open.
			if (info.mModel.equalsIgnoreCase("FRONTEND-HTTP"))
				return;
			msg.what = QueryResult;
			msg.arg1 = result;
			msg.obj = info;
			mQueryDeviceInfoHandler.sendMessage(msg);
		}
	}

	/**
	 * Only builds objects and wires listeners; streaming does not begin until onStart.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_monitor_activity);
		Log.e("DORDATIX", "Device Monitor Start");

		mIntent = getIntent();
		// Extras "LiveMode", "DeviceIndex" and "ScreenLayout" are read from this intent and
		// written back to it later, so it holds the current state.
		mLiveMode = mIntent.getBooleanExtra("LiveMode", true);
		mSettings = new UserSettings(DeviceMonitorActivity.this);
		mIsAudioOutputOn = mSettings.isAudioOutputOn();
		m2WayAudio = new Device2WayAudio();
		m2WayAudio.setCallback(this);
		// The two-way audio object must exist before setDevice, which only starts the support
		// check when m2WayAudio is not null.
		m2WayAudio.initailize();

		mDeviceList = new DeviceList(DeviceMonitorActivity.this);
		int deviceIndex = mIntent.getIntExtra("DeviceIndex", 0);
		mDevice = mDeviceList.deviceAtIndex(deviceIndex);

		mDeviceMonitor = new DeviceMonitor();
		mDeviceMonitor.setCallback(this);
		mDeviceMonitor.initialize();

		// gBeginTime is in seconds, so it is multiplied by 1000 for Date; for example 1000 becomes
		// 1,000,000 ms.
		int beginTime = DeviceMonitorActivity.gBeginTime;
		mTargetDate = new Date(beginTime * 1000L);
		mDeviceMonitor.mSpeed = DeviceMonitorActivity.gSpeed;

		mScreenView = (MonitorScreenView) findViewById(R.id.screenview);
		mScreenView.setOnEventListener(DeviceMonitorActivity.this);

		mPtzControl = (PtzControlView) findViewById(R.id.ptzcontrol);
		mPtzControl.setOnActionListener(DeviceMonitorActivity.this);
		mScreenView.setPtzControl(mPtzControl);

		mPlaybackControl = (PlaybackControlView) findViewById(R.id.playbackcontrol);
		mPlaybackControl.setOnActionListener(DeviceMonitorActivity.this);
		mScreenView.setPlaybackControl(mPlaybackControl);


		mLayoutTool = (MonitorLayoutToolBar) findViewById(R.id.layouttool);
		mLayoutTool.setDevice(mDevice);
		mLayoutTool.setOnLayoutChangeListner(DeviceMonitorActivity.this);

		mActionBar = (MonitorActionBar) findViewById(R.id.actionbar);
		mActionBar.setOnActionListner(DeviceMonitorActivity.this);
		mActionBar.setDevice(mDevice);


		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		mThumbnailsView = (DeviceThumbnailListView) findViewById(R.id.thumbnails);
		if (mThumbnailsView != null) {
			mThumbnailsView.setOnSelectChangeListner(DeviceMonitorActivity.this);
			reloadThumbnailList();
		}

		mAudioStreamer = new AudioStreamer();
		mLastPts = new long[32];
		mLastPtsTime = new Date[32];

		// Read once here; the static flag lets other classes format times in 12- or 24-hour style.
		gIs24Time = DateFormat.is24HourFormat(this.getApplicationContext());
		// Must be found before switchToFullScreen is called below, since that method changes its
		// visibility.
		mDeviceListScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);


		// Device info is queried only for virtual devices whose info is not yet loaded; a
		// successful query finishes the activity.
		if (mDevice.mVirtualDevice && mDevice.mLevelOfDeviceInformation < 1) {
			mDeviceClient = new DeviceClient();
			mDeviceClient.initialize();
			new QueryDeviceInfoThread().start();
		}

		// Fills the virtual slots and starts the two-way audio support check for a plain device.
		setDevice(mDevice);

		mScaleLayout = (FrameLayout) findViewById(R.id.screen_zoom_layout);
		if ((mScaleLayout != null) && (mScreenView != null)) {
			mScreenView.setOnMonitorScreenScaleListener(this);
		}

		// Creates one monitor per virtual slot even for a plain device, so the loops elsewhere can
		// index every slot.
		initVirtualDevice();
		// Shown by resetMonitorChannel and hidden by monitorConnected when any monitor connects.
		mTryToAccessAlert = new AlertDialog.Builder(this).setMessage(
				getString(R.string.str_try_to_access)).create();
		String str = "DeviceMonitorActivity Created";

		Log.e("DORDATIX", str);
		Log.d("check connect", str);
		FrameLayout screen_frame = (FrameLayout) findViewById(R.id.screen_frame);
		if (screen_frame != null) {
			// Any touch on the frame leaves full screen; returning false lets the event reach the
			// views below.
			screen_frame.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switchToFullScreen(false);
					return false;
				}
			});
		}

		// Landscape starts in full screen at once.
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			switchToFullScreen(true);

		// The PTZ debounce period. taskPTZ is created here but only scheduled by onPtzActionStart,
		// which cancels it first. One timer thread serves every instance.
		m_nDelayMs = 50;
		// A placeholder task, so onPtzActionStart can call cancel on it before the first real
		// schedule.
		taskPTZ = timerTaskMaker();
		if (timerPTZ == null)
			timerPTZ = new Timer();

	}

	// Task that releases the PTZ start block after 20 ticks
	public TimerTask timerTaskMaker() {
		// A new task is needed each time because a cancelled TimerTask cannot be scheduled again.
		return new TimerTask() {
			@Override
			public void run() {
				counter++;

				// Example: onPtzActionStart sets counter to 1 and schedules at a 50 ms period; run
				// n makes it n + 1, so run 20 at about 950 ms reaches 21, resets it to 0 and
				// cancels.
				if (counter > 20) {

					counter = 0;
					this.cancel();
				}
			}
		};
	}

	/**
	 * Every virtual monitor reports to this activity; monitorPictureDone tells them apart by
	 * mVitualMode and remaps their channels.
	 */
	private void initVirtualDevice() {
		int i;
		for (i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++) {
			mVirtualDeviceMonitorList[i] = new DeviceMonitor();

			mVirtualDeviceMonitorList[i].initialize();
			mVirtualDeviceMonitorList[i].setCallback(this);
		}
	}

	/**
	 * Every monitor is stopped if running, then terminated, and its slot cleared.
	 */
	private void deinitVirtualDevice() {
		for (int i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++) {
			if (mVirtualDeviceMonitorList[i] != null) {
				if (mVirtualDeviceMonitorList[i].isRunning())
					mVirtualDeviceMonitorList[i].stop();
				mVirtualDeviceMonitorList[i].terminate();
				mVirtualDeviceMonitorList[i] = null;
			}
		}
	}

	/**
	 * Never returns null: when no slot holds the id, a new Device is returned, so callers test
	 * mDevid instead of null.
	 */
	private Device getVirtualDevice(int iDevID) {
		int i;
		for (i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++) {
			if (mVirtualDeviceList[i] != null && mVirtualDeviceList[i].mDevid == iDevID) {
				return mVirtualDeviceList[i];
			}
		}
		return new Device();
	}

	private void updateVirtualDevice(Device dev) {
		int i;
		// Fresh, all-null arrays are created first, so a plain device leaves every slot empty and
		// no earlier device stays in them.
		mVirtualDeviceElementList = new VirtualDeviceElement[VirtualDeviceElement.MAX_VIRTUAL_ELEMENT];
		mVirtualDeviceList = new Device[VirtualDeviceElement.MAX_VIRTUAL_ELEMENT];

		if (dev.mVirtualDevice) {
			for (i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++) {
				VirtualDeviceElement ProbeElement = mDeviceList
						.virtualDeviceAtIndex(dev.mDevid, i);
				if (ProbeElement != null) {
					if (ProbeElement.mRefVirtualDeviceID == dev.mDevid) {
						Device ProbeDev = mDeviceList
								.deviceWithID(ProbeElement.mRefDeviceID);
						if (ProbeDev != null) {
							// A slot is filled only when the element refers to this virtual device
							// and its referenced device is found with an id other than -1; other
							// slots stay null.
							if (ProbeDev.mDevid != -1) {
								mVirtualDeviceList[i] = ProbeDev;
								mVirtualDeviceElementList[i] = ProbeElement;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Last touch position, used to compute the pan delta in onTouchEvent.
	 */
	int mTouchOldX = 0;
	int mTouchOldY = 0;

	/**
	 * Both audio threads are closed before switching, so no talk session or support check keeps
	 * running for the previous device.
	 */
	private void setDevice(Device dev) {
		if (mTwoWayAudioCheck != null) {
			mTwoWayAudioCheck.close();
			mTwoWayAudioCheck = null;
		}
		if (mTwoWayAudio != null) {
			mTwoWayAudio.close();
			mTwoWayAudio = null;
		}
		mDevice = dev;
		updateVirtualDevice(mDevice);

		// The support check is run only for a plain device; its constructor hands the device to
		// m2WayAudio.
		if (!mDevice.mVirtualDevice && m2WayAudio != null) {
			mTwoWayAudioCheck = new TwoWayAudioCheck();
			mTwoWayAudioCheck.start();
		}
	}

	/**
	 * A virtual device is forced into live mode; a plain device goes live or plays back from
	 * mTargetDate depending on mLiveMode.
	 */
	private void resetMonitorMode() {
		if (!mDevice.mVirtualDevice) {
			if (mLiveMode) {
				setLiveMode();
			} else {
				setPlaybackMode(mTargetDate);
			}
		} else {
			mLiveMode = true;
			setLiveMode();
		}
	}

	/**
	 * Chooses the first layout and channel mask for the device, or restores the saved ones when a
	 * target channel already exists.
	 */
	private void resetMonitorChannel() {
		// The wait dialog is shown through the UI thread because this method also runs after
		// non-UI setup.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTryToAccessAlert.show();
			}
		});

		// Any zoom is reset before the layout changes.
		if (mScaleFactor != SCALE_FACTOR_MIN) {
			mScaleFactor = SCALE_FACTOR_MIN;
			onMonitorScreenScale(false);
		}

		MonitorScreenLayout LayoutInTool = MonitorScreenLayout.FourByFour;

		try {
			LayoutInTool = mLayoutTool.getLayout();
		} catch (Exception e) {
			return;
		}

		if ((LayoutInTool == MonitorScreenLayout.Full)
				|| (LayoutInTool == MonitorScreenLayout.TwoByTwo)
				|| (LayoutInTool == MonitorScreenLayout.ThreeByThree) || (LayoutInTool == MonitorScreenLayout.FourByFour)) {
			mLayoutTool.setDevice(mDevice);
			mActionBar.setDevice(mDevice);

			// Restored state: gTargetChannel, gCurrentLayout and gChannelMask from an earlier page
			// are reused unchanged.
			if (gTargetChannel == INITIAL_CHANNEL) {
				int nInitMode = 0;

				// A serial starting with "I", or with "R" not followed by "S", starts on channel 0
				// in full layout and then takes its layout from the intent.
				if (mDevice.mSerial.length() > 0) {
					if (mDevice.mSerial.charAt(0) == 'I') {
						mScreenView.setBaseChannel(0);
						mScreenView.setLayout(MonitorScreenLayout.Full);
						mScreenView.setPlayback(false);
						nInitMode = 1;
					} else if (mDevice.mSerial.charAt(0) == 'R') {
						if (mDevice.mSerial.charAt(1) != 'S') {
							mScreenView.setBaseChannel(0);
							mScreenView.setLayout(MonitorScreenLayout.Full);
							mScreenView.setPlayback(false);
							nInitMode = 1;
						}
					}
				}

				if (nInitMode == 0) {


					// Layout by channel count: up to 4 gives 2x2 with mask 0xF (4 bits), up to 8
					// gives 3x3 with 0x1FF (9 bits), and more gives 4x4 with 0xFFFF (16 bits).
					if (mDevice.mChannelCount <= 4) {
						mScreenView.setBaseChannel(0);
						mScreenView.setLayout(MonitorScreenLayout.TwoByTwo);
						mLayoutTool.setLayout(MonitorScreenLayout.TwoByTwo);
						gChannelMask = 0xF;
					} else if (mDevice.mChannelCount <= 8) {
						mScreenView.setBaseChannel(0);
						mScreenView
								.setLayout(MonitorScreenLayout.ThreeByThree);
						mLayoutTool.setLayout(MonitorScreenLayout.ThreeByThree);
						gChannelMask = 0x1FF;
					} else {
						mScreenView.setBaseChannel(0);
						mScreenView.setLayout(MonitorScreenLayout.FourByFour);
						mLayoutTool.setLayout(MonitorScreenLayout.FourByFour);
						gChannelMask = 0xFFFF;

						if (mDevice.mSerial.startsWith("RS")) {
							gChannelMask = 0xFFFF;
						}

					}
				} else {
					// The intent stores the layout as an enum ordinal (see changeScreenPage); with
					// no extra, ordinal 0 is used.
					MonitorScreenLayout[] layouts = MonitorScreenLayout.class
							.getEnumConstants();
					MonitorScreenLayout llayout = layouts[mIntent.getIntExtra(
							"ScreenLayout", 0)];
					mScreenView.setLayout(llayout);
					mLayoutTool.setLayout(llayout);
					changeScreenPage(0);
				}
			} else {
				// A channel already chosen keeps its page and layout from the static state.
				mScreenView.setBaseChannel(gTargetChannel);
				mScreenView.setLayout(gCurrentLayout);
				mLayoutTool.setLayout(gCurrentLayout);
			}

			// Keeps the static copy in step with the toolbar for the next instance.
			gCurrentLayout = mLayoutTool.getLayout();
		}
	}

	/**
	 * Mutes and stops a running streamer, starts it again, and unmutes it one second later, so the
	 * first second after a restart is silent.
	 */
	private void restartAudioStreamer() {
		if (mAudioStreamer.isRunning()) {
			mAudioStreamer.setMute(true);
			mAudioStreamer.stop();
		}
		// The Handler is bound to the calling thread's looper, so this method must run on a looper
		// thread such as the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAudioStreamer != null)
					mAudioStreamer.setMute(false);
			}
		}, 1000);
		mAudioStreamer.start();
	}

	/**
	 * Muted before stopping, the same as in restartAudioStreamer.
	 */
	private void stopAudioStreamer() {
		if (mAudioStreamer.isRunning()) {
			mAudioStreamer.setMute(true);
			mAudioStreamer.stop();
		}
	}

	/**
	 * Live mode by serial: "I" or "R" not followed by "S" uses I1KLive, and any other serial,
	 * including an empty one, uses Live.
	 */
	private void setLiveMode() {
		if (!mDevice.mVirtualDevice) {
			if (mDeviceMonitor.isPaused())
				mDeviceMonitor.resume();

			// Paused playback is resumed first so the live stream is not held paused.
			if (mDevice.mSerial.length() > 0) {
				if (mDevice.mSerial.charAt(0) == 'I') {
					mDeviceMonitor.mMode = MonitorMode.I1KLive;
				} else if (mDevice.mSerial.charAt(0) == 'R') {
					if (mDevice.mSerial.charAt(1) != 'S') {
						mDeviceMonitor.mMode = MonitorMode.I1KLive;
					} else {
						mDeviceMonitor.mMode = MonitorMode.Live;
					}
				} else {
					mDeviceMonitor.mMode = MonitorMode.Live;
				}

			} else {
				mDeviceMonitor.mMode = MonitorMode.Live;
			}
			mDeviceMonitor.mBeginTime = 0;
			mDeviceMonitor.mSpeed = 1;
			gSpeed = 1;
		} else {
			// Virtual monitors get begin time 0 and speed 0 and the same serial rule; slots
			// without a device keep their previous mode.
			for (int i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++) {
				if (mVirtualDeviceMonitorList[i] != null) {
					mVirtualDeviceMonitorList[i].mBeginTime = 0;
					mVirtualDeviceMonitorList[i].mSpeed = 0;

					if (mVirtualDeviceList[i] != null) {
						if (mVirtualDeviceMonitorList[i] != null) {
							if (mVirtualDeviceList[i].mSerial.length() > 0) {
								if (mVirtualDeviceList[i].mSerial.charAt(0) == 'I') {
									mVirtualDeviceMonitorList[i].mMode = MonitorMode.I1KLive;
								} else if (mVirtualDeviceList[i].mSerial
										.charAt(0) == 'R') {
									if (mVirtualDeviceList[i].mSerial.charAt(1) != 'S') {
										mVirtualDeviceMonitorList[i].mMode = MonitorMode.I1KLive;
									} else {
										mVirtualDeviceMonitorList[i].mMode = MonitorMode.Live;
									}
								} else {
									mVirtualDeviceMonitorList[i].mMode = MonitorMode.Live;
								}
							}
						}
					}
				}
			}
		}
		mScreenView.setPlayback(false);
		mScreenView.setPaused(false);
		mScreenView.setPtz(false);
		setTitle("Live");
		gPaused = false;
	}

	/**
	 * Only the main monitor is switched; the stream is started later by restartDeviceMonitor.
	 */
	private void setPlaybackMode(Date d) {
		mDeviceMonitor.mMode = MonitorMode.Playback;
		// Begin time in whole seconds; the millisecond part of the date is dropped.
		mDeviceMonitor.mBeginTime = (int) (d.getTime() / 1000);

		setTitle("Playback");
		mScreenView.setPlayback(true);
		if (gPaused) {
			mScreenView.setPaused(true);
		} else {
			mScreenView.setPaused(false);
		}
		mScreenView.setPtz(false);
	}

	PtzAction mPTZAction;

	/**
	 * Steps zoom by 0.1 and clamps it to [1, 10]; for example 1.0 scaled down gives 0.9, which
	 * clamps to 1.0 and returns false.
	 */
	public boolean onMonitorScreenScale(boolean scaleUp) {
		if (scaleUp)
			mScaleFactor += SCALE_FACTOR;
		else
			mScaleFactor -= SCALE_FACTOR;

		// Clamping here keeps the zoom inside the range the frame clamping in monitorPictureDone
		// expects.
		if (mScaleFactor > SCALE_FACTOR_MAX) {
			mScaleFactor = SCALE_FACTOR_MAX;
		} else if (mScaleFactor < SCALE_FACTOR_MIN) {
			mScaleFactor = SCALE_FACTOR_MIN;
		}

		Log.e("Scale Move ", "S[" + mScaleFactor + "]X[" + mScaleCenterX + "]"
				+ "Y[" + mScaleCenterY + "]");
		if (mDeviceMonitor != null)
			mDeviceMonitor.Repaint();

		for (int i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++) {
			if (mVirtualDeviceMonitorList[i] == null)
				continue;

			if (!mVirtualDeviceMonitorList[i].isRunning())
				continue;

			mVirtualDeviceMonitorList[i].Repaint();

		}

		// False means the view is at normal size, true means it is still zoomed.
		if (mScaleFactor == SCALE_FACTOR_MIN)
			return false;

		return true;
	}

	/**
	 * Moves the zoom centre against the drag; for example at zoom 2 a drag of more than 10 pixels
	 * shifts the centre by 50 / 2 = 25 frame pixels.
	 */
	public boolean onMonitorScreenScaleMove(int relativeScaleX,
			int relativeScaleY) {
		// Deltas of 10 pixels or less in either direction are ignored, which filters small jitter.
		if (relativeScaleX > 10) {
			mScaleCenterX -= SCALE_OFFSET_FACTOR / mScaleFactor;
		} else if (relativeScaleX < -10) {
			mScaleCenterX += SCALE_OFFSET_FACTOR / mScaleFactor;
		}
		if (relativeScaleY > 10) {
			mScaleCenterY -= SCALE_OFFSET_FACTOR / mScaleFactor;
		} else if (relativeScaleY < -10) {
			mScaleCenterY += SCALE_OFFSET_FACTOR / mScaleFactor;
		}
		Log.e("Scale Move ", "S[" + mScaleFactor + "]X[" + mScaleCenterX + "]"
				+ "Y[" + mScaleCenterY + "]");

		if (mDeviceMonitor != null)
			mDeviceMonitor.Repaint();
		for (int i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++) {
			if (mVirtualDeviceMonitorList[i] == null)
				continue;

			if (!mVirtualDeviceMonitorList[i].isRunning())
				continue;

			mVirtualDeviceMonitorList[i].Repaint();

		}
		return true;
	}

	/**
	 * True while zoomed beyond the minimum.
	 */
	public boolean isScaled() {
		return (mScaleFactor > SCALE_FACTOR_MIN) ? true : false;
	}

	/**
	 * Each command runs on its own thread with its own DevicePtz, created and terminated around
	 * one request; the channel is read from gTargetChannel at run time.
	 */
	private void startPtzAction(final PtzAction action) {

		class StartPtzThread extends Thread {
			public void run() {

				int nPTZSpeed = 0;

				// Speed 5 for serials starting with "Y", 3 for all others.
				if (mDevice.mSerial.startsWith("Y"))
					nPTZSpeed = 5;
				else
					nPTZSpeed = 3;

				DevicePtz ptz = new DevicePtz();
				ptz.initialize();
				ptz.setDevice(mDevice);

				switch (action) {
				case Left:
					ptz.requestCommand(gTargetChannel, "Left", nPTZSpeed); 
					break;
				case Right:
					ptz.requestCommand(gTargetChannel, "Right", nPTZSpeed);
					break;
				case Up:

					ptz.requestCommand(gTargetChannel, "Up", nPTZSpeed);
					break;
				case Down:
					ptz.requestCommand(gTargetChannel, "Down", nPTZSpeed);
					break;
				case LeftUp:
					ptz.requestCommand(gTargetChannel, "LeftUp", nPTZSpeed);
					break;
				case LeftDown:
					ptz.requestCommand(gTargetChannel, "LeftDown", nPTZSpeed);
					break;
				case RightUp:
					ptz.requestCommand(gTargetChannel, "RightUp", nPTZSpeed);
					break;
				case RightDown:
					ptz.requestCommand(gTargetChannel, "RightDown", nPTZSpeed);
					break;
				case ZoomIn:
					ptz.requestCommand(gTargetChannel, "ZoomIn", nPTZSpeed);
					break;
				case ZoomOut:
					ptz.requestCommand(gTargetChannel, "ZoomOut", nPTZSpeed);
					break;
				default:
					break;
				}
				ptz.terminate();
			}
		}

		new StartPtzThread().start();
	}

	/**
	 * Sends the matching "...Stop" command with speed 0 on a separate thread, in the same way as
	 * startPtzAction.
	 */
	private void stopPtzAction(final PtzAction action) {

		class StopPtzThread extends Thread {
			public void run() {

				DevicePtz ptz = new DevicePtz();
				ptz.initialize();
				ptz.setDevice(mDevice);

				switch (action) {
				case Left:
					ptz.requestCommand(gTargetChannel, "LeftStop", 0);
					break;
				case Right:
					ptz.requestCommand(gTargetChannel, "RightStop", 0);
					break;
				case Up:
					ptz.requestCommand(gTargetChannel, "UpStop", 0);
					break;
				case Down:
					ptz.requestCommand(gTargetChannel, "DownStop", 0);
					break;
				case LeftUp:
					ptz.requestCommand(gTargetChannel, "LeftUpStop", 0);
					break;
				case LeftDown:
					ptz.requestCommand(gTargetChannel, "LeftDownStop", 0);
					break;
				case RightUp:
					ptz.requestCommand(gTargetChannel, "RightUpStop", 0);
					break;
				case RightDown:
					ptz.requestCommand(gTargetChannel, "RightDownStop", 0);
					break;
				case ZoomIn:
					ptz.requestCommand(gTargetChannel, "ZoomInStop", 0);
					break;
				case ZoomOut:
					ptz.requestCommand(gTargetChannel, "ZoomOutStop", 0);
					break;
				default:
					break;
				}
				ptz.terminate();
			}
		}

		new StopPtzThread().start();
	}

	/**
	 * Rebuilds the device strip and selects the entry whose id matches the current device.
	 */
	private void reloadThumbnailList() {
		mThumbnailsView.reset();
		for (int i = 0; i < mDeviceList.count(); i++) {
			Device dev = mDeviceList.deviceAtIndex(i);
			if (dev != null) {
				mThumbnailsView.addThumbnail(dev);
				// The index passed is the position in the device list, which
				// onThumbnailListChangeSelect maps back through deviceAtIndex.
				if (dev.mDevid == mDevice.mDevid)
					mThumbnailsView.setSelectedIndex(i);
			}
		}
	}

	/**
	 * Grabs the screen, plays a shutter sound, saves a JPEG and offers to share it; the share
	 * result restarts streaming in onActivityResult.
	 */
	private void captureScreen() {
		Bitmap image = mScreenView.capture(new Date(gBeginTime * 1000L));
		Date date = new Date();
		// Date.getYear counts from 1900 and getMonth from 0, hence the added 1900 and 1; the name
		// is "__" then year, month, day, "__", then hour, minute, second.
		String capsave = String.format("__%04d_%02d_%02d__%02d_%02d_%02d",
				date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
				date.getHours(), date.getMinutes(), date.getSeconds());
		String iname = MobileCMSLib.gAppName + capsave + ".jpg";

		// The player releases itself when the shutter sound ends.
		MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
				R.raw.shutter);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
		// A null name means saving failed, and only a failure toast is shown.
		String filename = ImageManager.saveImage(this, image, iname);
		if (filename == null) {
			Toast.makeText(this.getApplicationContext(),
					this.getString(R.string.str_capture_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			String caps = "DVR Capture/" + iname;
			
			Toast.makeText(this.getApplicationContext(), caps,
					Toast.LENGTH_SHORT).show();
			// Started for a result so that closing the popup restarts the stream through
			// onActivityResult.
			Intent share = new Intent(this, ShareCapturePopup.class);
			share.putExtra("ImagePath", filename);
			startActivityForResult(share, ShareCaptureCode);
		}
	}

	private void toggleScreenOsd() {
		mScreenView.setOsd(!mScreenView.osd());
	}

	private void toggleScreenPtz() {
		mScreenView.setPtz(!mScreenView.ptz());
	}

	/**
	 * Moves by page (-1, 0 or 1 page of the toolbar's layout), rebuilds gChannelMask and the base
	 * channel, saves the layout and restarts streaming; any exception is swallowed and the restart
	 * is skipped.
	 */
	private void changeScreenPage(int page) {

		boolean modelRS = false;
		// An empty or one-letter serial is not RS.
		if (mDevice.mSerial.startsWith("RS")) {
			modelRS = true;

		} else {
			modelRS = false;
		}
		// Capped at 32 because the masks are 32-bit ints.
		int nChannelCount = mDevice.mChannelCount;
		Log.d("32ch", "[changeScreenPage] : "
				+ String.format("nChannelCount [%d] ", nChannelCount));
		if (nChannelCount > 32)
			nChannelCount = 32;

		// Mask with the low nChannelCount bits set; for example 8 channels gives 0xFF, and 32
		// channels sets all bits (value -1).
		int i, nAllUseChannel = 0;
		for (i = 0; i < nChannelCount; i++)
			nAllUseChannel += 1 << i;

		// Turns INITIAL_CHANNEL (-1) into channel 0.
		if (gTargetChannel <= 0)
			gTargetChannel = 0;

		try {
			// The target moves only when the screen already shows the toolbar's layout; otherwise
			// this is a layout switch and the current target is only re-based.
			switch (mLayoutTool.getLayout()) {
			case Full:

				if (mScreenView.getLayout() == MonitorScreenLayout.Full) {
					if (modelRS == true) {
						gTargetChannel = (gTargetChannel + 1 * page)
								% nChannelCount;
					} else {
						// Example for 8 channels: target 0 and page -1 gives -1, then 7 after
						// adding the count; target 7 and page 1 gives 8, which is out of range and
						// wraps to 0.
						gTargetChannel = (gTargetChannel + 1 * page) % 16;
					}
					if (gTargetChannel < 0)
						gTargetChannel += nChannelCount;

					if (gTargetChannel >= nChannelCount) {
						gTargetChannel = 0;
					}
				}

				// Full layout shows one channel, so the base is the target and the mask has one
				// bit; RS models also drop channels the device lacks.
				int base = 0;
				if (modelRS == true) {
					base = gTargetChannel / 1 * 1;
					gChannelMask = 1 << base;
					gChannelMask &= nAllUseChannel;

				} else {
					base = gTargetChannel / 1 * 1;
					gChannelMask = 1 << base;
				}
				mScreenView.setBaseChannel(base);
				mScreenView.setLayout(MonitorScreenLayout.Full);
				Log.e("DeviceMonitor", "1x1 = gTargetChannel = " + gTargetChannel + " | baseChannel = " + base);
				Log.d("32ch", "[changeScreenPage 1x1] : "
						+ String.format(
								"gTargetChannel [%d] , gChannelMask  [%x] ",
								gTargetChannel, gChannelMask));
				break;
					
			// The 2x2 page steps by 4 and starts at a multiple of 4; for example an RS device with
			// 32 channels, target 4 and page 1 gives target 8, base 8 and mask 0xF00.
			case TwoByTwo:
				
				if (mScreenView.getLayout() == MonitorScreenLayout.TwoByTwo) {
					if (modelRS == true) {
						gTargetChannel = (gTargetChannel + 4 * page) % 32;

						if (gTargetChannel < 0)
							gTargetChannel += 32;

						if (gTargetChannel >= nChannelCount) {
							gTargetChannel = 0;
						}
					} else {
						// For a plain 16-channel device, target 12 and page 1 gives 16 % 16 = 0,
						// back to the first page.
						gTargetChannel = (gTargetChannel + 4 * page) % 16;
						if (gTargetChannel < 0)
							gTargetChannel += nChannelCount;
						if (gTargetChannel >= nChannelCount) {
							gTargetChannel = 0;
						}
					}
				}

				int nTwoBase = 0;
				if (modelRS == true) {
					nTwoBase = gTargetChannel / 4 * 4;
					gChannelMask = 15 << nTwoBase;
					gChannelMask &= nAllUseChannel;
				} else {
					nTwoBase = gTargetChannel / 4 * 4;
					gChannelMask = 15 << nTwoBase;
				}
				mScreenView.setBaseChannel(nTwoBase);
				mScreenView.setLayout(MonitorScreenLayout.TwoByTwo);

				Log.d("32ch", "[changeScreenPage] : "
						+ String.format(
								"gTargetChannel [%d] , baseChannel [%d] ",
								gTargetChannel, nTwoBase));

				break;
			// The 3x3 page steps by 9; RS models start at a multiple of 9.
			case ThreeByThree:

				if (mScreenView.getLayout() == MonitorScreenLayout.ThreeByThree) {
					if (modelRS == true) {
						gTargetChannel = (gTargetChannel + 9 * page) % 32;

						if (gTargetChannel < 0)
							gTargetChannel += 32;

						if (gTargetChannel >= nChannelCount) {
							gTargetChannel = 0;
						}
					} else {
						gTargetChannel = (gTargetChannel + 9 * page) % 16;
						if (gTargetChannel < 0)
							gTargetChannel += nChannelCount;
						if (gTargetChannel >= nChannelCount) {
							gTargetChannel = 0;
						}
					}
				}

				int nThirdBase = 0;
				if (modelRS == true) {
					nThirdBase = gTargetChannel / 9 * 9;
					gChannelMask = 511 << nThirdBase;
					gChannelMask &= nAllUseChannel;
				} else {
					// Plain devices use only two 3x3 pages: base 0, or base 7 for targets above 8,
					// so the second page shows channels 7 to 15 (mask 0xFF80).
					if (gTargetChannel > 8)
						nThirdBase = 7;
					else
						nThirdBase = 0;

					gChannelMask = 511 << nThirdBase;
				}
				mScreenView.setBaseChannel(nThirdBase);
				mScreenView.setLayout(MonitorScreenLayout.ThreeByThree);
				Log.e("DeviceMonitor", "3x3 = gTargetChannel = " + gTargetChannel + " | baseChannel = " + nThirdBase);
				Log.d("32ch", "[changeScreenPage 3x3] : "
						+ String.format(
								"gTargetChannel [%d] , gChannelMask  [%x] ",
								gTargetChannel, gChannelMask));
				break;
			// The 4x4 page steps by 16; RS models have two pages, at bases 0 and 16.
			case FourByFour:

				if (mScreenView.getLayout() == MonitorScreenLayout.FourByFour) {
					if (modelRS == true) {
						gTargetChannel = (gTargetChannel + 16 * page) % 32;
						Log.d("32ch", "[changeScreenPage 4x4][RS] : "
								+ String.format(
										"gTargetChannel [%d] , gChannelMask  [%x] ",
										gTargetChannel, gChannelMask));
						// A negative RS target is set to 32 and then to 0 by the next check; for
						// example 0 and page -1 gives -16 and ends at 0.
						if (gTargetChannel < 0)
							gTargetChannel = 32;

						if (gTargetChannel >= 32) {
							gTargetChannel = 0;
						}
					} else {
						// Adding 16 and taking the remainder by 16 keeps the target, so plain
						// devices stay on the single page at base 0.
						gTargetChannel = (gTargetChannel + 16 * page) % 16;
						if (gTargetChannel < 0)
							gTargetChannel += nChannelCount;
						if (gTargetChannel >= nChannelCount) {
							gTargetChannel = 0;
						}
					}
				}

				// For RS base 16 the mask 0xFFFF << 16 sets the high 16 bits, and the AND keeps
				// only channels the device has.
				int nQuadBase = 0;
				if (modelRS == true) {
					nQuadBase = gTargetChannel / 16 * 16;
					gChannelMask = 65535 << nQuadBase;
					gChannelMask &= nAllUseChannel;
				} else {
					nQuadBase = gTargetChannel / 16 * 16;
					gChannelMask = 65535 << nQuadBase;
				}

				mScreenView.setBaseChannel(nQuadBase);
				mScreenView.setLayout(MonitorScreenLayout.FourByFour);
				Log.e("DeviceMonitor", "4x4 = gTargetChannel = " + gTargetChannel + " | baseChannel = " + nQuadBase);
				Log.d("32ch", "[changeScreenPage 4x4] : "
						+ String.format(
								"gTargetChannel [%d] , gChannelMask  [%x] ",
								gTargetChannel, gChannelMask));
				break;

			}
			// The layout ordinal is written back to the intent so resetMonitorChannel can restore
			// it.
			gCurrentLayout = mLayoutTool.getLayout();
			mIntent.putExtra("ScreenLayout", mLayoutTool.getLayout().ordinal());
			restartDeviceMonitor();
		} catch (Exception e) {
		}
	}

	/**
	 * Passes the current time in seconds as the calendar's start date; the chosen time comes back
	 * through onActivityResult.
	 */
	private void presentSearchCalendarActivity() {
		Intent intent = new Intent(DeviceMonitorActivity.this,
				SearchCalendarActivity.class);
		int deviceIndex = mIntent.getIntExtra("DeviceIndex", 0);

		Date current = new Date();
		int beginTime = (int) (current.getTime() / 1000);
		intent.putExtra("DeviceIndex", deviceIndex);
		intent.putExtra("TargetDate", beginTime);

		startActivityForResult(intent, SearchCalendarCode);
	}

	/**
	 * Forwards the device index taken from this activity's intent.
	 */
	private void presentDeviceControlActivity() {
		Intent intent = new Intent(DeviceMonitorActivity.this,
				DeviceControlActivity.class);
		int deviceIndex = mIntent.getIntExtra("DeviceIndex", 0);
		intent.putExtra("DeviceIndex", deviceIndex);
		startActivity(intent);
	}

	/**
	 * The platform action bar exists from Honeycomb on; the null check covers windows that have
	 * none.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideTitleBar(boolean hidden) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (hidden)
				actionBar.hide();
			else
				actionBar.show();
		}
	}

	private HorizontalScrollView mDeviceListScrollView;

	/**
	 * Hides or shows both toolbars and the device strip and toggles the window's full-screen flag;
	 * the zoom is reset in both cases.
	 */
	private void switchToFullScreen(Boolean fullScreen) {
		if (fullScreen) {
			mLayoutTool.setVisibility(View.GONE);
			mActionBar.setVisibility(View.GONE);
			mDeviceListScrollView.setVisibility(View.GONE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			hideTitleBar(true);
		} else {
			mLayoutTool.setVisibility(View.VISIBLE);
			mActionBar.setVisibility(View.VISIBLE);
			mDeviceListScrollView.setVisibility(View.VISIBLE);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			hideTitleBar(false);
		}

		mScaleFactor = SCALE_FACTOR_MIN;
		onMonitorScreenScale(false);
	}

	/**
	 * Start closes any running talk thread first and refuses when the support check has found no
	 * support; mIsSupport starts as true, so talk is allowed before the check ends.
	 */
	private void twoWayAudio(Boolean start) {
		if (start) {
			if (mTwoWayAudio != null) {
				mTwoWayAudio.close();
				mTwoWayAudio = null;
			}
			if (mTwoWayAudioCheck != null) {
				if (!mTwoWayAudioCheck.mIsSupport)
					return;
			}
			Toast.makeText(this.getApplicationContext(), R.string.str_talk, Toast.LENGTH_SHORT).show();
			mTwoWayAudio = new TwoWayAudio();
			mTwoWayAudio.start();
		} else {
			// The stop toast is shown only when a talk session was actually running and support is
			// not ruled out.
			if (mTwoWayAudio != null) {
				mTwoWayAudio.close();
				mTwoWayAudio = null;
				if (mTwoWayAudioCheck != null) {
					if (!mTwoWayAudioCheck.mIsSupport)
						return;
				}
				Toast.makeText(this.getApplicationContext(), R.string.str_stop, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Any connecting monitor, main or virtual, hides the wait dialog; the hide goes through the UI
	 * thread.
	 */
	@Override
	public void monitorConnected(DeviceMonitor monitor) {
		Log.e("DORDATIX", "-------------monitorConnected " + monitor);
		m_PBStartTime = 0;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTryToAccessAlert.hide();
			}
		});
	}

	@Override
	public void monitorClosed(DeviceMonitor monitor) {
		Log.e("DORDATIX", "-------------monitorClosed " + monitor);
		m_PBStartTime = 0;
	}

	/**
	 * Draws one decoded frame after setting its zoom, remapping virtual channels, dropping frames
	 * that should not be shown and pacing playback.
	 */
	@Override
	public void monitorPictureDone(DeviceMonitor monitor, FrameInfo frameInfo,
			VideoFrame frame) {

		// At normal size the zoom centre follows the frame middle; for example a 1920x1080 frame
		// gives (960, 540).
		if (mScaleFactor <= SCALE_FACTOR_MIN) {
			mScaleCenterX = frame.mOrgWidth / 2;
			mScaleCenterY = frame.mOrgHeight / 2;
		} else {
			// While zoomed, the pan result is clamped to the frame, from 0 to the frame width and
			// height.
			if (mScaleCenterX < 0)
				mScaleCenterX = 0;
			if (mScaleCenterX > frame.mOrgWidth)
				mScaleCenterX = frame.mOrgWidth;
			if (mScaleCenterY < 0)
				mScaleCenterY = 0;
			if (mScaleCenterY > frame.mOrgHeight)
				mScaleCenterY = frame.mOrgHeight;
		}
		frame.mScaleCenterX = mScaleCenterX;
		frame.mScaleCenterY = mScaleCenterY;
		frame.mScaleFactor = mScaleFactor;
		// A virtual monitor reports device channels; the map turns them into layout channels, and
		// an unmapped channel becomes -1 and is dropped below.
		if (monitor.mVitualMode) {
			if ((frameInfo.mChannel >= 0)
					&& (frameInfo.mChannel < 32)) {
				int RealChannel = monitor.mVirtualLayoutChannel[frameInfo.mChannel];
				frameInfo.mChannel = RealChannel;
			}
		}

		if (frameInfo.mChannel < 0)
			return;

		if (mLockScreen)
			return;

		// While paused, frames are dropped unless a single step is waiting.
		if (mScreenView.paused() && !mWaitOneStep)
			return;

		if (mScreenView.playback()) {

			// Pace playback frames by their timestamp distance
			long sleepTime = 0;
			if (mLastPts[frameInfo.mChannel] != 0
					&& mLastPtsTime[frameInfo.mChannel] != null) {
				sleepTime = (new Date().getTime() - mLastPtsTime[frameInfo.mChannel]
						.getTime());
				// Example: a pts gap of 400000 gives 40, minus 15 ms already passed gives 25 ms at
				// speed 1, or 12 ms at speed 2.
				sleepTime = Math.abs(frameInfo.mPts - mLastPts[frameInfo.mChannel]) / 10000
						- sleepTime;
				sleepTime = sleepTime / mDeviceMonitor.mSpeed;
			}

			// Only delays between 0 and 1000 ms are slept, so large jumps and the negative values
			// of rewind play at once.
			if (sleepTime > 0 && sleepTime < 1000) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {

				}
			}
			
			frameInfo.mPlayback = true;	
		}

		// Frames are drawn only when the main monitor's speed is non-zero.
		if ((mDeviceMonitor.mSpeed > 0) || (mDeviceMonitor.mSpeed < 0))
			mScreenView.drawSurface(frameInfo, frame);

		// The drawn frame's time becomes the new begin time, mirrored to gBeginTime, so capture
		// and later restarts continue from it.
		if (mScreenView.playback()) {
			mDeviceMonitor.mBeginTime = frameInfo.mTime;
			mLastPts[frameInfo.mChannel] = frameInfo.mPts;
			mLastPtsTime[frameInfo.mChannel] = new Date();
			DeviceMonitorActivity.gBeginTime = mDeviceMonitor.mBeginTime;

			// A single step pauses the monitor again after one drawn frame.
			if (mWaitOneStep) {
				mWaitOneStep = false;
				mDeviceMonitor.pause();
			}
		}

	}

	/**
	 * Device audio plays only when one channel fills the screen, audio output is on and no talk
	 * session is running.
	 */
	@Override
	public void monitorAudioSamples(DeviceMonitor monitor, int size,
			short[] samples) {
		if (mTwoWayAudio == null) {
			if (mScreenView.getLayout() == MonitorScreenLayout.Full) {
				if (mIsAudioOutputOn)
					mAudioStreamer.feedPackets(samples);
			}
		}
	}

	/**
	 * While a talk session runs, samples from the two-way channel are played through the same
	 * streamer.
	 */
	@Override
	public void twowayAudioSamples(Device2WayAudio audio, int size,
			short[] samples) {
		if (mTwoWayAudio != null)
			mAudioStreamer.feedPackets(samples);
	}

	/**
	 * Any monitor error restarts the streams and audio on the UI thread.
	 */
	@Override
	public void monitorErrorOccured(DeviceMonitor monitor, int errorCode) {
		Log.e("DORDATIX", "--------------monitorErrorOccured " + monitor);
		Log.e("DORDATIX", "--------------monitorErrorOccured ---> restartDeviceMonitor");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				restartDeviceMonitor();
				restartAudioStreamer();
			}
		});
	}

	private int ____________Virtual_Function_____________________;

	/**
	 * Records the microphone and pushes it to the device until close sets stopped; the run
	 * method's finally block stops the push and releases the recorder.
	 */
	private class TwoWayAudio extends Thread {
		/**
		 * Volatile so the flag set by close on another thread is seen by the recording loop.
		 */
		private volatile boolean stopped = false;

		private TwoWayAudio() {
			Log.e("DORDATIX", "2WayAudio Start");
		}

		public void run() {
			if (mTwoWayAudioCheck != null) {
				if (!mTwoWayAudioCheck.mIsSupport) {
					Log.e("DORDATIX", "TwoWayAudio End");
					return;
				}
			}
			int buffSize = 160000;
			// Records 8 kHz mono 16-bit PCM with ten times the minimum buffer.
			int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			
			AudioRecord audioIn = null;
			try {
				audioIn = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
	8000,
	AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
minBufferSize * 10);
			} catch (Exception e) {
				Log.e("DORDATIX", "Audio In Cannot Initalize" + e);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.str_cannot_control_your_device_mic,
								Toast.LENGTH_SHORT).show();
					}
				});

				return;
			}
			// A recorder that failed to initialise is released and no session starts.
			if (audioIn.getState() == AudioRecord.STATE_UNINITIALIZED) {
				audioIn.release();
				return;
			}
			short buffer[] = new short[buffSize];
			int length = 0;
			try {
				audioIn.startRecording();
				Log.e("DORDATIX", "stopPush Start");
				// A non-zero startPush result ends the session; the finally block still runs
				// stopPush, stop and release.
				if (m2WayAudio.startPush() != 0) {
					return;
				}
				Log.e("DORDATIX", "stopPush End");
				while (!stopped) {
					length = audioIn.read(buffer, 0, 1024);
					// Reads at most 1024 samples per pass; pushAudio gets the byte count (two per
					// 16-bit sample) and the sample count.
					m2WayAudio.pushAudio(buffer, length * 2, length);
				}
				Log.e("DORDATIX", "stopPush (0)");
			} catch (Throwable e) {
				Log.e("DORDATIX", "2WayAudio Error" + e);
			} finally {
				try {
					Log.e("DORDATIX", "stopPush (2)");
					m2WayAudio.stopPush();
					Log.e("DORDATIX", "stopPush (2) End");
					audioIn.stop();
					Log.e("DORDATIX", "stopPush (2) 1");
					audioIn.release();
					Log.e("DORDATIX", "stopPush (2) 2");
				} catch (Exception e) {
					Log.e("DORDATIX", "Audio InAudio Stop Error " + e);
				}
			}
			Log.e("DORDATIX", "TwoWay  Stop");
		}

		/**
		 * Only sets the flag; the thread ends after its current read and is not waited for.
		 */
		private void close() {
			Log.e("DORDATIX", "Audio Close ");
			stopped = true;
			Log.e("DORDATIX", "Audio Close == 1");
			Log.e("DORDATIX", "Audio Close == 2");
			Log.e("DORDATIX", "AudioCheckThread Canceled");

		}
	}

	/**
	 * Waits about 3 seconds, asks the device whether it supports talk, and enables or disables the
	 * talk button; close stops it early.
	 */
	private class TwoWayAudioCheck extends Thread {
		public boolean mIsStop;
		/**
		 * Starts true, so talk stays allowed until the check answers no.
		 */
		public boolean mIsSupport = true;

		private TwoWayAudioCheck() {
			if (m2WayAudio != null)
				m2WayAudio.setDevice(mDevice);
		}

		public void run() {
			mIsStop = false;
			// Ten sleeps of 300 ms; an interrupt from close breaks out of the loop.
			int nCount = 10;
			while (nCount-- > 0) {
				try {
					Thread.sleep(300);
				} catch (Exception e) {
					break;
				}
			}
			Log.e("DORDATIX", "AudioCheckThread Start");
			// mIsStop prevents the network check and the button update after close.
			if ((m2WayAudio != null) && (!mIsStop)) {
				if (!m2WayAudio.check2WaySupport()) {
					mIsSupport = false;
				} else {
					mIsSupport = true;
				}
			}
			if ((mActionBar != null) && (!mIsStop)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mActionBar != null) {
							mActionBar.set2WayAudioEnable(mIsSupport);
						}
					}
				});
			}
			Log.e("DORDATIX", "AudioCheckThread End");

		}

		/**
		 * Blocks the caller until the thread has ended, polling every 100 ms.
		 */
		private void close() {
			mIsStop = true;
			// Ends the 3 s wait at once.
			interrupt();
			Log.e("DORDATIX", "stopPush (1)");
			// stopPush is called here as well, so a session still pushing for this device is
			// stopped too.
			m2WayAudio.stopPush();
			while (isAlive()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
			Log.e("DORDATIX", "AudioCheckThread Canceled");
		}
	}

	/**
	 * Stops every monitor and clears the screen, then starts either the main monitor or the
	 * virtual monitors again using gChannelMask.
	 */
	private void restartDeviceMonitor() {
		System.gc();

		if (mDeviceMonitor != null)
			if (mDeviceMonitor.isRunning()) {
				mDeviceMonitor.stop();
			}
		for (int i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++)
		{
			if (mVirtualDeviceMonitorList[i] != null) {
				if (mVirtualDeviceMonitorList[i].isRunning()) {
					mVirtualDeviceMonitorList[i].stop();
					if (mVirtualDeviceElementList[i] != null) {
						Device dev = getVirtualDevice(mVirtualDeviceElementList[i].mRefDeviceID);
						if (dev.mDevid < 0) {
						} else {
							String DebugLog = "Stop handle " + dev;
							Log.e("DORDATIX", DebugLog);
						}
					}
				}
			}
		}

		if (mScreenView != null)
			mScreenView.clear();

		// Clearing the last pts makes the first playback frame per channel draw without a delay.
		for (int i = 0; i < 32; i++)
			mLastPts[i] = 0;

		if (!mDevice.mVirtualDevice) {

			mDeviceMonitor.setDevice(mDevice);
			// Audio is requested only in full layout with audio output on.
			mDeviceMonitor.mAudio = ((mScreenView.getLayout() == MonitorScreenLayout.Full) && mIsAudioOutputOn) ? true
					: false;

			mScreenView.setSpeed(gSpeed);
			int mask = DeviceMonitorActivity.gChannelMask;

			// When paused the monitor is left stopped and the screen only shows the paused state.
			if (!gPaused) {
				mScreenView.setPaused(false);
				mDeviceMonitor.start(mask);
			} else {
				mScreenView.setPaused(true);
			}
		} else {
			// Virtual devices are live only, so pause is cleared and every virtual monitor starts
			// without audio.
			gPaused = false;

			if (mScreenView != null) {
				mScreenView.setSpeed(gSpeed);
				mScreenView.setPaused(false);
			}

			for (int i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++) {
				if (mVirtualDeviceMonitorList[i] != null) {
					if (mVirtualDeviceMonitorList[i].isRunning()) {
						mVirtualDeviceMonitorList[i].stop();
					}
					mVirtualDeviceMonitorList[i].mAudio = false;
				}
			}

			// Every map entry is reset to -1 (unmapped) before being rebuilt from the elements.
			for (int i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++)
			{
				for (int j = 0; j < 32; j++) {
					if (mVirtualDeviceMonitorList[i] != null) {
						mVirtualDeviceMonitorList[i].mVirtualLayoutChannel[j] = -1;
					}
				}
			}

			// Map each device channel to its layout channel
			for (int i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++)
			{
				if (mVirtualDeviceElementList[i] != null
						&& mVirtualDeviceMonitorList[i] != null
						&& (gChannelMask & (1 << mVirtualDeviceElementList[i].mLayoutChannel)) != 0)
				{
					if (mVirtualDeviceElementList[i].mDeviceChannel >= 0
							&& mVirtualDeviceElementList[i].mDeviceChannel < 32)
						mVirtualDeviceMonitorList[i].mVirtualLayoutChannel[mVirtualDeviceElementList[i].mDeviceChannel] = mVirtualDeviceElementList[i].mLayoutChannel;
				}

			}

			// Merge channels of elements that refer to the same device into the first monitor
			for (int i = 0; i < (VirtualDeviceElement.MAX_VIRTUAL_ELEMENT - 1); i++)
			{
				for (int j = i + 1; j < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; j++)
				{
					if (mVirtualDeviceElementList[i] != null
							&& mVirtualDeviceElementList[j] != null
							&& mVirtualDeviceElementList[i].mRefDeviceID == mVirtualDeviceElementList[j].mRefDeviceID) {
						// Example: elements 0 and 3 both refer to one device, 0 maps device
						// channel 0 and 3 maps channel 2; afterwards monitor 0 holds both entries
						// and monitor 3 holds none, so only monitor 0 starts.
						for (int k = 0; k < 32; k++)
						{
							if (mVirtualDeviceMonitorList[j].mVirtualLayoutChannel[k] != -1) {
								mVirtualDeviceMonitorList[i].mVirtualLayoutChannel[k] = mVirtualDeviceMonitorList[j].mVirtualLayoutChannel[k];
								mVirtualDeviceMonitorList[j].mVirtualLayoutChannel[k] = -1;
							}
						}
					}
				}
			}

			// In full layout audio is turned on for the monitor whose mapped layout channel is the
			// single bit in gChannelMask.
			if (mScreenView.getLayout() == MonitorScreenLayout.Full) {
				for (int i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++)
				{
					for (int j = 0; j < 32; j++)
					{
						if (gChannelMask == 1 << mVirtualDeviceMonitorList[i].mVirtualLayoutChannel[j]) {
							mVirtualDeviceMonitorList[i].mAudio = mIsAudioOutputOn;
							break;
						}
					}
				}
			}

			for (int i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++)
			{
				if (mVirtualDeviceMonitorList[i] != null
						&& mVirtualDeviceElementList[i] != null) {
					Device dev = getVirtualDevice(mVirtualDeviceElementList[i].mRefDeviceID);
					if (dev.mDevid < 0) {

					} else {
						// Bit j is set for each device channel that has a layout slot. A monitor
						// with no bits is not started; bit 31 makes the mask negative.
						int nUseChannel = 0;
						for (int j = 0; j < 32; j++)
						{
							if (mVirtualDeviceMonitorList[i].mVirtualLayoutChannel[j] != -1) {
								nUseChannel |= (1 << j);
							}
						}
						// mVitualMode is set after start so monitorPictureDone remaps this
						// monitor's channels.
						if (nUseChannel != 0) {
							mVirtualDeviceMonitorList[i].setDevice(dev);
							mVirtualDeviceMonitorList[i].start(nUseChannel);
							mVirtualDeviceMonitorList[i].mVitualMode = true;
							String DebugLog = "Start handle " + dev + "   CH"
									+ nUseChannel;
							Log.e("DORDATIX", DebugLog);

						}
					}
				}
			}

			Log.e("DORDATIX", "Complete");

		}
	}

	/**
	 * Stops the streams and clears the screen but keeps the paused state visible.
	 */
	private void stopDeviceMonitor() {
		if (!mDevice.mVirtualDevice) {
			if (mDeviceMonitor != null) {
				if (mDeviceMonitor.isRunning()) {
					mDeviceMonitor.stop();
					Log.e("DORDATIX", "Stop mDeviceMonitor handle ");
					mScreenView.clear();
				}
			}
		} else {
			for (int i = 0; i < VirtualDeviceElement.MAX_VIRTUAL_ELEMENT; i++)
			{
				if (mVirtualDeviceMonitorList[i] != null) {
					if (mVirtualDeviceMonitorList[i].isRunning()) {
						mVirtualDeviceMonitorList[i].stop();
						if (mVirtualDeviceElementList[i] != null) {
							Device dev = getVirtualDevice(mVirtualDeviceElementList[i].mRefDeviceID);
							if (dev.mDevid < 0) {
							} else {
								String DebugLog = "Stop Virtual handle " + dev;
								Log.e("DORDATIX", DebugLog);
							}
						}

					}
				}
			}
			mScreenView.clear();
		}

		if (gPaused)
			mScreenView.setPaused(true);
		else
			mScreenView.setPaused(false);
	}

	/**
	 * Tears down in order: client, main monitor, support check (which still calls m2WayAudio),
	 * virtual monitors, talk session, then m2WayAudio; the null checks make a second call skip
	 * what is already gone.
	 */
	public void deInitDeviceMonitor() {
		if (mDeviceClient != null) {
			mDeviceClient.terminate();
			mDeviceClient = null;
		}
		if (mDeviceMonitor != null) {
			if (mDeviceMonitor.isRunning())
				mDeviceMonitor.stop();
			mDeviceMonitor.terminate();
			mDeviceMonitor = null;
		}

		mScreenView = null;
		mActionBar = null;
		mPlaybackControl = null;


		if (mTwoWayAudioCheck != null) {
			mTwoWayAudioCheck.close();
			mTwoWayAudioCheck = null;
		}
		deinitVirtualDevice();

		// Closing talk after the views are released is possible because twoWayAudio does not use
		// them.
		twoWayAudio(false);
		if (m2WayAudio != null) {
			m2WayAudio.terminate();
			m2WayAudio = null;
		}
		System.gc();
	}

	/**
	 * Whether the last key pressed was Back; onPause then fully tears down.
	 */
	boolean fgBackButtonClicked = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fgBackButtonClicked = true;
		} else {
			fgBackButtonClicked = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reapplies mode, layout and streaming each time the activity becomes visible.
	 */
	@Override
	public void onStart() {
		resetMonitorMode();
		resetMonitorChannel();
		restartDeviceMonitor();
		restartAudioStreamer();
		super.onStart();
	}

	/**
	 * Streaming stops on every pause; the full teardown happens only when Back led here.
	 */
	@Override
	public void onPause() {
		stopDeviceMonitor();
		stopAudioStreamer();

		if (fgBackButtonClicked)
			deInitDeviceMonitor();

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	public void onDestroy() {
		deInitDeviceMonitor();
		String mfsg = "DeviceMonitorActive Terminated";
		Log.e("DORDATIX", mfsg);
		super.onDestroy();
		System.gc();
	}

	/**
	 * A calendar result switches to playback at the chosen time, given in seconds, resetting
	 * speed, pause and target channel; the share popup result restarts streaming.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SearchCalendarCode) {
			if (resultCode == RESULT_CANCELED) {
			} else {
				mLiveMode = false;
				// The intent is updated too, so the playback mode survives later reads of
				// "LiveMode".
				int time = data.getIntExtra("TargetDate", 0);
				DeviceMonitorActivity.gBeginTime = time;
				DeviceMonitorActivity.gSpeed = 1;
				DeviceMonitorActivity.gPaused = false;
				DeviceMonitorActivity.gTargetChannel = INITIAL_CHANNEL;
				mTargetDate = new Date(time * 1000L);
				mIntent.putExtra("LiveMode", false);
				String mfsg = "Playback:" + mTargetDate.toGMTString()
						+ Integer.toString(DeviceMonitorActivity.gBeginTime);
				Log.e("DORDATIX", mfsg);
			}
		} else if (ShareCaptureCode == requestCode) {
			restartDeviceMonitor();
			restartAudioStreamer();
		}
	}

	/**
	 * Back finishes the activity and is still passed on; the search key is consumed and does
	 * nothing.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * While zoomed, each move event pans by its distance from the last stored touch point and is
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if ((mScaleFactor > SCALE_FACTOR_MIN) && (event.getAction() == MotionEvent.ACTION_MOVE)) {
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();
			// The delta passed is the new position minus the old one; for example moving from x
			// 100 to 130 passes +30.
			onMonitorScreenScaleMove(-(mTouchOldX - touchX),
					-(mTouchOldY - touchY));
			mTouchOldX = touchX;
			mTouchOldY = touchY;
			return true;
		}
		return super.onTouchEvent(event);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void scaletest() {
	}

	/**
	 * Starts a move only when the debounce is idle, schedules the debounce timer and sends the
	 * command after nPostDelayed milliseconds.
	 */
	@Override
	public void onPtzActionStart(PtzAction action) {
		// Ignore new starts while the debounce timer is still counting
		if(counter != 0){
			String str = "start block";
			Log.d("ptz", str);
			return;
		}	
		
		String str = "start --->";
		Log.d("ptz", str);
		
		// The old task is cancelled before a new one is built, so only one debounce task runs at a
		// time.
		taskPTZ.cancel();
		counter = 1;
		m_bPTZStart = true;
		
		taskPTZ = timerTaskMaker();
		timerPTZ.schedule(taskPTZ, 0, m_nDelayMs);
		
		// The action is read from the field when the delayed Runnable runs, so a newer action set
		// before then is the one sent.
		mPTZAction = action;
		Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {

    		public void run()
    		{
    			startPtzAction(mPTZAction);
    		}
    	}, nPostDelayed );    
	}

	/**
	 * A stop is ignored only while the debounce runs without a pending start, which filters
	 * repeated stops.
	 */
	@Override
	public void onPtzActionStop(PtzAction action) {
		
		if(counter != 0 && m_bPTZStart == false){
			String str = "stop block";
			Log.d("ptz", str);
			return;
		}
		
		m_bPTZStart = false;
		String str = "Stop --->";
		Log.d("ptz", str);
		
		mPTZAction = action;
		Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {

    		public void run()
    		{
    			stopPtzAction(mPTZAction);
    		}
    	}, nPostDelayed );   
    	// A second identical stop request is posted for the same delay, so the stop command is
    	// sent twice.
    	handler.postDelayed(new Runnable() {

    		public void run()
    		{
    			stopPtzAction(mPTZAction);
    		}
    	}, nPostDelayed );  
		
	}

	/**
	 * Forward and rewind while paused only resume; otherwise they change the speed and restart the
	 * stream, and the new speed is copied to gSpeed.
	 */
	@Override
	public void onPlaybackActionDispatch(PlaybackAction action) {
		switch (action) {
		case Play: {
			mScreenView.setPaused(false);
			mDeviceMonitor.resume();
			gPaused = false;

			break;
		}
		case Pause: {
			mScreenView.setPaused(true);
			mDeviceMonitor.pause();
			gPaused = true;

			break;
		}
		case Forward: {
			if (gPaused) {
				mScreenView.setPaused(false);
				mDeviceMonitor.resume();
			} else {
				mDeviceMonitor.forward();
				gSpeed = mDeviceMonitor.mSpeed;
				restartDeviceMonitor();
				restartAudioStreamer();
			}

			gPaused = false;
			break;
		}
		case Rewind: {
			if (gPaused) {
				mScreenView.setPaused(false);
				mDeviceMonitor.resume();
			} else {
				mDeviceMonitor.rewind();
				gSpeed = mDeviceMonitor.mSpeed;
				restartDeviceMonitor();
				restartAudioStreamer();
			}

			gPaused = false;
			break;
		}
		// A step resumes the monitor with mWaitOneStep set; monitorPictureDone pauses it after one
		// frame.
		case ForwardStep: {
			mWaitOneStep = true;
			mDeviceMonitor.resume();
			gPaused = false;
			break;
		}
		case RewindStep: {
			mWaitOneStep = true;
			mDeviceMonitor.resume();
			gPaused = false;
			break;
		}
		default:
			break;
		}
		DeviceMonitorActivity.gSpeed = mDeviceMonitor.mSpeed;
		
		try
		{
			// Blocks the calling thread for 500 ms after every playback action.
			Thread.sleep(500);
		}catch(Exception e)
		{
			
		}
		
	}

	/**
	 * Leaving playback returns to live mode and records that in the intent.
	 */
	@Override
	public void onPlaybackActionClose() {
		mLiveMode = true;
		resetMonitorMode();

		restartDeviceMonitor();
		restartAudioStreamer();

		mIntent.putExtra("LiveMode", true);
	}

	/**
	 * Switches to the device selected in the strip, starting it live on its default layout.
	 */
	@Override
	public void onThumbnailListChangeSelect() {
		stopDeviceMonitor();
		stopAudioStreamer();
		try {
			// A short wait after stopping the old streams before the new device is set.
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int index = mThumbnailsView.getSelectedIndex();
		Device dev = mDeviceList.deviceAtIndex(index);

		mLiveMode = true;

		// The shared state is reset so resetMonitorChannel picks a default layout for the new
		// device.
		DeviceMonitorActivity.gBeginTime = 0;
		DeviceMonitorActivity.gSpeed = 1;
		DeviceMonitorActivity.gPaused = false;
		DeviceMonitorActivity.gTargetChannel = INITIAL_CHANNEL;

		setDevice(dev);
		resetMonitorMode();
		resetMonitorChannel();
		restartDeviceMonitor();
		restartAudioStreamer();

		// The intent is updated so later reads of "DeviceIndex" and "LiveMode" refer to the new
		// device.
		mIntent.putExtra("DeviceIndex", index);
		mIntent.putExtra("LiveMode", true);
	}

}
