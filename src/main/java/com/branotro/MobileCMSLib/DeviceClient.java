package com.branotro.MobileCMSLib;

import com.branotro.MobileCMSLib.GCM.GCMInfo;

import java.util.ArrayList;

/**
 * Request session on the tccore native library for device info, push entries and device control.
 * Calls block, so screens make them off the UI thread. mHandle is kept for the native side, so
 * keep its name.
 */
public class DeviceClient {
    static {
	    // A failed load is only printed, and native calls then throw UnsatisfiedLinkError.
	    try {
	        System.loadLibrary("tccore");
	    } catch (UnsatisfiedLinkError e) {
	        System.out.println("could not load lib tccore" + e);
	    }
	}

    /**
     * The controls setControl switches, and their places in getControlState's array.
     */
    public static final int ControlRecord = 0;
    public static final int ControlSchedule = 1;
    public static final int ControlAlarm = 2;

    private int mHandle;

    public native void initialize();
    public native void terminate();
	public native void setDevice(Device device);
	/**
	 * Fills info from the device named by setDevice. Returns 0 on success.
	 */
	public native int queryInfo(DeviceInfo info);
    public native int getStatusCode();

	/**
	 * Adds the device's push entries to list. Returns 0 on success.
	 */
	public native int getGCMInfo(ArrayList<GCMInfo> list);
	/**
	 * Replaces the device's push entries with list. Returns 0 on success.
	 */
	public native int setGCMInfo(ArrayList<GCMInfo> list);

	/**
	 * Sets state[0] record, state[1] schedule, state[2] alarm to 1 when on, 0 when off. Returns 0
	 * on success.
	 */
	public native int getControlState(int[] state);
	/**
	 * Turns ControlRecord, ControlSchedule or ControlAlarm on or off. Returns 0 on success.
	 */
	public native int setControl(int control, boolean on);
}
