/*
 * Checks the easy-connection lookup. DeviceInfoActivity starts SimpleConnectorActivity for a
 * result, and the typed unique ID is looked up through the relay named by the TcLink.RELAY system
 * property. The test hands the result back to the form by hand. startDvr points that property at
 * the DvrServer before the form is built, and stopDvr clears it so later tests do not see it.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import dvr.DvrServer;
import tccore.TcLink;

/**
 * Easy connection: the form's button opens SimpleConnectorActivity, whose unique-ID lookup through
 * the relay fills the form.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleConnectorActivityTest {
	private DvrServer mDvr;
	private DeviceInfoActivity mForm;

	@Before
	public void startDvr() throws Exception {
		MobileCMSLib.gAppName = "TouchCMS Lite";
		mDvr = new DvrServer("--unique-id", "abc12", "--serial", "Y55");
		// start() returns the server's port, which becomes the relay address.
		System.setProperty(TcLink.RELAY, DeviceInfoActivityTest.LO + ":" + mDvr.start());
		mForm = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
	}

	@After
	public void stopDvr() {
		mDvr.stop();
		System.clearProperty(TcLink.RELAY);
	}

	private SimpleConnectorActivity connect(String id) {
		mForm.findViewById(R.id.device_info_easy_connection).performClick();
		SimpleConnectorActivity c = Robolectric.buildActivity(SimpleConnectorActivity.class,
				shadowOf(mForm).peekNextStartedActivityForResult().intent).setup().get();
		DeviceInfoActivityTest.type(c, R.id.easy_connection_uniqueid, id);
		c.findViewById(R.id.easy_connection_done).performClick();
		return c;
	}

	@Test
	public void uniqueIdFillsTheFormAndTheDeviceIsStored() {
		SimpleConnectorActivity a = connect("abc12");
		Wait.until(a::isFinishing);
		ShadowActivity c = shadowOf(a);
		assertEquals(Activity.RESULT_FIRST_USER, c.getResultCode());
		// The form receives the connector's code and intent for its own request.
		shadowOf(mForm).receiveResult(shadowOf(mForm).getNextStartedActivityForResult().intent,
				c.getResultCode(), c.getResultIntent());
		// The ID typed in lower case comes back upper-cased.
		assertEquals("ABC12", ((EditText) mForm.findViewById(R.id.easy_connection_id)).getText().toString());
		assertEquals(DeviceInfoActivityTest.LO + ":" + mDvr.port, mForm.mDevice.mHost);

		DeviceInfoActivityTest.fill(mForm, "Home", 0, "1234");
		mForm.findViewById(R.id.done).performClick();
		Wait.until(mForm::isFinishing);
		Device d = new DeviceList(mForm).deviceAtIndex(0);
		assertEquals("ABC12", d.mEasyConnection);
		assertEquals(2, d.mConnectionType);
		// "Y55" comes from the server's "--serial" argument, not from the form.
		assertEquals("Y55", d.mSerial);
	}

	@Test
	public void tooShortIdGivesTheTryToAccessAlert() {
		// A two-character ID brings up the alert instead of a result, and the connector stays
		// open.
		SimpleConnectorActivity c = connect("ab");
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(c.getString(R.string.str_try_to_access),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(c.isFinishing());
	}
}
