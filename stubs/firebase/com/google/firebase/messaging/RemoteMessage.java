/*
 * Stand-in for Firebase's RemoteMessage: the sender and the data payload, kept in an
 * android.util.ArrayMap as Firebase keeps it.
 */
package com.google.firebase.messaging;

import android.util.ArrayMap;

import java.util.Map;

public class RemoteMessage {
	private final String mFrom;
	private final Map<String, String> mData = new ArrayMap<String, String>();

	public RemoteMessage(String from, Map<String, String> data) {
		mFrom = from;
		mData.putAll(data);
	}

	public String getFrom() {
		return mFrom;
	}

	public Map<String, String> getData() {
		return mData;
	}
}
