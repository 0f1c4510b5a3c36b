/*
 * Toolbar of monitor action buttons that turns presses into MonitorAction values for one
 * registered listener. The constructor inflates the layout and wires six buttons for clicks and
 * the two-way audio button for touches. Audio therefore works as press-to-talk: start on press,
 * stop on release. setDevice shows or hides buttons from the device's flags and privileges, and
 * set2WayAudioEnable later reveals the audio button, which setDevice always hides.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MonitorActionBar extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	public static enum MonitorAction {Search, Capture, Ptz, Osd, Control, FullScreen, TwowayAudio_Start, TwowayAudio_Stop};
	
	public static interface OnActionListener {
		public abstract void onMonitorActionDispatch(MonitorAction action);
	}

	private OnActionListener mActionListener;
	
	/**
	 * Set by setDevice; set2WayAudioEnable does nothing while it is null.
	 */
	Device mDevice = null;
	
	public MonitorActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);         
        inflater.inflate(R.layout.monitor_action_bar, this);
        ImageButton button;
        
        button = (ImageButton)findViewById(R.id.capture);
        button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.ptz);
        button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.osd);
        button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.search);
        button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.control);
        button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.btn_2wayaudio);
        button.setOnTouchListener(this);

        button = (ImageButton)findViewById(R.id.fullscreen);
        button.setOnClickListener(this);
	}
	

	public void setOnActionListner(OnActionListener listener)
	{
		mActionListener = listener;
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event to the button's own handling, so it still shows its
		// pressed state. ACTION_CANCEL also sends stop, so audio ends when the gesture is taken
		// away.
		if(v.getId() == R.id.btn_2wayaudio) {
			if(mActionListener != null ) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					mActionListener.onMonitorActionDispatch(MonitorAction.TwowayAudio_Start);
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					mActionListener.onMonitorActionDispatch(MonitorAction.TwowayAudio_Stop);
			}
		}
			
		return false;
	}

	@Override
	public void onClick(View v) {
		// Each button maps to exactly one action; without a listener, clicks are dropped.
		if(v.getId() == R.id.search) {
			if (null != mActionListener) 
				mActionListener.onMonitorActionDispatch(MonitorAction.Search);
		}
		else if(v.getId() == R.id.capture) {
			if (null != mActionListener) 
				mActionListener.onMonitorActionDispatch(MonitorAction.Capture);
		}
		else if(v.getId() == R.id.ptz) {
			if (null != mActionListener) 
				mActionListener.onMonitorActionDispatch(MonitorAction.Ptz);
		}
		else if(v.getId() == R.id.osd) {
			if (null != mActionListener) 
				mActionListener.onMonitorActionDispatch(MonitorAction.Osd);
		}
		else if(v.getId() == R.id.control) {
			if (null != mActionListener) 
				mActionListener.onMonitorActionDispatch(MonitorAction.Control);
		}
		else if(v.getId() == R.id.fullscreen) {
			if (null != mActionListener) 
				mActionListener.onMonitorActionDispatch(MonitorAction.FullScreen);
		}
	}

	
	/**
	 * dev and its mSerial must be non-null. The rules run in order, and every one after the
	 * privilege block only hides, so a hidden button stays hidden. For example, a non-virtual
	 * device with PTZ privilege and mCustomMode 30 ends with PTZ gone. Capture, OSD and full
	 * screen are never changed here.
	 */
	public void setDevice(Device dev) {
		
		mDevice = dev;

        // Virtual devices lose PTZ, search and control outright, regardless of privileges.
        if(mDevice.mVirtualDevice) {
	        ImageButton button = (ImageButton)findViewById(R.id.ptz);
	        button.setEnabled(false);
	        button.setVisibility(GONE);
	
	        button = (ImageButton)findViewById(R.id.search);
	        button.setEnabled(false);
	        button.setVisibility(GONE);
	
	        button = (ImageButton)findViewById(R.id.control);
	        button.setEnabled(false);
	        button.setVisibility(GONE);
        }else {
	        ImageButton button = (ImageButton)findViewById(R.id.ptz);
	        button.setEnabled(mDevice.mPrivilege.fgPTZ);
	        button.setVisibility(VISIBLE);
	
	        button = (ImageButton)findViewById(R.id.search);
	        button.setEnabled(mDevice.mPrivilege.fgPB);
	        button.setVisibility(VISIBLE);
	
	        button = (ImageButton)findViewById(R.id.control);
	        // Control is usable when any one of the record, schedule or alarm stop privileges is
	        // granted.
	        button.setEnabled((mDevice.mPrivilege.fgRecordStop || mDevice.mPrivilege.fgScheduleStop || mDevice.mPrivilege.fgAlarmStop));
	        button.setVisibility(VISIBLE);
	        
	        // For app names containing this substring, the three buttons are hidden even when
	        // privileges allow them.
	        if (MobileCMSLib.gAppName.contains("MobileACMS") == true) {
	        	button = (ImageButton)findViewById(R.id.search);
	        	button.setEnabled(false);
	        	button.setVisibility(GONE);
	
	        	button = (ImageButton)findViewById(R.id.ptz);
	        	button.setEnabled(false);
	        	button.setVisibility(GONE);

	        	button = (ImageButton)findViewById(R.id.control);
	        	button.setEnabled(false);
	        	button.setVisibility(GONE);
	        }
        }
        
        // disable 2way audio button by default
        ImageButton twowaybutton = (ImageButton)findViewById(R.id.btn_2wayaudio);
        // Hidden on every setDevice, so an earlier device's audio state does not carry over;
        // set2WayAudioEnable must follow to show it.
        if(twowaybutton != null) {
	        twowaybutton.setEnabled(false);
	        twowaybutton.setVisibility(GONE);
        }
        
        // hide PTZ for custom modes 32 and 30
        if (dev.mCustomMode == 32 || dev.mCustomMode == 30) {
            ImageButton ptzbutton = (ImageButton)findViewById(R.id.ptz);
            ptzbutton.setEnabled(false);
            ptzbutton.setVisibility(GONE);
        }

        // hide control for devices whose serial starts with "RS"
        if (mDevice.mSerial.startsWith("RS")) {
            ImageButton controlbutton = (ImageButton)findViewById(R.id.control);
            controlbutton.setEnabled(false);
            controlbutton.setVisibility(GONE);
        }

	}
	
	/**
	 * Ignored before setDevice and for virtual devices, so the audio button can only appear for a
	 * non-virtual device.
	 */
	public void set2WayAudioEnable(boolean enable) {
		if(mDevice != null && !mDevice.mVirtualDevice) {
			ImageButton twowaybutton = (ImageButton)findViewById(R.id.btn_2wayaudio);
			if(twowaybutton != null) {
		        twowaybutton.setEnabled(enable);
		        if(enable) {
		        	twowaybutton.setVisibility(VISIBLE);
		        } else {
		        	twowaybutton.setVisibility(GONE);
		        }
			}
		}
	}
}
