/*
 * Models one push-notification subscription for a Device: which phone receives it, which video
 * channels raise motion and video-loss alerts, which alarm inputs and system flags apply, a daily
 * time window and the weekdays it repeats. Channel and input selections are int bitmasks where bit
 * i stands for number i+1. updateInternal fills these masks from the device's counts, and the
 * get…String methods turn them back into display text. Identity fields come from the static
 * defaults in GCM.
 */
package com.branotro.MobileCMSLib.GCM;

import com.branotro.MobileCMSLib.Device;

public class GCMInfo {
	//GCM
    String mPushType;
    String mDeviceID;
    String mPackageName;
    String mExtraKey;
    
    /**
     * Bit i set selects channel or input i+1; since Java masks int shift distances to five bits,
     * only the first 32 positions are distinct.
     */
    int mVChListForMotion;
    int mVChListForVLoss;
    int mChListForAlarmIn;
    int mFlagListForSystem;
    /**
     * Seconds since midnight; the formatters divide by 60 twice to get hours and minutes.
     */
    int mStartTime;
    int mEndTime;
    int mRepeatListForWeek;

    Device mDevice;
	
    public GCMInfo() {
        mPushType = GCM.PUSH_TYPE;
        mDeviceID = GCM.gGCMDeviceID;
        mPackageName = GCM.gGCMPackageName;
        mExtraKey = GCM.gGCMExtraKey;
        	
        // A placeholder device with 16 channels and 8 alarm inputs; updateInternal is not called
        // here, so every mask stays 0 until it is.
        mDevice = new Device();
        mDevice.mChannelCount = 16;
        mDevice.mAlarmInCount = 8;
    }
    
    public GCMInfo(Device device) {
        mPushType = GCM.PUSH_TYPE;
        mDeviceID = GCM.gGCMDeviceID;
        mPackageName = GCM.gGCMPackageName;
        mExtraKey = GCM.gGCMExtraKey;
        	
        mDevice = device;
        // Reads mDevice.mName, so this constructor needs a non-null device.
        mExtraKey += " DeviceName[" + mDevice.mName + "]";
        
    	updateInternal();
    }
    
    /**
     * Only swaps the device; call updateInternal afterwards to rebuild the masks for its counts.
     */
    public void SetDevice(Device device) {
    	mDevice = device;
    }
    
    public void updateInternal() {
    	if(mDevice == null)
    		return;
    	
    	int channelList = 0;
    	// Sets the low mChannelCount bits, e.g. 4 channels gives 0b1111 = 15 and 16 channels gives
    	// 0xFFFF.
    	for(int i=0;i<mDevice.mChannelCount;i++) {
    		channelList = channelList | (1<<i);
    	}
    	mVChListForMotion = channelList;
    	mVChListForVLoss = channelList;
    	
    	int alarmInList = 0;
    	for(int i=0;i<mDevice.mAlarmInCount;i++) {
    		alarmInList = alarmInList | (1<<i);
    	}
    	mChListForAlarmIn = alarmInList;
    	
    	mFlagListForSystem = 0xffff;
    	
    	// Bits 0 to 6 map to Sun to Sat in getRepeatString, so 0x7f selects every day.
    	mRepeatListForWeek = 0x7f;
    	    	
    	int startTimeHour = 0;
    	int startTimeMinute = 0;
    	
    	
    	// Start and end are both 0, giving the window 00:00 ~ 00:00.
    	mEndTime = startTimeHour * 3600 + startTimeMinute*60;
    	mStartTime = mEndTime;
    }
    
    public String getToWhom() {
  		if(mDeviceID.equalsIgnoreCase(GCM.gGCMDeviceID))
  			return "To This Phone";
  		else if(mDeviceID.equalsIgnoreCase("Simulator"))
  			return "To UnRegistered Device";
  		
  		return "To Other Phone";
	}
	
	public String getMotionString() {
    	String message = "Motion: ";
    	for(int i=0;i<mDevice.mChannelCount;i++) {
    		if((mVChListForMotion&(1<<i)) != 0) {
    			message += String.format("%02d ", i+1);					
    		}
    		else {
    			message += "  ";					
    		}
    		
    	}
		return message;
	}
	
	public String getVLossString() {
    	String message = "VLoss: ";
    	for(int i=0;i<mDevice.mChannelCount;i++) {
    		if((mVChListForVLoss&(1<<i)) != 0) {
    			message += String.format("%02d ", i+1);					
    		}
    		else {
    			message += " ";					
    		}
    		
    	}
		return message;
	}
	
	public String getAlarmInString() {
    	String message = "Alarm In:";
    	for(int i=0;i<mDevice.mAlarmInCount;i++) {
    		if((mChListForAlarmIn&(1<<i)) != 0) {
    			message += String.format("%02d ", i+1);					
    		}
    		else {
    			message += "  ";					
    		}
    		
    	}
		return message;
	}
	
    public String getSystemString() {
    	// Only the low 16 bits are checked; any one of them set reports YES.
    	for(int i=0;i<16;i++) {
    		if((mFlagListForSystem&(1<<i)) != 0) {
    			return "System: YES";					
    		}
    	}
		return "System: NO";
	}
    
    public String getToWhenString() {
		// Seconds to minutes, e.g. 3723 s becomes 62 min, shown as 01:02.
		int startTime = mStartTime / 60;
		int endTime = mEndTime / 60;
		
		if(startTime < 0)
			startTime = 0;
		
		if(endTime < 0)
			endTime = 0;
		
		return String.format("%02d:%02d ~ %02d:%02d", startTime / 60, startTime % 60, endTime / 60, endTime % 60);
	}
	
    
    public String getTimeString(int time) {
		int curStartTimeHour = 0;
		int curStartTimeMin = 0;
		
		// Negative times are clamped to 0, so they print as 00:00.
		if(time <= 0)
			time = 0;
		
		curStartTimeHour = (time / 60) / 60;
		curStartTimeMin = (time / 60) % 60;
		
		return String.format("%02d:%02d ", curStartTimeHour, curStartTimeMin);
	}


	public int GetHour(int time) {
		if(time <= 0)
			time = 0;
		
		return (time / 60) / 60;
	}
	
	public int GetMin(int time) {
		if(time <= 0)
			time = 0;
		
		return (time / 60) % 60;
	}

	
	public String getRepeatString() {
		String message = "";
		
		// An empty mask yields an empty string.
		if((mRepeatListForWeek&0x01) != 0)
			message += "Sun ";
		if((mRepeatListForWeek&0x02) != 0)
			message += "Mon  ";
		if((mRepeatListForWeek&0x04) != 0)
			message += "Tue ";
		if((mRepeatListForWeek&0x08) != 0)
			message += "Wed ";
		if((mRepeatListForWeek&0x10) != 0)
			message += "Thu ";
		if((mRepeatListForWeek&0x20) != 0)
			message += "Fri ";
		if((mRepeatListForWeek&0x40) != 0)
			message += "Sat ";
		
		return message;
	}
}
