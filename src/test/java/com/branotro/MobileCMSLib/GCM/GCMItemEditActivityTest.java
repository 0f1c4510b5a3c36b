/*
 * Builds GCMItemEditActivity directly from an intent and drives its time pickers through the real
 * TimePickerDialog. check and pick are shared with GCMItemListActivityTest, which fills a whole
 * entry with them; each clicks a button, takes the newest dialog from ShadowDialog, sets it and
 * confirms. The clamping test traces how the editor keeps the start before the end within one day,
 * and the finished result carries both times as seconds since midnight.
 */
package com.branotro.MobileCMSLib.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing a push entry: its time pickers keep the start before the end within the day.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMItemEditActivityTest {
	/**
	 * Opens the editor of button and ticks the boxes of mask's bits.
	 */
	static void check(Activity edit, int button, int mask) {
		edit.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Boxes are found by the names gcm_id_dia_button_0 to gcm_id_dia_button_17, and bit i of
		// mask ticks box i, so 0x5 ticks boxes 0 and 2; any dialog used here must hold all 18, or
		// setChecked is called on null.
		for (int i = 0; i < 18; i++) {
			int id = edit.getResources().getIdentifier("gcm_id_dia_button_" + i, "id", edit.getPackageName());
			((CheckBox) dialog.findViewById(id)).setChecked((mask >> i & 1) != 0);
		}
		dialog.findViewById(R.id.gcm_id_dia_ok).performClick();
	}

	/**
	 * Sets the time of button's picker.
	 */
	static void pick(Activity edit, int button, int hour, int minute) {
		edit.findViewById(button).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle so that whatever the dialog posts on confirmation has updated the time buttons
		// before the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String times(Activity edit) {
		// Both button labels end with a space, so the joined text looks like "10:00 ~ 10:01 ".
		return ((Button) edit.findViewById(R.id.gcmitem_edit_starttime)).getText() + "~ "
				+ ((Button) edit.findViewById(R.id.gcmitem_edit_endtime)).getText();
	}

	@Test
	public void withoutADeviceIndexItClosesCancelled() {
		// With no DeviceIndex extra the activity finishes at once, cancelled.
		GCMItemEditActivity edit = Robolectric.buildActivity(GCMItemEditActivity.class, new Intent()).setup().get();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
	}

	@Test
	public void startAndEndTimesAreClamped() {
		Device device = new Device();
		device.mName = "Gate";
		device.mSerial = "Y1234";
		device.mChannelCount = 4;
		new DeviceList(RuntimeEnvironment.getApplication()).insertDevice(device);
		// GCMIndex -1 opens a new entry, and the same -1 comes back in the result.
		Intent intent = new Intent().putExtra("DeviceIndex", 0).putExtra("GCMIndex", -1);
		GCMItemEditActivity edit = Robolectric.buildActivity(GCMItemEditActivity.class, intent).setup().get();
		assertEquals("00:00 ~ 00:00 ", times(edit));

		// A start of 10:00 pushes the end, still at 00:00, to 10:01.
		pick(edit, R.id.gcmitem_edit_starttime, 10, 0);
		assertEquals("10:00 ~ 10:01 ", times(edit));
		// An end of 08:00 pulls the start back to 07:59.
		pick(edit, R.id.gcmitem_edit_endtime, 8, 0);
		assertEquals("07:59 ~ 08:00 ", times(edit));
		// An end of 00:00 has no room for a start before it, so the end becomes 00:01 and the
		// start 00:00.
		pick(edit, R.id.gcmitem_edit_endtime, 0, 0);
		assertEquals("00:00 ~ 00:01 ", times(edit));
		// A start of 23:59 puts the end at 24:00, the upper bound of the day.
		pick(edit, R.id.gcmitem_edit_starttime, 23, 59);
		assertEquals("23:59 ~ 24:00 ", times(edit));

		edit.findViewById(R.id.gcmitem_edit_done).performClick();
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(edit).getResultCode());
		assertEquals(-1, result.getIntExtra("GCMIndex", 0));
		// 23:59 is 23*3600 + 59*60 = 86340 seconds, and 24:00 is 86400.
		assertEquals(86340, result.getIntExtra("GCM_START_TIME", 0));
		assertEquals(86400, result.getIntExtra("GCM_END_TIME", 0));
	}
}
