/*
 * Toolbar of four grid-layout buttons (full, 2x2, 3x3, 4x4) that tracks the chosen
 * MonitorScreenLayout and reports it. A click goes through setLayout, which moves the selected
 * highlight from the old layout's button to the new one. The listener then gets the current
 * layout. setDevice hides grid sizes that the device's channel count cannot fill.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MonitorLayoutToolBar extends LinearLayout implements View.OnClickListener {
	
	public static interface OnLayoutChangeListener {
        public abstract void onMonitorLayoutChange(MonitorScreenLayout layout);
        public abstract void onMonitorFullScreen(boolean enable);
    }

    /**
     * The constructor overrides this to FourByFour, but no button is highlighted until setLayout
     * runs.
     */
    private MonitorScreenLayout mLayout = MonitorScreenLayout.Full;

    private ImageButton mFullsizeButton = null;
    private ImageButton mTwoByTwoButton = null;
    private ImageButton mThreeByThreeButton = null;
    private ImageButton mFourByFourButton = null;
    
    private OnLayoutChangeListener mLayoutChangeListener = null;
    private Device mDevice;

    public MonitorLayoutToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mLayout = MonitorScreenLayout.FourByFour;
        mLayoutChangeListener = null;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);         
        inflater.inflate(R.layout.monitor_layout_toolbar, this);
        
        mFullsizeButton = (ImageButton)findViewById(R.id.fullsize);
        mFullsizeButton.setOnClickListener(this);
        mTwoByTwoButton = (ImageButton)findViewById(R.id.two_by_two);
        mTwoByTwoButton.setOnClickListener(this);
        mThreeByThreeButton = (ImageButton)findViewById(R.id.three_by_three);
        mThreeByThreeButton.setOnClickListener(this);
        mFourByFourButton = (ImageButton)findViewById(R.id.four_by_four);
        mFourByFourButton.setOnClickListener(this);
    }
    
    /**
     * All four buttons are first enabled and shown, so restrictions from an earlier device are
     * undone; a null device leaves them that way. Hidden buttons use INVISIBLE, keeping their
     * space so the others do not shift.
     */
    public void setDevice(Device dev) {
    	mDevice = dev;
    	mFullsizeButton.setEnabled(true);
    	mFullsizeButton.setVisibility(VISIBLE);
        mTwoByTwoButton.setEnabled(true);
        mTwoByTwoButton.setVisibility(VISIBLE);
        mThreeByThreeButton.setEnabled(true);
        mThreeByThreeButton.setVisibility(VISIBLE);
        mFourByFourButton.setEnabled(true);
        mFourByFourButton.setVisibility(VISIBLE);
     
        if(mDevice == null) {
        	return;
        }
        
            
        // Thresholds: 2x2 needs at least 4 channels, 3x3 at least 8 and 4x4 at least 16. For
        // example, 8 channels keeps full, 2x2 and 3x3 and hides 4x4, while 3 channels leaves only
        // full.
        if(mDevice.mChannelCount<4) {
            mTwoByTwoButton.setEnabled(false);
            mTwoByTwoButton.setVisibility(INVISIBLE);        	
        }

        if(mDevice.mChannelCount<8) {
        	mThreeByThreeButton.setEnabled(false);
        	mThreeByThreeButton.setVisibility(INVISIBLE);
        }

        if(mDevice.mChannelCount<16) {
        	mFourByFourButton.setEnabled(false);
        	mFourByFourButton.setVisibility(INVISIBLE);
        }

    }
    
    public MonitorScreenLayout getLayout() {
        return mLayout;
    }

    /**
     * The old highlight is cleared before the new one is set, so choosing the same layout again
     * leaves its button selected.
     */
    public void setLayout(MonitorScreenLayout newLayout) {
        unsetHighlightOnButton(mLayout);
        setHighlightOnButton(newLayout);
        mLayout = newLayout;       
    }

    public void setOnLayoutChangeListner(OnLayoutChangeListener listener) {
    	
        mLayoutChangeListener = listener;
    }
    
    /**
     * A value that matches none of the four branches selects no button.
     */
    private void setHighlightOnButton(MonitorScreenLayout layout) {
        if (layout == MonitorScreenLayout.Full)                  mFullsizeButton.setSelected(true);
        else if (layout == MonitorScreenLayout.TwoByTwo)         mTwoByTwoButton.setSelected(true);
        else if (layout == MonitorScreenLayout.ThreeByThree)     mThreeByThreeButton.setSelected(true);
        else if (layout == MonitorScreenLayout.FourByFour)    mFourByFourButton.setSelected(true);
    }

    private void unsetHighlightOnButton(MonitorScreenLayout layout) {
        if (layout == MonitorScreenLayout.Full)                  mFullsizeButton.setSelected(false);
        else if (layout == MonitorScreenLayout.TwoByTwo)         mTwoByTwoButton.setSelected(false);
        else if (layout == MonitorScreenLayout.ThreeByThree)     mThreeByThreeButton.setSelected(false);
        else if (layout == MonitorScreenLayout.FourByFour) mFourByFourButton.setSelected(false);        
    }
    
    /**
     * The listener is called after setLayout, so it receives the layout just chosen, even when it
     * equals the previous one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fullsize) {
            setLayout(MonitorScreenLayout.Full);
        }
        else if (v.getId() == R.id.two_by_two) {
            setLayout(MonitorScreenLayout.TwoByTwo);
        }
        else if (v.getId() == R.id.three_by_three) {
            setLayout(MonitorScreenLayout.ThreeByThree);
        }
        else if (v.getId() == R.id.four_by_four) {
            setLayout(MonitorScreenLayout.FourByFour);
        }

        if (null != mLayoutChangeListener) {
            mLayoutChangeListener.onMonitorLayoutChange(mLayout);
        }
    }
}
