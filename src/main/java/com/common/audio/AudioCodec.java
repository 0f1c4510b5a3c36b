/*
 * Holds one audio codec code from the class constants, set either by number or by case-insensitive
 * name and read back with get
 */
package com.common.audio;

public class AudioCodec {
	public static final int NONE  = (0);
	public static final int PCM  = (1);
	public static final int ADPCM  = (2);
	public static final int G721  = (3);
	public static final int G722 = (4);
	
	/**
	 * Assigned before the constructor calls set, so an unmatched argument such as 9 or "MP3"
	 * leaves the codec at NONE
	 */
	private int m_AudioCodec = NONE;
	
	
	public AudioCodec(int value)
	{
		set(value);
	}
	public AudioCodec(String value)
	{
		set(value);
	}
	
	// Unknown values (including NONE) leave the current codec unchanged
	public void set(int value) 
	{
		switch (value)
		{
			case PCM:
				m_AudioCodec = PCM;
				return;
			case ADPCM:
				m_AudioCodec = ADPCM;
				return;
			case G721:
				m_AudioCodec = G721;
				return;	
			case G722:
				m_AudioCodec = G722;
				return;
		}
		
	}
	
	/**
	 * Needs a non-null value and matches the whole name ignoring case, so "adpcm" selects ADPCM
	 * but " PCM" changes nothing
	 */
	public void set(String value) 
	{
		if (value.compareToIgnoreCase("PCM")==0)
		{
			m_AudioCodec = PCM;
		}
		if (value.compareToIgnoreCase("ADPCM")==0)
		{
			m_AudioCodec = ADPCM;
		}
		if (value.compareToIgnoreCase("G721")==0)
		{
			m_AudioCodec = G721;
		}
		if (value.compareToIgnoreCase("G722")==0)
		{
			m_AudioCodec = G722;
		}
	}
	
	public int get()
	{
		return m_AudioCodec;
	}
}
