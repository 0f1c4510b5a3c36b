/*
 * Native event search in tccore. The caller chooses Month or Day mode and a date, passes a Device,
 * then runs the search with start. Callback declares connected, per-event, error and closed
 * notifications. If loading the library fails, the error is only printed.
 */
package com.branotro.MobileCMSLib;

public class DeviceSearch {
    static {
	    try {
	        System.loadLibrary("tccore");
	    } catch (UnsatisfiedLinkError e) {
	        System.out.println("could not load lib tccore" + e);
	    }
	}
    
    public enum SearchMode {Month, Day };

    public static final int NoError = 0;
    public static final int SessionOpenFailed = 1;
    public static final int RequestFailed = 2;
    public static final int SessionClosed = 3;
    
    public SearchMode mMode;
    public int mDate;
    
    private int mHandle; 
    private Callback mCallback;
    private Event mEvent = new Event();
    
    public native void initialize();
    public native void terminate();

	public native void stop();
	public native boolean start();
	public native boolean isRunning();
	
	public native void setDevice(Device device);
    public native int getStatusCode(); 
    
    public interface Callback {
    	public void searchConnected(DeviceSearch search);
    	public void searchEventFound(DeviceSearch search, int dayOrHour, Event event);
    	public void searchErrorOccured(DeviceSearch search, int errorCode);
    	public void searchClosed(DeviceSearch search);
    }
    
    public void setCallback(Callback callback) {
    	mCallback = callback;
    }
}
