/*
 * Keeps one frame layout as a RES record of title code, full size, image size and start offset,
 * beside a static table of preset RES values indexed by the standard constants. Either set method
 * replaces the record, and the int getters read its fields, answering -1 while it is null
 */
package com.common.video;

public class VideoResulution {
	/**
	 * Many names share a value, and 0, 1 and 2 double as indexes into g_Resolution
	 */
	public static final int NONE = (0);
	public static final int NONESTANDARD = (0);
	public static final int HALF = (0);
	public static final int CIF = (0);
	public static final int SD = (0);
	public static final int D1 = (0);
	public static final int HD = (0);
	public static final int VGA = (0);
	
	public static final int PAL_SD = (1);
	public static final int PAL_HD = (1);
	public static final int PAL_ANALOG = (1);

	public static final int NTSC_SD = (2);
	public static final int NTSC_HD = (2);
	public static final int NTSC_ANALOG = (2);

	/**
	 * Only indexes 0 and 1 are filled, both with 720x576 full size, 704x576 image size and offset
	 * 0,0; index 2 stays null
	 */
	public static RES []g_Resolution = new RES[3];
	static 
	{
		g_Resolution[NONESTANDARD] = new RES(1, 720,  576,  704,  576,  0, 0);
		g_Resolution[1] = new RES(1, 720,  576,  704,  576,  0, 0);
	}
	
	/**
	 * Null until a set method runs, since no constructor assigns it
	 */
	private RES m_MyResolution;
	

	static class RES
	{
		public int m_Title;
		public int m_Width;
		public int m_Height;
		
		public int m_ImageWidth;
		public int m_ImageHeight;
		
		public int m_StartX;
		public int m_StartY;
		
		RES(int title, int width, int height, int iWidth, int iHeight, int startX, int startY)
		{
			m_Title = title;
			
			m_Width = width;
			m_Height = height;
			
			m_ImageWidth = iWidth;
			m_ImageHeight = iHeight;
			
			m_StartX = startX;
			m_StartY= startY;
		}
	}
	
	/**
	 * Returns the held reference itself, so edits to its public fields show in the int getters
	 */
	public RES get()
	{
		return m_MyResolution;
	}
	
	public int getWitdh()
	{
		if (m_MyResolution !=null)
		{
			return m_MyResolution.m_Width;
		}
		
		return -1;
	}
	
	public int getHeight()
	{
		if (m_MyResolution !=null)
		{
			return m_MyResolution.m_Height;
		}
		
		return -1;
	}
	
	public int getImageWidth()
	{
		if (m_MyResolution !=null)
		{
			return m_MyResolution.m_ImageWidth;
		}
		
		return -1;
	}
	public int getIamgeHeight()
	{
		if (m_MyResolution !=null)
		{
			return m_MyResolution.m_ImageHeight;
		}
		
		return -1;
	}
	public int getStartX()
	{
		if (m_MyResolution !=null)
		{
			return m_MyResolution.m_StartX;
		}
		
		return -1;
	}
	public int getStartY()
	{
		if (m_MyResolution !=null)
		{
			return m_MyResolution.m_StartY;
		}
		
		return -1;
	}
	public void set(int title, int width, int height, int imageWidth, int imageHeight, int startX, int startY) 
	{
		m_MyResolution = new RES(title, width, height, imageWidth, imageHeight, startX, startY);
	}
	/**
	 * Keeps the reference without copying, so a table entry passed in stays shared with
	 * g_Resolution; passing null makes the int getters return -1
	 */
	public void set(RES resouloton)
	{
		m_MyResolution = resouloton;
	}
	
}
