/*
 * Holds one frame's size, original size and zoom state, with the pixel array taken from a static
 * buffer.
 */
package com.branotro.MobileCMSLib;

// Pixel buffer and scaling state of a video frame
public class VideoFrame 
{	
	public int[] 		mPixbuf;	
	public float        mScaleFactor; 
	public int          mScaleCenterX;
	public int          mScaleCenterY;
	
	public int  		mHeight;
	public int   		mWidth;
	public  int   		mOrgHeight;
	public  int   		mOrgWidth;
	
	// Shared buffer large enough for a 1920x1080 frame
	public static int gPixBuf[] = new int[(1920* 1080) ];
	
	public void  setSize(int width, int height, int OrgWidth,int OrgHeight) throws Exception
	{		
		mOrgHeight= OrgHeight;
		mOrgWidth   = OrgWidth; 
		// Reattaches only on first use or a size change, and always to the shared gPixBuf, so all
		// frames write into one array; width*height must stay within its 1920*1080 ints.
		if(mPixbuf == null || width != mWidth || height != mHeight)
		{
			mPixbuf = gPixBuf;			
			mWidth  = width;  
			mHeight = height;			
		}
	}	
	
	public VideoFrame()
	{		
	    mScaleFactor =1.0f;         
	    mScaleCenterX=0;
		mScaleCenterY= 0;
		mHeight		 = 0;
		mWidth		 = 0;
		mOrgHeight   = 0;
		mOrgWidth    = 0;
		mPixbuf      = null;
	}

}
