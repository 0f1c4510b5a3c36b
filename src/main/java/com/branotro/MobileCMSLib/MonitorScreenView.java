/*
 * Shows decoded video for up to 32 channels on a SurfaceView, either one channel filling the
 * screen or a 2x2, 3x3 or 4x4 grid that starts at a base channel. Frames enter through drawSurface
 * and are copied into a per-channel bitmap. In grid layouts each channel's cell is painted into an
 * off-screen screen bitmap, and redrawCanvas scales that bitmap into an aspect-fit rectangle on
 * the surface and adds grid lines. Touches are split between a GestureDetector (swipes, and a
 * double-tap that picks a channel) and a ScaleGestureDetector whose pinches are forwarded only in
 * Full layout. surfaceCreated must run before any drawing, because it builds the screen bitmap and
 * the channel surfaces that surfaceDestroyed later releases.
 */
package com.branotro.MobileCMSLib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Date;

public class MonitorScreenView extends SurfaceView
		implements SurfaceHolder.Callback,
		ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * Maps a touch point to a cell index inside the aspect-fit area, row by row, and returns -1
	 * outside it. For TwoByTwo with bounds 800x450 at the origin, the point (500, 300) gives row
	 * 300*2/450 = 1 and column 500*2/800 = 1, so index 3.
	 */
	private int pointToIndex(int x, int y) {

		// Uses the same aspect-fit rectangle as drawing, so a touch maps to the cell the user sees
		// on screen.
		Rect bounds = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);

		if ((x < bounds.left) || (x > bounds.right)
				|| (y < bounds.top) || (y > bounds.bottom)) {
			return -1;
		}

		int index = 0;
		int width = bounds.width();
		int height = bounds.height();

		// The result is relative to the first visible cell; onDoubleTap adds mBaseChannel to turn
		// it into a channel number.
		switch (mLayout) {
			case Full:
				index = 0;
				break;
			case TwoByTwo:
				index = 2 * ((y - bounds.top) * 2 / height)
						+ ((x - bounds.left) * 2 / width);
				break;
			case ThreeByThree:
				index = 3 * ((y - bounds.top) * 3 / height)
						+ ((x - bounds.left) * 3 / width);
				break;
			case FourByFour:
				index = 4 * ((y - bounds.top) * 4 / height)
						+ ((x - bounds.left) * 4 / width);
				break;
		}
		return index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// mScreen is null before surfaceCreated and after surfaceDestroyed, so the event is
		// consumed without any work.
		if (mScreen == null) {
			return true;
		}

		Rect bounds = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);

		// Touches on the letterbox bars around the video are reported as unhandled.
		if (!bounds.contains((int)event.getX(), (int)event.getY())) {
			return false;
		}

        // During a pinch only the start point moves, so the swipe measured on the final ACTION_UP
        // starts where the pinch left off rather than at the first finger-down.
        if (mScaleDetectorIsActive) {
			mTouchBeginX = event.getX();
			mTouchBeginY = event.getY();
		} else if (!mScaleDetectorIsActive) {

            // When the GestureDetector consumes the event, such as a double tap, the method
            // returns before the scale detector sees it.
            if (mGestureDetector.onTouchEvent(event)) {
                return true;
            }

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mGestureListener.onActionDown(event);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mGestureListener.onActionUp(event);
			}
		}

        // Every event that gets this far reaches the scale detector, whether or not a pinch is
        // active.
        mScaleDetector.onTouchEvent(event);

		// ACTION_MOVE reports unhandled, and every other action reports handled.
		return (event.getAction() != MotionEvent.ACTION_MOVE);
	}

	// Gesture event

	public interface OnEventListener {

		/**
		 * isSwipeNext is true when the finger moved right, or down for a vertical swipe.
		 */
		void onMonitorScreenGestureSwipe(boolean isSwipeNext);

		/**
		 * This class always sends type 2 from a double tap, and the channel is an absolute channel
		 * number.
		 */
		void onMonitorScreenGestureTap(int type, int channel);
	}

	/**
	 * onActionDown and onActionUp are not GestureDetector callbacks; onTouchEvent calls them
	 * directly, and onDoubleTap is the only override.
	 */
	private final class SimpleGestureListener
			extends GestureDetector.SimpleOnGestureListener {

		public boolean onActionDown(MotionEvent e) {
			mTouchBeginX = e.getX();
			mTouchBeginY = e.getY();

			return true;
		}

		public void onActionUp(MotionEvent e) {

            Log.e("Touch", "UP");

            // Ends the state that onScaleBegin started, so onScaling stays true after a pinch
            // until this finger-up.
            mScaleDetectorDetectUp = true;

            // While the scale listener reports a zoomed picture, swipes are ignored.
            boolean scaled = mOnMonitorScreenScaleLister != null?
                    mOnMonitorScreenScaleLister.isScaled() : false;

			if (!scaled) {
				// Horizontal movement is checked first. For example, from (500,200) to (150,220)
				// gives dx = -350, which is past 300, so a swipe with isSwipeNext false. Vertical
				// movement is checked only if the horizontal distance is at most 300.
				if (Math.abs(e.getX() - mTouchBeginX) > 300) {
					boolean isSwipeNext = e.getX() > mTouchBeginX;
					if (mEventListener != null) {
						mEventListener.onMonitorScreenGestureSwipe(isSwipeNext);
					}
				} else if (Math.abs(e.getY() - mTouchBeginY) > 300) {
					boolean isSwipeNext = e.getY() > mTouchBeginY;
					if (mEventListener != null) {
						mEventListener.onMonitorScreenGestureSwipe(isSwipeNext);
					}
				}
			}
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) {

            boolean scaled = mOnMonitorScreenScaleLister != null?
                mOnMonitorScreenScaleLister.isScaled() : false;

            if (!scaled) {
                int index = pointToIndex((int) e.getX(), (int) e.getY());
                if (index >= 0) {
                    // The delayed runnable reads this field, so a second double tap within 100 ms
                    // replaces the channel before the first callback runs.
                    mTappedChannel = mBaseChannel + index;

                    if (mEventListener != null) {
                        // A Handler made with no arguments uses the current thread's Looper, which
                        // for touch events is the UI thread, so the listener runs there 100 ms
                        // later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mEventListener.onMonitorScreenGestureTap(2,
                                        mTappedChannel);
                            }
                        }, 100);
                    }
                }
            }

			return true;
		}
	}

	// with scale listener
	//
    public interface OnMonitorScreenScaleListener {
		/**
		 * Its result blocks swipes and double-tap channel selection while true.
		 */
		boolean isScaled();
		boolean onMonitorScreenScaleMove(int x, int y);
        boolean onMonitorScreenScale(boolean enlarge);
	}

	/**
	 * While null, every gesture is treated as unscaled and pinches are not forwarded.
	 */
	OnMonitorScreenScaleListener mOnMonitorScreenScaleLister = null;

	public void setOnMonitorScreenScaleListener(OnMonitorScreenScaleListener listener) {
		mOnMonitorScreenScaleLister = listener;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		// The scale factor is the ratio since the last handled event. Above 1.02 (for example
		// 1.05) asks to enlarge, below 0.98 asks to shrink, and values in between fall in a dead
		// zone. Grid layouts ignore pinches.
		switch (mLayout) {
			case Full:
				Log.e("DORDATIX", "scale factor" + detector.getScaleFactor());
				if (detector.getScaleFactor() > 1.02f) {
					if (mOnMonitorScreenScaleLister != null) {
						// The listener's return value goes back to the ScaleGestureDetector; false
						// makes it keep building the factor from the earlier span.
						return mOnMonitorScreenScaleLister.onMonitorScreenScale(true);
					}
				} else if (detector.getScaleFactor() < 0.98f) {
					if (mOnMonitorScreenScaleLister != null) {
						return mOnMonitorScreenScaleLister.onMonitorScreenScale(false);
					}
				}
				break;
			default:
				break;
		}
		// Returning true resets the factor, so each event in the dead zone starts from a ratio of
		// 1 again.
		return true;
	}

    private UserSettings mSettings;
    private boolean mScaleDetectorIsActive = false;
    private boolean mScaleDetectorDetectUp = true;
    /**
     * True while a pinch is in progress, and also after it ends until onActionUp sets
     * mScaleDetectorDetectUp.
     */
    public boolean onScaling() { return mScaleDetectorIsActive || (mScaleDetectorDetectUp? false : true); }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.e("DORDATIX", "scale begin");
        mScaleDetectorIsActive = true;
        mScaleDetectorDetectUp = false;

		return true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
        Log.e("DORDATIX", "onscale end");
        // Only the active flag is cleared here; the "detect up" flag waits for the finger-up in
        // onActionUp.
        mScaleDetectorIsActive = false;
	}

	///////////////////////////////////////////////////////////////////////////////

	protected class ChannelSurface {
		/**
		 * Holds the channel's latest frame at its decoded size; null until the first frame, or
		 * when allocation fails.
		 */
		public Bitmap mBitmap = null;
		/**
		 * Absolute channel number; drawSurface subtracts mBaseChannel from it to find the grid
		 * cell.
		 */
		public int mNumber = 0;
		public int mWidth = 0;
		public int mHeight = 0;
		/**
		 * Info for the last frame drawn; stays null until a frame arrives, which capture and
		 * redrawCanvas check.
		 */
		public FrameInfo mFrameInfo;

		public ChannelSurface(int inChananelNumber) {
			mNumber = inChananelNumber;
		}

		/**
		 * Reuses the bitmap when the size is unchanged and otherwise recycles it and reallocates.
		 * If allocation fails, mBitmap stays null, so blitFrame and clear do nothing and
		 * drawInRect paints black.
		 */
		public void setSize(int inWidth, int inHeight) {

			if ((mBitmap != null) && (mWidth == inWidth) && (mHeight == inHeight)) {
				return;
			}

			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
				System.gc();
			}

			mWidth = inWidth;
			mHeight = inHeight;
			try {
				mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			} catch (Exception | OutOfMemoryError e) {
				mBitmap = null;
				System.gc();
			}
		}

		public void blitFrame(int[] pixbuf, int w, int h) {
			if (mBitmap == null)
				return;

			// The row stride is the bitmap width, which matches w because drawSurface sizes the
			// bitmap to the frame first.
			mBitmap.setPixels(pixbuf, 0, mWidth, 0, 0, w, h);
		}

		public void clear() {
			if (mBitmap == null)
				return;

			Canvas c = new Canvas(mBitmap);
			c.drawARGB(255, 0, 0, 0);
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();

			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
				System.gc();
			}
		}

		/**
		 * A null source rectangle scales the whole bitmap into dst. With no bitmap, drawARGB fills
		 * the entire canvas black, not only dst.
		 */
		public void drawInRect(Canvas canvas, Rect dst) {
			if (mBitmap != null) {
				canvas.drawBitmap(mBitmap, null, dst, null);
			} else {
				canvas.drawARGB(255, 0, 0, 0);
			}
		}
	}

	/**
	 * Off-screen composite that grid layouts paint each channel cell into; its size is the
	 * display's size in landscape.
	 */
	protected class ScreenContext {
		public Bitmap mBitmap = null;
		public int mWidth = 0;
		public int mHeight = 0;
		public Canvas mCanvas = null;

		public ScreenContext(int inWidth, int inHeight) {

			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
				System.gc();
			}
			if (mCanvas != null){
				mCanvas = null;
			}

			mWidth = inWidth;
			mHeight = inHeight;
			// mCanvas is created only after the bitmap exists, so clear needs a successful
			// allocation.
			try {
				mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			} catch (Exception e) {
				mBitmap.recycle();
				mBitmap = null;
				System.gc();
				return;
			}

			mCanvas = new Canvas(mBitmap);
		}

		public void clear() {
			mCanvas.drawARGB(255, 0, 0, 0);
		}
	}

	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; most drawing and touch code
	 * depends on it.
	 */
	private ScreenContext mScreen = null;
	/**
	 * Indexed directly by channel number; entries are null until surfaceCreated fills them.
	 */
	private ChannelSurface[] mSurfaceArray = null;
	private SurfaceHolder mHolder = null;
	private MonitorScreenLayout mLayout = MonitorScreenLayout.FourByFour;
	/**
	 * First channel shown; a channel's cell index is its number minus this value.
	 */
	private int mBaseChannel = 0;

	private boolean mPtz;
	private boolean mOsd;
	private boolean mPlayback;
	private PtzControlView mPtzControl = null;
	private PlaybackControlView mPlaybackControl = null;

	private ScaleGestureDetector mScaleDetector = null;

	private SimpleGestureListener mGestureListener;
	private GestureDetector mGestureDetector;
	private OnEventListener mEventListener;
	private float mTouchBeginX;
	private float mTouchBeginY;
	int mTappedChannel;

	private Context mContext = null;

	public MonitorScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mSettings = new UserSettings(context);
		mHolder = getHolder();
		mHolder.addCallback(this);

		mContext = context;

		// Channel numbers index this array directly, so valid channels are 0 through 31.
		mSurfaceArray = new ChannelSurface[32];
		for (int i = 0; i < 32; ++i) {
			mSurfaceArray[i] = null;
		}

		// On-screen text is on by default.
		mOsd = true;

		mGestureListener = new SimpleGestureListener();
		mGestureDetector = new GestureDetector(getContext(), mGestureListener);

		mScaleDetector = new ScaleGestureDetector(getContext(), this);


	}

	public void drawSurface(FrameInfo frameInfo, VideoFrame videoFrame) {
		// Frames are dropped until surfaceCreated fills the array.
		if (mSurfaceArray[frameInfo.mChannel] == null) {
			return;
		}

		ChannelSurface targetSurface = mSurfaceArray[frameInfo.mChannel];

		if (mScreen.mWidth == 0) return;
		if (mScreen.mHeight == 0) return;

		if (mLayout == MonitorScreenLayout.Full) {
			// The bitmap follows each frame's size, so a resolution change reallocates it.
			targetSurface.setSize(videoFrame.mWidth, videoFrame.mHeight);
		} else {
            targetSurface.setSize(videoFrame.mWidth, videoFrame.mHeight);
		}

		// Exceptions from copying the pixels are swallowed; the previous image stays, but the
		// frame info is still replaced.
		try {
			targetSurface.blitFrame(videoFrame.mPixbuf, videoFrame.mWidth, videoFrame.mHeight);
		} catch (Exception e) {
			;
		}
		targetSurface.mFrameInfo = frameInfo;

		// Grid layouts paint the cell into the screen bitmap right away. For example, in
		// FourByFour with base 16 and a 1920x1080 screen, channel 21 is index 5, which is row 1
		// and column 1, giving the rect (480,270,960,540). Full layout skips this step because
		// redrawCanvas draws the base channel directly.
		if (mLayout != MonitorScreenLayout.Full) {
			Rect rect = surfaceRectAtIndex((targetSurface.mNumber - mBaseChannel), mScreen.mWidth, mScreen.mHeight);
			targetSurface.drawInRect(mScreen.mCanvas, rect);

			if (mOsd) {
				drawFrameInfo(targetSurface.mFrameInfo, mScreen.mCanvas, rect, fontSize());
			}
		}

		// Every incoming frame repaints the whole surface.
		redrawCanvas();
	}

	public void setPtzControl(PtzControlView ptzControl) {
		mPtzControl = ptzControl;
	}

	public void setPlaybackControl(PlaybackControlView playbackControl) {
		mPlaybackControl = playbackControl;
	}

	public MonitorScreenLayout getLayout() {
		return mLayout;
	}

	public void setLayout(MonitorScreenLayout layout) {
		mLayout = layout;
		// Leaving Full turns PTZ off and disables playback stepping, and Full turns stepping back
		// on. No redraw happens here.
		if (mLayout != MonitorScreenLayout.Full) {
			setPtz(false);
			if (mPlaybackControl != null)
				mPlaybackControl.setStepEnable(false);
		}else{
			if (mPlaybackControl != null)
				mPlaybackControl.setStepEnable(true);
		}
	}

	public void setBaseChannel(int base_channel) {
		mBaseChannel = base_channel;
	}

	public int getBaseChannel() {
		return mBaseChannel;
	}

	public void clear() {
		if (mScreen != null) {
			mScreen.clear();
			clearCanvas();
		}
	}

	public Bitmap capture(Date captureTime) {

		// Full layout never composites into the screen bitmap, so the base channel is drawn into
		// it here before returning.
		if (mLayout == MonitorScreenLayout.Full) {
			ChannelSurface fullSurface = mSurfaceArray[mBaseChannel];
			if (fullSurface.mFrameInfo != null) {
				Rect rect = new Rect(0, 0, mScreen.mWidth, mScreen.mHeight);
				fullSurface.drawInRect(mScreen.mCanvas, rect);

				if (mOsd) {
					drawFrameInfo(fullSurface.mFrameInfo, mScreen.mCanvas, rect, fontSize());
				}
			}
		}

		// During playback a copy is stamped with the date; otherwise the live screen bitmap itself
		// is returned, and later frames keep drawing into it.
		if (mPlayback) {
			Bitmap bitmapCopy = mScreen.mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmapCopy);

			Rect rect = new Rect(0, 0, mScreen.mWidth, mScreen.mHeight);
			drawPlaybackInfo(captureTime, canvas, rect, fontSize());

			return bitmapCopy;
		} else {
			return mScreen.mBitmap;
		}
	}

	public boolean osd() {
		return mOsd;
	}

	public void setOsd(boolean osd) {
		mOsd = osd;
		// In grid layouts the text is baked into the screen bitmap, so the change shows as each
		// channel's next frame arrives.
		redrawCanvas();
	}

	public boolean ptz() {
		return mPtz;
	}

	public void setPtz(boolean ptz) {
		mPtz = ptz;
		if (mPtzControl != null) {
			mPtzControl.setVisibility(ptz ? View.VISIBLE : View.GONE);
		}
	}

	public boolean playback() {
		return mPlayback;
	}

	public void setPlayback(boolean playback) {
		mPlayback = playback;
		if (mPlaybackControl != null) {
			mPlaybackControl.setVisibility(playback ? View.VISIBLE : View.GONE);
		}
	}

	public boolean paused() {
		if (mPlaybackControl != null) {
			return mPlaybackControl.paused();
		}

		// With no playback control, the view reports not paused.
		return false;
	}

	public void setPaused(boolean paused) {
		if (mPlaybackControl != null) {
			mPlaybackControl.setPaused(paused);
		}
	}

	public int speed() {
		if (mPlaybackControl != null) {
			return mPlaybackControl.speed();
		}

		// With no playback control, the speed is 1.
		return 1;
	}

	public void setSpeed(int speed) {
		if (mPlaybackControl != null) {
			mPlaybackControl.setSpeed(speed);
		}
	}

	public void setOnEventListener(OnEventListener listener) {
		mEventListener = listener;
	}

	public void layoutPtzControl() {
		// Sizes the PTZ overlay to the video area, with margins equal to the letterbox bars. A
		// 1000x450 view with a 1920x1080 screen gives rect (100,0,900,450), so the left and right
		// margins are 100.
		Rect rect = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rect.width(), rect.height());
		params.setMargins(rect.left, rect.top, getWidth() - rect.right, getHeight() - rect.bottom);

		if (mPtzControl != null) {
			mPtzControl.setLayoutParams(params);
		}
	}

	public void layoutPlaybackControl(){
	}


	private void clearCanvas() {
		if (mScreen == null) return;
		Rect fitRect = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);
		// Done twice so that both buffers the surface alternates between are painted black, not
		// just the one returned first.
		for (int i = 0; i < 2; ++i) {
			Canvas canvas = mHolder.lockCanvas();
			if (canvas != null) {
				try {
					// Drawing holds the lock on mHolder, so it does not interleave with other code
					// that locks on the holder.
					synchronized (mHolder) {
						canvas.drawARGB(255, 0, 0, 0);
						drawGrid(canvas, fitRect);
					}
				} finally {
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	private void redrawCanvas() {
		Canvas canvas = mHolder.lockCanvas();
		if (canvas != null) {
			try {
				synchronized (mHolder) {
					Rect fitRect = boundsAspectFit(new Rect(0, 0, getWidth(), getHeight()), mScreen.mWidth, mScreen.mHeight);

					// Grid layouts blit the composite and draw lines over it. Full layout scales
					// the base channel's bitmap straight onto the surface, with the text drawn at
					// surface resolution.
					if (mLayout != MonitorScreenLayout.Full) {
						drawScreen(canvas, fitRect);
						drawGrid(canvas, fitRect);
					} else {
						ChannelSurface fullSurface = mSurfaceArray[mBaseChannel];
						fullSurface.drawInRect(canvas, fitRect);

						if (mOsd && fullSurface.mFrameInfo != null) {
							drawFrameInfo(fullSurface.mFrameInfo, canvas, fitRect, fontSize());
						}
					}
				}
			} finally {
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// do nothing
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // Sizes the screen bitmap to the display in landscape, with the longer side as width. A
        // portrait display of 1080x2340 gives ScreenContext(2340, 1080). When no WindowManager or
        // display is available, 1920x1080 is used.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		int max=1920;
		int min=1080;
		if (wm != null){
			Display display = null;

            display = wm.getDefaultDisplay();
			if (display != null) {

				max = display.getHeight();
				min = display.getWidth();
				Log.e("MonitorScreenView", "Serch size : " + String.format("[%d x %d]", min, max));

				if (max <= min){
					int temp = max;
					max = min;
					min = temp;
				}
			}
		}

		Log.e("MonitorScreenView", "surfaceCreated [" + min + "-" + max + "]" );


		mScreen = new ScreenContext(max, min);

		// init surface
		//
		for (int i =0; i < 32; ++i) {
			// Fresh surfaces have no bitmap until their first frame sizes them.
			mSurfaceArray[i] = new ChannelSurface(i);
		}

		clearCanvas();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Clearing these references makes drawSurface and onTouchEvent bail out until the surface
		// is created again.
		if (mScreen != null){
			if (mScreen.mBitmap != null) {
				mScreen.mBitmap.recycle();
				mScreen.mBitmap = null;
			}
			if (mScreen.mCanvas != null){
				mScreen.mCanvas = null;
			}
			mScreen = null;
		}

		for (int i =0; i < 32; ++i) {
			if ( mSurfaceArray[i] != null ) {
				if ( mSurfaceArray[i].mBitmap != null){
					mSurfaceArray[i].mBitmap.recycle();
					mSurfaceArray[i].mBitmap = null;
				}
				mSurfaceArray[i] = null;
			}

		}
		System.gc();

	}

	private void drawScreen(Canvas canvas, Rect fitRect) {
		// Scales the composite into the fit rectangle; this requires mScreen.mBitmap to be
		// non-null.
		canvas.drawBitmap(mScreen.mBitmap, null, fitRect, null);
	}

	private void drawGrid(Canvas canvas, Rect fitRect) {
		// Insets by 0.6 px on each side so the border lines fall inside the rect.
		double x = fitRect.left + 0.6;
		double y = fitRect.top + 0.6;
		double w = fitRect.width() - 1.2;
		double h = fitRect.height() - 1.2;

		double cellW = 0, cellH = 0;
		int layoutDisc = 0;

		switch (mLayout) {
			case FourByFour:
				layoutDisc = 4;
				cellW = w / layoutDisc;
				cellH = h / layoutDisc;
				break;
			case ThreeByThree:
				layoutDisc = 3;
				cellW = w / layoutDisc;
				cellH = h / layoutDisc;
				break;
			case TwoByTwo:
				layoutDisc =2;
				cellW = w / layoutDisc;
				cellH = h / layoutDisc;
				break;
			case Full:
				layoutDisc =1;
				cellW = w / layoutDisc;
				cellH = h / layoutDisc;
				break;
		}

		Paint paint = new Paint();
		paint.setARGB(255, 64, 64, 64);

		// Draws cell count plus one lines in each direction, for example 5 and 5 for FourByFour;
		// Full draws only the border.
		for (int i = 0; i <= layoutDisc; ++i) {
			int ax = (int)(x + i * cellW);
			canvas.drawLine(ax, (int)y, ax, (int)(y + h), paint);
		}

		for (int i = 0; i <= layoutDisc; ++i) {
			int ay = (int)(y + i * cellH);
			canvas.drawLine((int)x, ay, (int)(x + w), ay, paint);
		}
	}

	private void drawPlaybackInfo(Date captureTime, Canvas canvas, Rect rect, int fontSize) {
		// The first four tokens of Date.toGMTString keep the day, month, year and time, and drop
		// the trailing "GMT".
		String gmtTimeText = captureTime.toGMTString();
		String[] gmtTimeTokens = gmtTimeText.split(" ");

		String captureDateText = String.format("%s %s %s %s", gmtTimeTokens[0],
																gmtTimeTokens[1],
																gmtTimeTokens[2],
																gmtTimeTokens[3]);

		// Draws in a 20 px band along the bottom edge, left-aligned.
		drawText(captureDateText, canvas, new Rect(rect.left,
														rect.bottom - 20,
														rect.width(),
														rect.bottom - 20 + 20),
				fontSize, Paint.Align.LEFT);
	}

	private void drawFrameInfo(FrameInfo frameInfo, Canvas canvas, Rect rect, int fontSize) {

        String topLeft = null;
        // Channel and title both on gives the label text, channel only gives the channel text,
        // title only gives mTitle, and neither gives no text.
        if (mSettings.shouldChannelDisplay() == true) {

            if (mSettings.shouldTitleDisplay() == true) {
                topLeft = frameInfo.getLabelText();
            } else {
                topLeft = frameInfo.getChannelText();
            }
        } else {
            if (mSettings.shouldTitleDisplay() == true) {
                topLeft = frameInfo.mTitle;
            }
        }

		if (canvas.getWidth() >= 1920) {  // as-is : Full HD, width = 1920
			// For example, Full layout's 40 becomes 80 on a canvas 1920 or more pixels wide.
			fontSize *= 2;
		}

        int padding = 5;

        if (topLeft != null) {
            // Despite the variable name, this band ends padding above the bottom, so the text sits
            // at the bottom-left.
            drawText(topLeft, canvas, new Rect(rect.left + padding,
                            rect.top + rect.height() - fontSize - padding,
                            rect.width() + rect.left + padding,
                            rect.top + rect.height() - fontSize - padding + fontSize),
                    fontSize, Paint.Align.LEFT);
        }

        if (mSettings.shouldStatusDisplay() == true) {
            String bottomLeft = frameInfo.getStatusText(mContext);

            // Status text goes at the top-left, clipped to the first third of the width.
            drawText(bottomLeft, canvas, new Rect(rect.left + padding,
                            rect.top + padding,
                            (rect.width() * 1 / 3) + rect.left + padding,
                            rect.top + padding + fontSize),
                    fontSize, Paint.Align.LEFT);
        }

        if (mSettings.shouldTimeDisplay() == true) {

            // The time appears only in cells at least 160 wide; a 4x4 cell on a 1920 screen is 480
            // wide.
            if (rect.width() >= 160) {
                String bottomRight = frameInfo.getDateText();
                // The right edge works out to about rect.right - 5. For width 480 that is left +
                // 160 + 320 - 5 = left + 475, with the text right-aligned there.
                drawText(bottomRight, canvas, new Rect(rect.left + (rect.width() * 1 / 3),
                                rect.top + padding,
                                (rect.width() * 2 / 3) - 5 + rect.left + (rect.width() * 1 / 3),
                                rect.top + padding + fontSize),
                        fontSize, Paint.Align.RIGHT);
            }
        }
	}

	private void drawText(String text, Canvas canvas, Rect rect, int fontSize, Paint.Align align) {
		Paint paint = new Paint();

		int x = 0;
		int y = 0;
		// The rect's bottom is the text baseline, and alignment picks the left or right edge as
		// the anchor.
		if (align == Paint.Align.LEFT) {
			x = rect.left;
			y = rect.bottom;
		} else {
			x = rect.right;
			y = rect.bottom;
		}

		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(fontSize);
		paint.setTextAlign(align);

		float textWidth = paint.measureText(text);

		// Truncates in proportion to width. For example, 40 characters measuring 400 px in a 300
		// px rect keep 40*300/400 = 30 characters. This is approximate because glyph widths vary.
		if (textWidth > rect.right - rect.left) {
			int textWidthInt = (int) textWidth;
			int maxLength = text.length()
					* (rect.right - rect.left)
					/ textWidthInt;
			text = text.substring(0, maxLength);
		}

		// Four copies offset by 1 px in black outline the white text, so it stays readable on any
		// video.
		paint.setARGB(255, 0, 0, 0);
		canvas.drawText(text, x, y - 1, paint);
		canvas.drawText(text, x, y + 1, paint);
		canvas.drawText(text, x - 1, y, paint);
		canvas.drawText(text, x + 1, y, paint);

		paint.setARGB(255, 255, 255, 255);
		canvas.drawText(text, x, y, paint);
	}

	private int fontSize() {
		// Fewer cells get larger text; drawFrameInfo doubles these on wide canvases.
		switch (mLayout) {
			case FourByFour: return 18;
			case ThreeByThree: return 22;
			case TwoByTwo: return 26;
			case Full: return 40;
		}

		return 18;
	}

	private Rect surfaceRectAtIndex(int index, int totalWidth, int totalHeight) {

		double surfaceWidth = 0;
		double surfaceHeight = 0;
		double xPos = 0;
		double yPos = 0;
        int cellCount = 0;
        int cellIndex = 0;

		switch (mLayout) {
			case FourByFour:
                cellCount = 4;
                // The index wraps modulo the cell count, and coordinates are in screen-bitmap
                // space, not view space.
                cellIndex = index % (cellCount * cellCount);
				surfaceWidth = totalWidth / (double) cellCount;
				surfaceHeight = totalHeight / (double) cellCount;
				xPos = (cellIndex % cellCount) * surfaceWidth;
				yPos = (cellIndex / cellCount) * surfaceHeight;
				break;
			case ThreeByThree:
                cellCount = 3;
                cellIndex = index % (cellCount * cellCount);
				surfaceWidth = totalWidth / (double) cellCount;
				surfaceHeight = totalHeight / (double) cellCount;
				xPos = (cellIndex % cellCount) * surfaceWidth;
				yPos = (cellIndex / cellCount) * surfaceHeight;
				break;
			case TwoByTwo:
                cellCount =2;
                cellIndex = index % (cellCount * cellCount);
				surfaceWidth = totalWidth / (double) cellCount;
				surfaceHeight = totalHeight / (double) cellCount;
				xPos = (cellIndex % cellCount) * surfaceWidth;
				yPos = (cellIndex / cellCount) * surfaceHeight;
				break;
			case Full:
                cellCount =1;
                cellIndex = index % (cellCount * cellCount);
				surfaceWidth = totalWidth / (double) cellCount;
				surfaceHeight = totalHeight / (double) cellCount;
				xPos = (cellIndex % cellCount) * surfaceWidth;
				yPos = (cellIndex / cellCount) * surfaceHeight;
				break;
		}

		// Edges are truncated from doubles, so neighboring cells meet with no gap. In 3x3 at width
		// 1000, the cells span 0–333, 333–666 and 666–1000.
		return new Rect((int) xPos, (int) yPos,
				(int) (xPos + surfaceWidth),
				(int) (yPos + surfaceHeight));
	}

	private Rect boundsAspectFit(Rect containter, int videoWidth, int videoHeight) {
        // Fits to the container's height first and shrinks to its width if the result is too wide.
        // For an 800x600 view with 1920x1080 video, vx = 1066.7 is over 800, so vx becomes 800 and
        // vy 450, giving (0,75,800,525).
        double videoAspect = (double) videoWidth / (double) videoHeight;
        double vy = containter.height();
        double vx = vy * videoAspect;

		if (vx > containter.width()) {
			vx = containter.width();
			vy = vx / videoAspect;
		}

        // Centering uses the view size rather than the container's offset, which matches because
        // every caller passes (0, 0, getWidth(), getHeight()).
        double x = (getWidth() - vx) / 2.0f;
        double y = (getHeight() - vy) / 2.0f;

		return new Rect((int) x, (int) y, (int) (x + vx), (int) (y + vy));
	}
}
