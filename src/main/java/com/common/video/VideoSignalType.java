/*
 * Holds one video signal standard code, NTSC, PAL or SECAM, set by number or by case-insensitive
 * name
 */
package com.common.video;

public class VideoSignalType {
	public static final int NONE  = (0);
	public static final int NTSC  = (1);
	public static final int PAL  = (2);
	public static final int SECAM  = (3);
	
	/**
	 * Assigned before the constructor calls set, so an unmatched argument such as 7 leaves the
	 * type at NONE
	 */
	private int m_VideoSignalType = NONE;
	
	public VideoSignalType(int value)
	{
		set(value);
	}
	public VideoSignalType(String value)
	{
		set(value);
	}
	
	// Unknown values (including NONE) leave the current type unchanged
	public void set( int value) 
	{
		switch(value)
		{
			case NTSC:
				m_VideoSignalType= NTSC;
				return;
				
			case PAL:
				m_VideoSignalType= PAL;
				return;
				
			case SECAM:
				m_VideoSignalType= SECAM;
				return;
				
		};
	}
	
	/**
	 * Needs a non-null value and matches the whole name ignoring case, e.g. "Pal" gives PAL; any
	 * other text changes nothing
	 */
	public void set( String value) 
	{
		if (value.compareToIgnoreCase("NTSC")==0)
		{
			m_VideoSignalType= NTSC;
		}
		if (value.compareToIgnoreCase("PAL")==0)
		{
			m_VideoSignalType= PAL;
		}
		if (value.compareToIgnoreCase("SECAM")==0)
		{
			m_VideoSignalType= SECAM;
		}
	}
	
	public int get()
	{
		return m_VideoSignalType;
	}
}
