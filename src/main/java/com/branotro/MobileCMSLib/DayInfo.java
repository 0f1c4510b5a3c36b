package com.branotro.MobileCMSLib;

/**
 * One cell of the search calendar: day number, whether it is in the shown month or today, and
 * its event marker, None until set.
 */
public class DayInfo {

	public static enum Event {None, Yellow, Green, Red}
	private Event mEvent = Event.None;
	private int mDay;
	private boolean mInMonth;
	private boolean mToday;

	public Event getEvent() {
		return mEvent;
	}

	public void setEvent(Event event) {
		mEvent = event;
	}

	public int getDay() {
		return mDay;
	}

	public void setDay(int day) {
		mDay = day;
	}

	public boolean isInMonth() {
		return mInMonth;
	}

	public void setInMonth(boolean inMonth) {
		mInMonth = inMonth;
	}

	public boolean getToday() {
		return mToday;
	}

	public void setToday(boolean today) {
		mToday = today;
	}
}
