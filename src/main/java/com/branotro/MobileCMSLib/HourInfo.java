/*
 * Holds one hour's event marker, None until setEvent assigns Yellow, Green or Red.
 */
package com.branotro.MobileCMSLib;

public class HourInfo {
	
	public static enum Event {None, Yellow, Green, Red} 
	private Event mEvent = Event.None;	
	
	public Event getEvent() {
		return mEvent; 
	}
	
	public void setEvent(Event event) {
		mEvent = event;
	}
		
}
