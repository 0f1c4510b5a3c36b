/*
 * FrameLayout that acts as a ScaleGestureDetector listener, logging when a pinch starts and ends.
 * Its callbacks run only when a detector is created with this view as its listener.
 */
package com.branotro.MobileCMSLib;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

public class MonitorScaleFrameView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

	public MonitorScaleFrameView(Context context) {
		super(context);
		
	}
	
	public MonitorScaleFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public MonitorScaleFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Returning true lets the detector go on to report the gesture.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onScaleBegin(ScaleGestureDetector detector) {
    	Log.e("DORDATIX", "scale begin");
    	return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onScaleEnd(ScaleGestureDetector detector) {
    	Log.e("DORDATIX", "onscale end");
    	
    }
    
    /**
     * Returning true tells the detector the change was consumed, so each later scale factor is
     * measured from this event's span.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onScale(ScaleGestureDetector detector) {
    	
    	return true;
    }

}
