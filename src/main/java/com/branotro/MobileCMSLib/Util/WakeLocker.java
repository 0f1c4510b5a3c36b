/*
 * Keeps at most one static wake lock: acquire drops any earlier one before taking a new one, and
 * release clears the field even when nothing is held.
 */
package com.branotro.MobileCMSLib.Util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock that turns the screen on, from acquire until release.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock sWakeLock;

	public static void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE keeps the screen on briefly after release.
		sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "MobileCMSLib:WakeLock");
		sWakeLock.acquire();
	}

	public static void release() {
		if (sWakeLock != null && sWakeLock.isHeld()) {
			sWakeLock.release();
		}
		sWakeLock = null;
	}
}
