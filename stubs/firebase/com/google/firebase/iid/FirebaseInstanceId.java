/*
 * Stand-in for Firebase's FirebaseInstanceId, which needs Google's servers. It is not the real
 * client: getToken gives a token for this install, made once on first use and kept from then on.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
	private String mToken;

	public static FirebaseInstanceId getInstance() {
		return sInstance;
	}

	public synchronized String getToken() {
		if (mToken == null) {
			mToken = UUID.randomUUID().toString().replace("-", "");
		}
		return mToken;
	}
}
