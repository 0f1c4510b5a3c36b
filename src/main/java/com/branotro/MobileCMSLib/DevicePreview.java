/*
 * Java side of a native preview session in tccore. The caller sets channel, begin time and
 * interval, passes a Device, and starts or stops the session. Callback declares started, picture,
 * error and stopped notifications, and each picture carries a time. If loading the library fails,
 * the error is only printed.
 */
package com.branotro.MobileCMSLib;

public class DevicePreview {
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
    public static final int SessionClosed = 3;
    
    /**
     * start takes its channel as an argument, separate from mChannel.
     */
    public int mChannel;
    public int mBeginTime;
    public int mInterval;
       
    private int mHandle; 
    private Callback mCallback;
    private FrameInfo mFrameInfo = new FrameInfo();
    /**
     * Frame objects are allocated once per preview.
     */
    private VideoFrame mVideoFrame = new VideoFrame();
    
    public native void initialize();
    public native void terminate();

	public native void stop();
	public native boolean start(int channel);	
	public native boolean isRunning();

	public native void setDevice(Device device);
    public native int getStatusCode(); 
    
    public interface Callback {
    	public void previewStarted(DevicePreview preview);
    	/**
    	 * Frames carry their time in seconds.
    	 */
    	public void previewPictureDone(DevicePreview preview, int time, FrameInfo frameinfo, VideoFrame videoFrame);
    	public void previewErrorOccured(DevicePreview preview, int errorCode); 
    	public void previewStopped(DevicePreview preview);
    }
    
    public void setCallback(Callback callback) {
    	mCallback = callback;
    }	
}
