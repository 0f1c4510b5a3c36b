/*
 * Per-frame metadata record for a video channel, with helpers that turn it into display strings: a
 * 1-based channel label, a status word chosen by flag priority, and the frame time in 24- or
 * 12-hour form.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;

import java.util.Date;

public class FrameInfo {
    public int mType;
    /**
     * Seconds since the epoch; getTime and getDateText scale it by 1000 into milliseconds.
     */
    public int mTime;
    public int mChannel;
    public long mPts;
    public boolean mPlayback;
    public boolean mEvent;
    public boolean mAlarm;
    public boolean mMotion;
    public boolean mRecord;
    public boolean mLoss;
    
    public boolean mAudio;
    public String mTitle;
    public boolean is24Time = true;
    
    public FrameInfo() {
        is24Time = true;       
    }

    public void set24Time(boolean is24) {
    	is24Time = is24;
    }
	
    public Date getTime () {
    	// Casting to long before multiplying keeps large second counts from overflowing int.
    	return new Date((long)mTime * 1000);
    }
    
    public String getLabelText () {
        String labelString = "";
        
		// Channels are shown 1-based: mChannel 0 with title "Lobby" gives "1:Lobby", and with no
		// title just "1".
		if (mTitle == null || mTitle.length() == 0) {
			labelString = String.format("%d", mChannel+1);
		} 
		else {
			labelString = String.format("%d:%s", mChannel+1, mTitle);
		}
		
        return labelString;
    }
    
    public String getChannelText () {
    	return String.format("%d",  mChannel+1);
    }
    
    public String getStatusText(Context context) {
    	String status;
    	// The first true flag wins, in the order playback, event, alarm, motion, record, loss;
    	// with none set the status is live.
    	if(mPlayback) {
            status = context.getResources().getString(R.string.str_pb);
        } else if (mEvent) {
            status = context.getResources().getString(R.string.str_event);
        } else if (mAlarm) {
            status = context.getResources().getString(R.string.str_alarm);
        } else if (mMotion) {
            status = context.getResources().getString(R.string.str_motion2);
        } else if (mRecord) {
            status = context.getResources().getString(R.string.str_rec);
        } else if (mLoss) {
            status = context.getResources().getString(R.string.str_loss);
        } else {
            status = context.getResources().getString(R.string.str_live);
        }        
        return status;
    }    
  
    public String getDateText () {
    	String dateText;
        Date date = new Date((long)mTime * 1000);
        // toGMTString gives day, month, year, time and zone separated by spaces, so element 3 is
        // the HH:mm:ss time in GMT.
        String[] dateStrings = date.toGMTString().split(" ");
        if (dateStrings[3] != null) {
        	if ( is24Time  == true)
                dateText = dateStrings[3];
        	else {		// 12 Time
            	String[] dparseTime =  dateStrings[3].split(":");
            	String meridian = "AM";
                int hour=0,min=0,sec=0;
                if (dparseTime[0] != null) {
                	hour = Integer.parseInt(dparseTime[0]);
                }	    	
                // In 12-hour form, 13:05:09 becomes 01:05:09PM, 12:30:00 stays 12:30:00PM, and
                // 00:15:00 gives 00:15:00AM.
                if (hour >= 12) {
                	if (hour > 12)
                		hour = hour - 12;
            		meridian = "PM";
            	}            
                if (dparseTime[1] != null) {
                	min = Integer.parseInt(dparseTime[1]);
                }	    	
                if (dparseTime[2] != null) {
                	sec = Integer.parseInt(dparseTime[2]);
                }	    	
                dateText = String.format("%02d:%02d:%02d%s", hour,min,sec, meridian);	
        	}
        } else {
        	dateText = "-:-:-";
        }
        
        return dateText;
    }
    
}
