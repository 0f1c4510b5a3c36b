package com.branotro.MobileCMSLib;

/**
 * Recording kinds found by DeviceSearch for one day (Month mode) or one hour (Day mode). The
 * native side sets the flags before each searchEventFound.
 */
public class Event {
	public enum EventType {None, Normal, Motion, Alarm}

	public boolean mNormal;
	public boolean mMotion;
	public boolean mAlarm;

	/**
	 * Alarm outranks Motion, which outranks Normal. None when no flag is set.
	 */
	public EventType getHighestType() {
		if (mAlarm)
			return EventType.Alarm;
		if (mMotion)
			return EventType.Motion;
		if (mNormal)
			return EventType.Normal;
		return EventType.None;
	}
}
