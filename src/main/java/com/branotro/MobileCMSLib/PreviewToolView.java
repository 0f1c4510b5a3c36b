/*
 * A layout holding a grid of preview cells, with 5 columns when the inflated layout contains the
 * landscape marker view and 3 otherwise. drawPreview copies a video frame's pixels into a new
 * bitmap and outlines a caption on it. It then passes the bitmap to the adapter, which places it
 * by minute. reset changes the start time and rebinds the grid. Grid item clicks go to the
 * listener by position, and drag moves are swallowed so the grid does not scroll.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Date;

///////////////////////////////////////////////////////////////////////////////
// PreviewToolView 
public class PreviewToolView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnTouchListener {
	private GridView mGridView;
	private OnClickListener mClickListener;
	private PreviewToolAdapter mPreviewAdapter;
	private PreviewSurface[] mPreviewSurfaces;
	
	public PreviewToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.preview_tool_view, this);
		
		mGridView = (GridView)findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnTouchListener(this);
		
		// landscape layout shows more preview cells
		int numColumns = 3;
		// The landscape resource variant of the layout is recognised by the presence of this id.
		if ( findViewById(R.id.landscape) != null )
			numColumns = 5;
		mPreviewAdapter = new PreviewToolAdapter(context, numColumns);
		mGridView.setAdapter(mPreviewAdapter);
		mPreviewSurfaces = new PreviewSurface[numColumns];
		mPreviewAdapter.notifyDataSetChanged();
	}
	
	public void setOnClickListener(OnClickListener listener) {
		mClickListener = listener;
	}
	
	/**
	 * Rebinding relabels the cells and refreshes the adapter's per-position holders for the new
	 * start time.
	 */
	public void reset(Date t) {
		mPreviewAdapter.setBeginTime(t);
		mPreviewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Each call builds a new surface, so every cell keeps its own bitmap and a later frame does
	 * not overwrite an earlier cell.
	 */
	public void drawPreview(VideoFrame frame, Date t, String txt) {
		PreviewSurface ps = new PreviewSurface();
		int width = frame.mWidth;
		int height =frame.mHeight;
		ps.setSize(width, height);
		ps.blitFrame(frame.mPixbuf, width, height);
		// The rect's bottom, 40, is the text baseline and its left, 0, the start, so the caption
		// sits near the top-left corner.
		drawText(txt, new Canvas(ps.mBitmap), new Rect(0, 30, width, 40), 40, Paint.Align.LEFT);
		mPreviewAdapter.drawPreview(t, ps.mBitmap);
	}
	// draws white text with a black outline
	private void drawText(String text, Canvas canvas, Rect textRect, int fontSize, Paint.Align align) {
		Paint paint = new Paint();
		float x = 0, y = 0;
		// Any alignment other than LEFT anchors at the rect's right edge.
		if ( align == Paint.Align.LEFT ) {
			x = textRect.left;
			y = textRect.bottom;
		}
		else {
			x = textRect.right;
			y = textRect.bottom;
		}
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(fontSize);
		paint.setTextAlign(align);
		// Four black copies offset by one pixel up, down, left and right are drawn first; white is
		// drawn last so it sits over them and leaves a one-pixel outline.
		paint.setARGB(255, 0, 0, 0);
		canvas.drawText(text, x, y-1, paint);
		canvas.drawText(text, x, y+1, paint);
		canvas.drawText(text, x-1, y, paint);
		canvas.drawText(text, x+1, y, paint);
		paint.setARGB(255, 255, 255, 255);
		canvas.drawText(text, x, y, paint);
	}
	///////////////////////////////////////////////////////////////////////////////////
	// Override Functions for AdapterView.OnItemClickListener
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		// The index is the grid position, which is also the adapter's minute offset.
		if ( mClickListener != null  )
			mClickListener.onPreviewClick(index);						
	}
	// consumes move events so the grid does not scroll
	public boolean onTouch(View v, MotionEvent event) {
		// Any other action returns false, so taps still reach the grid and item clicks still fire.
		if ( event.getAction() == MotionEvent.ACTION_MOVE )
			return true;
		else
			return false;
	}

	protected class PreviewSurface {
		public Bitmap mBitmap = null;
		public int mWidth = 0;
		public int mHeight = 0;

		public PreviewSurface() { }
		
		public void setSize(int width, int height) {
			// Out-of-range sizes fall back to fixed values, for example 1280 x 720 becomes 360 x
			// 240 and a width of -1 becomes 360.
			if ( width < 0 || width > 720 ) width = 360;
			if ( height < 0 || height > 576 ) height = 240;
			// The existing bitmap is kept when the size is unchanged; otherwise it is recycled
			// before a new ARGB_8888 bitmap replaces it.
			if ( mBitmap != null && 
				 mWidth==width && mHeight==height )
				return;
			if ( mBitmap != null ) {
				mBitmap.recycle();
				mBitmap = null;
			}
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mWidth = width;
			mHeight = height;
		}
		
		public void blitFrame(int[] pixbuf, int width, int height) {
			try {
				// Rows are read with the bitmap width as the stride; if the frame is wider or
				// taller than the bitmap, or pixbuf is too short, the call throws, the error is
				// only logged, and the bitmap keeps its previous pixels.
				mBitmap.setPixels(pixbuf, 0, mWidth, 0, 0, width, height);
			}
			catch (Exception e) {
				Log.v("DORDATIX", "Preview Draw Error");
			}
		}
		
		public void clear() {
			if ( mBitmap != null ) {
				Canvas c = new Canvas(mBitmap);
				c.drawARGB(0, 0, 0, 0);
			}
		}
		
		/**
		 * The bitmap is scaled to fill the given rect; when there is no bitmap, the whole canvas
		 * is painted opaque black.
		 */
		public void drawInRect(Canvas canvas, Rect frame) {
			if (mBitmap != null)
				canvas.drawBitmap(mBitmap, null, frame, null);
			else
				canvas.drawARGB(255, 0, 0, 0);
		}
	}

	public interface OnClickListener {
		public void onPreviewClick(int index);
	}

}
/* End of PreviewToolView */
