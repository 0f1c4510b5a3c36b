package com.branotro.MobileCMSLib;

import java.text.Collator;
import java.util.Comparator;

/**
 * One saved device as DeviceDAO stores it. A new device has mDevid -1 (not stored yet), no string
 * is null, and mSerial starts as a single space; a device may report an empty serial.
 */
public class Device {
	/**
	 * What the device reports it supports. DeviceDAO keeps these as the SUPPORT bit mask.
	 */
	public static class Support {
		public boolean fgPushNoti;
		public boolean fgPeerSDK;
		public boolean fgPushEventMotion;
		public boolean fgPushEventVLoss;
		public boolean fgPushEventAlarmIn;
		public boolean fgPushEventSystem;
	}

	/**
	 * Notices already shown to the user, kept as the USERNOTI bit mask.
	 */
	public static class UserNoti {
		public boolean fgNewFeaturePushService;
		public boolean fgNewFreature_More;
	}

	/**
	 * What the logged-in user may do on the device, kept as the PRIVILEGE bit mask.
	 */
	public static class Privilege {
		public boolean fgMenu;
		public boolean fgPB;
		public boolean fgBackup;
		public boolean fgPTZ;
		public boolean fgRecordStop;
		public boolean fgAlarmStop;
		public boolean fgScheduleStop;
		public boolean fgSystem;
		public boolean fgPushNoti;
	}

	/**
	 * Orders devices by name, alphabetically for the current locale.
	 */
	public static final Comparator<Device> ALPHA_COMPARATOR = new Comparator<Device>() {
		private final Collator mCollator = Collator.getInstance();

		public int compare(Device a, Device b) {
			return mCollator.compare(a.mName, b.mName);
		}
	};

	public int mDevid = -1;
	public String mName = "";
	/**
	 * "host:port"; setHost keeps mHostname and mPort in step with it.
	 */
	public String mHost = "";
	public String mHostname = "";
	public int mPort = 0;
	public String mUsername = "";
	public String mPassword = "";
	public int mChannelCount = 0;
	public int mRank = 0;
	/**
	 * A single space until the device reports its serial.
	 */
	public String mSerial = " ";
	public String mModel = "";
	public Support mSupport = new Support();
	public UserNoti mUserNoti = new UserNoti();
	public Privilege mPrivilege = new Privilege();
	public int mLevelOfDeviceInformation = 0;
	public int mAlarmInCount = 0;
	public int mAlarmOutCount = 0;
	public String mEasyConnection = "";
	public boolean mVirtualDevice = false;
	public int mCustomMode = 0;
	/**
	 * 0 reaches the device by mHost; 2 finds it by mEasyConnection.
	 */
	public int mConnectionType = 0;

	/**
	 * Splits "host:port" at its last colon, e.g. "cam:8000" gives "cam" and 8000. A missing or
	 * unreadable port gives 0, and null counts as "".
	 */
	public void setHost(String host) {
		mHost = (host == null) ? "" : host;
		int colon = mHost.lastIndexOf(':');
		mHostname = (colon < 0) ? mHost : mHost.substring(0, colon);
		mPort = 0;
		if (colon >= 0) {
			try {
				mPort = Integer.parseInt(mHost.substring(colon + 1).trim());
			} catch (NumberFormatException e) {
			}
		}
	}
}
