/*
 * Java side of a native monitoring session in tccore. The caller sets the mode, begin time, speed
 * and audio fields, passes a Device to setDevice, and drives the session with start, pause, resume
 * and stop. Callback declares the connection, picture, audio, error and close notifications. If
 * loading the library fails, the static block only prints the error, so the class still loads but
 * calls to its native methods then throw UnsatisfiedLinkError.
 */
package com.branotro.MobileCMSLib;

public class DeviceMonitor {
    static {
	    try {
	        System.loadLibrary("tccore");
	    } catch (UnsatisfiedLinkError e) {
	        System.out.println("could not load lib tccore" + e);
	    }
	}

    /**
     * The same four codes are also defined in DevicePreview and DeviceSearch.
     */
    public static final int NoError = 0;
    public static final int SessionOpenFailed = 1;
    public static final int RequestFailed = 2;
    public static final int SessionClosed = 3;
    
    public enum MonitorMode { Live, Playback, I1KLive };
    
    public MonitorMode mMode;
    public int mBeginTime;
    public int mSpeed;
    public boolean mAudio;
    
    /**
     * Thirty-two slots, all starting at -1.
     */
    public int[] mVirtualLayoutChannel = {-1, -1, -1, -1,
    									  -1, -1, -1, -1,
    									  -1, -1, -1, -1,
    									  -1, -1, -1, -1, 
    									  -1, -1, -1, -1,
    									  -1, -1, -1, -1,
    									  -1, -1, -1, -1,
    									  -1, -1, -1, -1};
    public boolean mVitualMode = false;
    
    private int mHandle; 
    private Callback mCallback;
    private FrameInfo mFrameInfo = new FrameInfo();
    private VideoFrame mVideoFrame = null;
    
    public native void initialize();
    public native void terminate();
	public native void stop();
	public native boolean start(int channel);
	public native boolean isRunning();
	
	public native boolean isPaused();
	public native void pause();
	public native void resume();
	
	public native boolean Repaint();
	public native void setDevice(Device device);
    public native int getStatusCode(); 
    
    public interface Callback {
    	public void monitorConnected(DeviceMonitor monitor);
    	public void monitorPictureDone(DeviceMonitor monitor, FrameInfo frameInfo, VideoFrame videoFrame);
    	public void monitorAudioSamples(DeviceMonitor monitor, int sampleRate, short[] samples);
    	public void monitorErrorOccured(DeviceMonitor monitor, int errorCode); 
    	public void monitorClosed(DeviceMonitor monitor);
    }
    
    /**
     * The VideoFrame is allocated once, when the monitor is constructed.
     */
    public DeviceMonitor() {
    	if(mVideoFrame == null) {
    		mVideoFrame = new VideoFrame();
    	}
    }
    
    public void setCallback(Callback callback) {
    	mCallback = callback;
    }

	/**
	 * Doubles the forward speed up to 8, then wraps to 1; a zero or negative speed restarts at 1.
	 * Sequence: 1, 2, 4, 8, then 16 exceeds 8 and becomes 1.
	 */
	public 	void forward() {
		mSpeed = (mSpeed > 0)? mSpeed * 2 : 1;
		mSpeed = (mSpeed <= 8)? mSpeed : 1;
	}
	
	/**
	 * Mirror of forward for negative speeds: -1, -2, -4, -8, then -16 wraps to -1; a zero or
	 * positive speed restarts at -1.
	 */
	public 	void rewind() {
		mSpeed = (mSpeed < 0)? mSpeed * 2 : -1;
		mSpeed = (mSpeed >= -8)? mSpeed : -1;
	}
}
