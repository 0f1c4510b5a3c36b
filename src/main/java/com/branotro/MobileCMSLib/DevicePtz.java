/*
 * Native bridge in tccore that sends a command string with a channel and a speed through
 * requestCommand after setDevice. Unlike the other session classes here, it declares no callback
 * and no SessionClosed code.
 */
package com.branotro.MobileCMSLib;

public class DevicePtz {
    static {
	    try {
	        System.loadLibrary("tccore");
	    } catch (UnsatisfiedLinkError e) {
	        System.out.println("could not load lib tccore" + e);
	    }
	}

    public static final int NoError = 0;
    public static final int SessionOpenFailed = 1;
    public static final int RequestFailed = 2;
      
    private int mHandle; 
    
    public native void initialize();
    public native void terminate();

	public native void setDevice(Device device);
	
    public native int getStatusCode(); 
    public native void requestCommand(int channel, String command, int speed);
}
