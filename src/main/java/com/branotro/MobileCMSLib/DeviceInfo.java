package com.branotro.MobileCMSLib;

/**
 * What DeviceClient.queryInfo reads from a device. mModel and mSerial are never null.
 */
public class DeviceInfo {
	public String mModel = "";
	public String mSerial = "";
	public int mChannelCount;
	public int mAlarmInCount;
	public int mAlarmOutCount;
	public int mCustomMode;

	public boolean fgPrivilegeMenu;
	public boolean fgPrivilegePB;
	public boolean fgPrivilegeBackup;
	public boolean fgPrivilegePTZ;
	public boolean fgPrivilegeRecordStop;
	public boolean fgPrivilegeAlarmStop;
	public boolean fgPrivilegeScheduleStop;
	public boolean fgPrivilegeSystem;
	public boolean fgPrivilegePushNoti;

	public boolean fgDeviceSupportPeerSDK;
	public boolean fgDeviceSupportPushNoti;
	public boolean fgDeviceSupportPushEventMotion;
	public boolean fgDeviceSupportPushEventVLoss;
	public boolean fgDeviceSupportPushEventAlarmIn;
	public boolean fgDeviceSupportPushEventSystem;

	/**
	 * Units behind a FRONTEND-HTTP device; entry i of both arrays is the same unit.
	 */
	public String[] mCarDeviceListSerial = new String[0];
	public String[] mCarDeviceListName = new String[0];

	/**
	 * The device's external address as the relay saw it, for connection type 2.
	 */
	public String mHolePunchingLastExternIP = "";
	public int mHolePunchingLastExternPort;
}
