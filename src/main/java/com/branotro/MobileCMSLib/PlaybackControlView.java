/*
 * A frame layout that inflates a row of playback buttons and sends each click to one registered
 * listener, as a PlaybackAction or as a separate close call. setPaused decides which buttons are
 * visible from the paused flag, the sign of the speed and the step flag. setSpeed and
 * setStepEnable only store their values and change no visibility, so setPaused must be called
 * after them for the buttons to match.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

///////////////////////////////////////////////////////////////////////////////
/**
 * PlaybackControlView
 * 플레이백 컨트롤 UI를 표시하기 위한 커스텀 뷰 클래스 입니다.
 */
public class PlaybackControlView extends FrameLayout implements View.OnClickListener {
	/**
	 * Holds the last value passed to setPaused; paused() reads it, and it does not drive
	 * visibility.
	 */
	private boolean mPaused = false;
	private boolean mStepEnable;
	/**
	 * Its sign chooses the direction whose step button setPaused may show: above zero is forward,
	 * below zero is rewind, and zero shows neither.
	 */
	private int mSpeed;
	private TextView mSpeedLabel;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	private ImageButton mRewindButton;
	private ImageButton mRewindStepButton;
	private ImageButton mForwardButton;
	private ImageButton mForwardStepButton;
	private ImageButton mCloseButton;
	/**
	 * May be null, in which case onClick drops every click.
	 */
	private OnActionListener mActionListener;
	
	public PlaybackControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// XML 레이아웃을 읽어서 뷰모듈을 설정합니다.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children here, so the lookups
		// below find them; if an id is missing, findViewById returns null and the following
		// setOnClickListener call throws.
		inflater.inflate(R.layout.playback_control_view, this);
		
		mSpeedLabel = (TextView)findViewById(R.id.speed);
		
		mPlayButton = (ImageButton)findViewById(R.id.play);
		mPlayButton.setOnClickListener(this);
		mPauseButton = (ImageButton)findViewById(R.id.pause);
		mPauseButton.setOnClickListener(this);
		mRewindButton = (ImageButton)findViewById(R.id.rewind);
		mRewindButton.setOnClickListener(this);
		mRewindStepButton = (ImageButton)findViewById(R.id.rewindstep);
		mRewindStepButton.setOnClickListener(this);
		mForwardButton = (ImageButton)findViewById(R.id.forward);
		mForwardButton.setOnClickListener(this);
		mForwardStepButton = (ImageButton)findViewById(R.id.forwardstep);
		mForwardStepButton.setOnClickListener(this);
		mCloseButton = (ImageButton)findViewById(R.id.close);
		mCloseButton.setOnClickListener(this);
	}
	
	public void setOnActionListener(OnActionListener listener) {
		mActionListener = listener;
	}

	/**
	 * 멤버 프로퍼티
	 * paused - 일시중지 상태여부
	 * speed - 재생속도
	 * stepEnable - 프레임단위 재생 및 역재생 기능 제공여부
	 */
	public boolean paused() { return mPaused; }
	/**
	 * Example: with step enabled, speed 2 and paused true, play and forward-step show while pause
	 * and forward hide, and rewind shows with rewind-step hidden because the speed is not
	 * negative.
	 */
	public void setPaused(boolean paused) {
		mPauseButton.setVisibility((paused == false) ? View.VISIBLE : View.GONE);
		mPlayButton.setVisibility((paused == true) ? View.VISIBLE : View.GONE);
		// When step mode is off or the speed is zero or negative, forward always shows and
		// forward-step is hidden, whatever the paused state.
		if ( mStepEnable==true && mSpeed>0 ) {
			mForwardButton.setVisibility((paused == false) ? View.VISIBLE : View.GONE);
			mForwardStepButton.setVisibility((paused == true) ? View.VISIBLE : View.GONE);
		}
		else {
			mForwardButton.setVisibility(View.VISIBLE);
			mForwardStepButton.setVisibility(View.GONE);
		}
		if ( mStepEnable==true && mSpeed<0 ) {
			mRewindButton.setVisibility((paused == false) ? View.VISIBLE : View.GONE);
			mRewindStepButton.setVisibility((paused == true) ? View.VISIBLE : View.GONE);
		}
		else {
			mRewindButton.setVisibility(View.VISIBLE);
			mRewindStepButton.setVisibility(View.GONE);
		}
		// Stored only after the buttons are updated, so paused() reports the state the buttons
		// show.
		mPaused = paused;
	}
	public int speed() { return mSpeed; }
	/**
	 * Only the label changes, for example -2 becomes "x-2"; call setPaused afterwards to update
	 * the step buttons for the new sign.
	 */
	public void setSpeed(int speed) {
		mSpeedLabel.setText(String.format("x%d", speed));
		mSpeed = speed;
	}
	public boolean stepEnable() { return mStepEnable; }
	/**
	 * No visibility is refreshed here either; the next setPaused call applies it.
	 */
	public void setStepEnable(boolean enable) { mStepEnable = enable; }

	///////////////////////////////////////////////////////////////////////////
	/**
	 * 컨트롤 버튼 클릭이벤트 핸들러
	 */
	@Override
	public void onClick(View v) {
		// Buttons are matched by their layout id; a view with any other id does nothing, and every
		// action needs a listener to be set.
		if ( v.getId() == R.id.play ) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.Play);
			}
		}
		else if ( v.getId() == R.id.pause ) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.Pause);
			}
		}
		else if ( v.getId() == R.id.rewind) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.Rewind);
			}
		}
		else if ( v.getId() == R.id.rewindstep) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.RewindStep);
			}
		}
		else if ( v.getId() == R.id.forward) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.Forward);
			}
		}
		else if ( v.getId() == R.id.forwardstep) {
			if (mActionListener != null) {
				mActionListener.onPlaybackActionDispatch(PlaybackAction.ForwardStep);
			}
		}
		else if ( v.getId() == R.id.close ) {
			// Close goes to its own callback instead of a PlaybackAction, so the enum has no close
			// value.
			if (mActionListener != null) {
				mActionListener.onPlaybackActionClose();
			}
		}
	}
	
	public enum PlaybackAction
	{ Play, Pause, Forward, Rewind, ForwardStep, RewindStep }
	/**
	 * The view calls both methods on the UI thread from inside its click handler.
	 */
	public interface OnActionListener
	{
		public void onPlaybackActionDispatch(PlaybackAction action);
		public void onPlaybackActionClose();
	}

}
/* End of PlaybackControlView */
