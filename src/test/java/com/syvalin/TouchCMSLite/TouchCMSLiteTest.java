/*
 * Runs the launcher activity under Robolectric along two paths. In the first, all three requested
 * permissions are granted. The splash it starts for a result is driven until it finishes, and a
 * cancelled result is handed back, after which the launcher must start the device list and finish.
 * In the second, only CAMERA is refused, and the launcher must toast that name and close. Both
 * tests answer the launcher's last permission request with its own request code.
 */
package com.syvalin.TouchCMSLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.MobileCMSLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher asks for its permissions, shows the splash, then opens the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchCMSLiteTest {
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
	private static final int DENIED = PackageManager.PERMISSION_DENIED;

	@Test
	public void launchShowsSplashThenDeviceList() {
		TouchCMSLite app = Robolectric.buildActivity(TouchCMSLite.class).setup().get();
		ShadowActivity shadow = shadowOf(app);
		// These library-wide statics are checked right after setup, before any permission answer
		// arrives.
		assertEquals(1, MobileCMSLib.gLiteVersion);
		assertEquals("TouchCMS Lite", MobileCMSLib.gAppName);

		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertEquals(3, request.requestedPermissions.length);
		app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {GRANTED, GRANTED, GRANTED});
		assertEquals("Permissions OK", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());

		// Taking this intent removes it from the shadow's queue of started activities, so the
		// later getNextStartedActivity sees only what follows the splash result.
		Intent splash = shadow.getNextStartedActivityForResult().intent;
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// Two seconds of main-looper time is enough for the splash to finish on its own.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(splashActivity.isFinishing());

		// Even a cancelled result leads on to the device list, so the launcher does not depend on
		// what the splash returns.
		shadow.receiveResult(splash, Activity.RESULT_CANCELED, null);
		Intent list = shadow.getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(app.isFinishing());
		assertFalse(Robolectric.buildActivity(DeviceListActivity.class, list).setup().get().isFinishing());
	}

	@Test
	public void deniedPermissionClosesWithItsName() {
		TouchCMSLite app = Robolectric.buildActivity(TouchCMSLite.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		// The denial is placed wherever CAMERA falls in the request, so the toast must name only
		// that one, after a newline.
		for (int i = 0; i < results.length; i++) {
			boolean camera = android.Manifest.permission.CAMERA.equals(request.requestedPermissions[i]);
			results[i] = camera ? DENIED : GRANTED;
		}
		app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		assertEquals("Permissions failed : \nCAMERA", ShadowToast.getTextOfLatestToast());
		assertTrue(app.isFinishing());
	}
}
