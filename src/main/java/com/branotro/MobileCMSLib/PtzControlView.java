/*
 * A layout of pan, tilt and zoom buttons that share one touch listener. The listener maps each
 * button's id to a PtzAction. It reports a press as a start and a release or cancel as a stop to a
 * single registered listener. It returns false, so each button still handles the touch itself.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class PtzControlView extends LinearLayout {
	/**
	 * May be null; touches are then ignored and no start or stop is sent.
	 */
	private OnActionListener mActionListener;
	
	public PtzControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ptz_control_view, this);
		
		ImageButton left = (ImageButton)findViewById(R.id.left);
		// mTouchListener is already set here, because field initializers run after super() and
		// before the rest of the constructor body, whatever their place in the source.
		left.setOnTouchListener(mTouchListener);
		ImageButton right = (ImageButton)findViewById(R.id.right);
		right.setOnTouchListener(mTouchListener);
		ImageButton up = (ImageButton)findViewById(R.id.up);
		up.setOnTouchListener(mTouchListener);
		ImageButton down = (ImageButton)findViewById(R.id.down);
		down.setOnTouchListener(mTouchListener);
		ImageButton leftup = (ImageButton)findViewById(R.id.leftup);
		leftup.setOnTouchListener(mTouchListener);
		ImageButton leftdown = (ImageButton)findViewById(R.id.leftdown);
		leftdown.setOnTouchListener(mTouchListener);
		ImageButton rightup = (ImageButton)findViewById(R.id.rightup);
		rightup.setOnTouchListener(mTouchListener);		
		ImageButton rightdown = (ImageButton)findViewById(R.id.rightdown);
		rightdown.setOnTouchListener(mTouchListener);
		ImageButton zoomin = (ImageButton)findViewById(R.id.zoomin);
		zoomin.setOnTouchListener(mTouchListener);
		ImageButton zoomout = (ImageButton)findViewById(R.id.zoomout);
		zoomout.setOnTouchListener(mTouchListener);
	}
	
	public void setOnActionListener(OnActionListener listener) {
		mActionListener = listener;
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// OnTouch Listener for ImageButton  
	private OnTouchListener mTouchListener = new OnTouchListener() {
		// Only ACTION_DOWN starts, and ACTION_UP or ACTION_CANCEL stops. Moves send nothing, so no
		// stop is sent until the finger lifts, even after sliding off the button.
		public boolean onTouch(View v, MotionEvent event) {
			// Every branch follows the same pattern: it checks the listener and then sends a start
			// on press or a stop on release or cancel for that button's action.
			if ( v.getId() == R.id.left ) {
				if (mActionListener != null) {
					// getAction is compared unmasked, so only single-pointer down, up and cancel
					// codes match; secondary-pointer events send nothing.
					if ( event.getAction() == MotionEvent.ACTION_DOWN )
						mActionListener.onPtzActionStart(PtzAction.Left);
					else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
						mActionListener.onPtzActionStop(PtzAction.Left);
				}
			}
			else if ( v.getId() == R.id.right ) {
				if (mActionListener != null) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN )
						mActionListener.onPtzActionStart(PtzAction.Right);
					else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
						mActionListener.onPtzActionStop(PtzAction.Right);
				}
			}
			else if ( v.getId() == R.id.up ) {
				if (mActionListener != null) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN )
						mActionListener.onPtzActionStart(PtzAction.Up);
					else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
						mActionListener.onPtzActionStop(PtzAction.Up);
				}
			}
			else if ( v.getId() == R.id.down ) {
				if (mActionListener != null) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN )
						mActionListener.onPtzActionStart(PtzAction.Down);
					else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
						mActionListener.onPtzActionStop(PtzAction.Down);
				}
			}
			else if ( v.getId() == R.id.leftup ) {
				// Diagonal buttons report one combined action, not two separate axis actions.
				if (mActionListener != null) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN )
						mActionListener.onPtzActionStart(PtzAction.LeftUp);
					else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
						mActionListener.onPtzActionStop(PtzAction.LeftUp);
				}
			}
			else if ( v.getId() == R.id.leftdown ) {
				if (mActionListener != null) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN )
						mActionListener.onPtzActionStart(PtzAction.LeftDown);
					else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
						mActionListener.onPtzActionStop(PtzAction.LeftDown);
				}
			}
			else if ( v.getId() == R.id.rightup ) {
				if (mActionListener != null) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN )
						mActionListener.onPtzActionStart(PtzAction.RightUp);
					else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
						mActionListener.onPtzActionStop(PtzAction.RightUp);
				}
			}
			else if ( v.getId() == R.id.rightdown ) {
				if (mActionListener != null) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN )
						mActionListener.onPtzActionStart(PtzAction.RightDown);
					else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
						mActionListener.onPtzActionStop(PtzAction.RightDown);
				}
			}
			else if ( v.getId() == R.id.zoomin ) {
				// Zoom buttons use the same start and stop pairing, so the listener sees how long
				// the button is held.
				if (mActionListener != null) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN )
						mActionListener.onPtzActionStart(PtzAction.ZoomIn);
					else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
						mActionListener.onPtzActionStop(PtzAction.ZoomIn);
				}
			}
			else if ( v.getId() == R.id.zoomout ) {
				if (mActionListener != null) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN )
						mActionListener.onPtzActionStart(PtzAction.ZoomOut);
					else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
						mActionListener.onPtzActionStop(PtzAction.ZoomOut);
				}
			}
			// Returning false leaves the event to the ImageButton's own handling; a clickable
			// button then keeps receiving the move, up and cancel events, so the matching stop
			// arrives.
			return false;
		}
	};
	
	public enum PtzAction
	{ Left, Right, Up, Down, LeftUp, LeftDown, RightUp, RightDown, ZoomIn, ZoomOut }
	/**
	 * Each start is followed by a stop for the same action once that button's gesture ends with a
	 * release or cancel.
	 */
	public interface OnActionListener
	{
		public void onPtzActionStart(PtzAction action);
		public void onPtzActionStop(PtzAction action);
	}
}
/* End of PtzControlView */
