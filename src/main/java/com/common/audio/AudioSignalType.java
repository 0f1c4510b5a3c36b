/*
 * Holds one audio signal type code, ANALOG, DIGITAL or TUNER, set by number or by case-insensitive
 * name
 */
package com.common.audio;

public class AudioSignalType {
	public static final int NONE  = (0);
	public static final int ANALOG  = (1);
	public static final int DIGITAL  = (2);
	public static final int TUNER  = (3);
	
	/**
	 * Assigned before the constructor calls set, so an unmatched argument such as 5 leaves the
	 * type at NONE
	 */
	private int m_AudioSignalType = NONE;
	
	
	public AudioSignalType(int value)
	{
		set(value);
	}
	public AudioSignalType(String value)
	{
		set(value);
	}
	
	// Unknown values (including NONE) leave the current type unchanged
	public void set(int value) 
	{
		
		switch (value)
		{
			case ANALOG:
				m_AudioSignalType = ANALOG;
				return;
			case DIGITAL:
				m_AudioSignalType = DIGITAL;
				return;
			case TUNER:
				m_AudioSignalType = TUNER;
				return;
		}
		
	}
	
	/**
	 * Needs a non-null value and matches the whole name ignoring case, e.g. "tuner" gives TUNER;
	 * any other text keeps the current type
	 */
	public void set(String value) 
	{
		if (value.compareToIgnoreCase("TUNER")==0)
		{
			m_AudioSignalType =TUNER;
		}
		if (value.compareToIgnoreCase("DIGITAL")==0)
		{
			m_AudioSignalType =DIGITAL;
		}
		if (value.compareToIgnoreCase("ANALOG")==0)
		{
			m_AudioSignalType =ANALOG;
		}
		
		
	}
	
	public int get()
	{
		return m_AudioSignalType;
	}
}
