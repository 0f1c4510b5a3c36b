package com.branotro.MobileCMSLib;

/**
 * Two-way audio session on the tccore native library: pushes microphone samples to the device
 * and hands the device's talk-back samples to the callback. Private fields are reached by name
 * from the native side, so keep their names.
 */
public class Device2WayAudio {
    static {
	    // A failed load is only printed, and native calls then throw UnsatisfiedLinkError.
	    try {
	        System.loadLibrary("tccore");
	    } catch (UnsatisfiedLinkError e) {
	        System.out.println("could not load lib tccore" + e);
	    }
	}

    private int mHandle;
    private Callback mCallback;

    /**
     * Spelled as its caller spells it.
     */
    public native void initailize();
    public native void terminate();
	public native void setDevice(Device device);
	/**
	 * Asks the device named by setDevice whether it takes two-way audio.
	 */
	public native boolean check2WaySupport();
	/**
	 * Opens the push channel. Returns 0 on success.
	 */
	public native int startPush();
	/**
	 * Sends count 8 kHz mono 16-bit samples from samples, which are size bytes.
	 */
	public native void pushAudio(short[] samples, int size, int count);
	public native void stopPush();

    public interface Callback {
    	public void twowayAudioSamples(Device2WayAudio audio, int size, short[] samples);
    }

    public void setCallback(Callback callback) {
    	mCallback = callback;
    }
}
