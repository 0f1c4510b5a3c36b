/*
 * Each screen is built from the intent the one before it started, read off that activity's shadow.
 * Results go back by receiveResult because Robolectric does not return them on its own. The main
 * looper runs only when idled, so the splash delay and the form's posted replies need explicit
 * idling. The DVR server must be listening before Done is pressed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branotro.MobileCMSLib.DeviceInfoActivity;
import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.R;
import com.syvalin.TouchCMSLite.SplashActivity;
import com.syvalin.TouchCMSLite.TouchCMSLite;

import java.io.FileOutputStream;
import java.time.Duration;

import dvr.DvrServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as a phone would, with Robolectric standing for Android: the launcher asks for
 * its permissions (granted here), shows the splash, then opens the device list. There a device is
 * added through the form, against a DVR stand-in on 127.0.0.1; the list's rows are printed and its
 * screen is written to target/device-list.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		TouchCMSLite launcher = Robolectric.buildActivity(TouchCMSLite.class).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		// One PERMISSION_GRANTED per requested permission, so the two arrays line up index by
		// index.
		int[] granted = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

		// The splash was started for a result, which receiveResult below hands back to the
		// launcher before its next intent is read.
		Intent splash = shadow.getNextStartedActivityForResult().intent;
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		// Two seconds covers the splash's 1500 ms delay, so its finish runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadow.receiveResult(splash, Activity.RESULT_OK, null);

		Intent next = shadow.getNextStartedActivity();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();

		DvrServer dvr = new DvrServer("--serial", "Y1234", "--channels", "4");
		dvr.start();
		// Menu item id 1 makes the list start DeviceInfoActivity, the intent read next.
		list.onOptionsItemSelected(new RoboMenuItem(1));
		Intent add = shadowOf(list).getNextStartedActivity();
		DeviceInfoActivity form = Robolectric.buildActivity(DeviceInfoActivity.class, add).setup().get();
		type(form, R.id.device_info_name, "Front door");
		type(form, R.id.device_info_host, "127.0.0.1");
		type(form, R.id.device_info_port, String.valueOf(dvr.port));
		type(form, R.id.device_info_username, "admin");
		type(form, R.id.device_info_password, "1234");
		form.findViewById(R.id.done).performClick();
		// Up to 500 rounds of 20 ms, about 10 s in all: idling delivers the form's posted
		// messages, and the sleep gives the query time to reach the server. The loop ends quietly
		// if the form never finishes.
		for (int i = 0; i < 500 && !form.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Returns the form's result code to the list, as Android would when the form closes.
		shadowOf(list).receiveResult(add, shadowOf(form).getResultCode(), null);
		dvr.stop();

		ListView rows = (ListView) list.findViewById(android.R.id.list);
		System.out.println("Device list (" + rows.getAdapter().getCount() + " devices)");
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			System.out.println("  " + ((TextView) row.findViewById(R.id.device_list_title)).getText()
					+ "  " + ((TextView) row.findViewById(R.id.device_list_detail)).getText());
		}
		System.out.println("Version " + ((TextView) list.findViewById(R.id.id_app_version)).getText());

		// Lets pending layout and drawing run before the capture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View screen = list.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/device-list.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/device-list.png");
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
