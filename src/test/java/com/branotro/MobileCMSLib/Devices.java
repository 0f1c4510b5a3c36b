package com.branotro.MobileCMSLib;

import dvr.DvrServer;

/**
 * A device record for a running DVR stand-in, as the form stores it after a query: its address,
 * login, serial and channel count. Tests add what else they need, then save it through DeviceList.
 */
public final class Devices {
	public static Device of(DvrServer dvr) {
		Device device = new Device();
		device.setHost("127.0.0.1:" + dvr.port);
		device.mUsername = dvr.user;
		device.mPassword = dvr.password;
		device.mSerial = dvr.serial;
		device.mChannelCount = dvr.channels;
		return device;
	}
}
