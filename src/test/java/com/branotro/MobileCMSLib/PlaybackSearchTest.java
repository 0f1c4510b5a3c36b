/*
 * Drives the search calendar and its day view against a DvrServer seeded with four events in the
 * current month and one in the next. setUp switches the default zone, starts the server and stores
 * it as device 0 with playback allowed. tearDown stops the server and restores the zone. Searches
 * finish on other threads, so every check first calls Wait.until, which keeps idling the main
 * looper until the grids or dialogs show the result. The last test hands the day view's result
 * back to the calendar and checks that the calendar finishes with the picked time.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

import dvr.DvrServer;

/**
 * The search calendar and the day view against the DVR stand-in's recorded events, in a zone
 * east of UTC so that the phone's dates and the device's wall clock differ from UTC's.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSearchTest {
	/**
	 * Field initializers run before setUp on each test instance, so this is the zone in effect
	 * before the switch, and tearDown puts it back.
	 */
	private final TimeZone mZone = TimeZone.getDefault();
	/**
	 * Today is taken in Seoul explicitly, because setUp changes the default zone only later.
	 */
	private final LocalDate mToday = LocalDate.now(ZoneId.of("Asia/Seoul"));
	/**
	 * The first eight characters of an ISO date are the year, the month and a dash, so adding
	 * "03T10:15:00" gives 10:15 on day 3 of this month.
	 */
	private final String mMonth = mToday.toString().substring(0, 8);
	private final String mNext = mToday.plusMonths(1).toString().substring(0, 8);
	private DvrServer mDvr;

	@Before
	public void setUp() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
		// Day 3 gets a motion and an alarm, day 10 a motion at exactly midnight, and day 20 a
		// normal event. Day 5 of next month gets an alarm, while days 4 and 5 of this month stay
		// empty.
		mDvr = new DvrServer("--event", mMonth + "03T10:15:00,motion", "--event", mMonth + "03T23:50:00,alarm",
				"--event", mMonth + "10T00:00:00,motion", "--event", mMonth + "20T12:00:00,normal",
				"--event", mNext + "05T08:00:00,alarm");
		mDvr.start();
		Device device = Devices.of(mDvr);
		device.mPrivilege.fgPB = true;
		new DeviceList(RuntimeEnvironment.getApplication()).insertDevice(device);
	}

	@After
	public void tearDown() {
		mDvr.stop();
		TimeZone.setDefault(mZone);
	}

	/**
	 * Returns the adapter position of the given day of the shown month, skipping cells whose
	 * DayInfo lies outside the month.
	 */
	private static int cell(GridView grid, int day) {
		for (int i = 0; ; i++) {
			DayInfo info = (DayInfo) grid.getAdapter().getItem(i);
			if (info.isInMonth() && info.getDay() == day)
				return i;
		}
	}

	private static DayInfo.Event mark(GridView grid, int day) {
		return ((DayInfo) grid.getAdapter().getItem(cell(grid, day))).getEvent();
	}

	/**
	 * The preview cells' time labels, "-" for a cell without a picture.
	 */
	private static String previews(GridView grid) {
		// Each child adds "-" when its image has no drawable, then its time label and a space.
		// Three loaded cells read "00:00 00:01 00:02 ", and an empty second cell would read "00:00
		// -00:01 00:02 ".
		String s = "";
		for (int i = 0; i < grid.getChildCount(); i++) {
			View v = grid.getChildAt(i);
			s += (((ImageView) v.findViewById(R.id.preview)).getDrawable() == null ? "-" : "")
					+ ((TextView) v.findViewById(R.id.time)).getText() + " ";
		}
		return s;
	}

	/**
	 * Opened as the monitor's search button opens it.
	 */
	private static SearchCalendarActivity openCalendar() {
		return calendarController().get();
	}

	private static ActivityController<SearchCalendarActivity> calendarController() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCalendarActivity.class);
		intent.putExtra("DeviceIndex", 0);
		intent.putExtra("TargetDate", (int) (System.currentTimeMillis() / 1000));
		return Robolectric.buildActivity(SearchCalendarActivity.class, intent).setup();
	}

	private static boolean dismissed(Object activity, String dialog) {
		// Reads the private dialog field by name and reports whether dismiss was called on it.
		return shadowOf((Dialog) ReflectionHelpers.getField(activity, dialog)).hasBeenDismissed();
	}

	@Test
	public void failedSearchShowsAccessFailedAndLeavingDismissesTheDialogs() {
		mDvr.stop();
		ActivityController<SearchCalendarActivity> controller = calendarController();
		SearchCalendarActivity calendar = controller.get();
		Dialog failed = ReflectionHelpers.getField(calendar, "mConnectionErrorAlert");
		Wait.until(failed::isShowing);
		assertEquals(calendar.getString(R.string.str_access_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		controller.pause().stop().destroy();
		assertTrue(dismissed(calendar, "mTryToAccessAlert"));
		assertTrue(shadowOf(failed).hasBeenDismissed());
	}

	@Test
	public void calendarMarksEventDaysAndSearchesTheNextMonth() {
		SearchCalendarActivity calendar = openCalendar();
		GridView grid = (GridView) calendar.findViewById(R.id.calendar);
		// Day 20 is the readiness signal; the other marks are read without waiting, so they are
		// expected in the same update.
		Wait.until(() -> mark(grid, 20) != DayInfo.Event.None);
		// Day 3 has a motion and an alarm and shows Red, day 10 has only a motion and shows Green,
		// and day 20's normal event shows Yellow.
		assertEquals(DayInfo.Event.Red, mark(grid, 3));
		assertEquals(DayInfo.Event.Green, mark(grid, 10));
		assertEquals(DayInfo.Event.Yellow, mark(grid, 20));
		assertEquals(DayInfo.Event.None, mark(grid, 5));

		calendar.findViewById(R.id.next).performClick();
		LocalDate next = mToday.plusMonths(1);
		assertEquals(next.getYear() + "/" + next.getMonthValue(),
				((TextView) calendar.findViewById(R.id.title)).getText().toString());
		Wait.until(() -> mark(grid, 5) != DayInfo.Event.None);
		assertEquals(DayInfo.Event.Red, mark(grid, 5));
		// Day 3 loses its mark, so marks do not carry over between months.
		assertEquals(DayInfo.Event.None, mark(grid, 3));
	}

	@Test
	public void markedDayShowsItsHoursAndAPickedPreviewReturnsItsTime() {
		SearchCalendarActivity calendar = openCalendar();
		GridView days = (GridView) calendar.findViewById(R.id.calendar);
		Wait.until(() -> mark(days, 3) != DayInfo.Event.None);
		days.performItemClick(null, cell(days, 4), 0);
		assertNull(shadowOf(calendar).getNextStartedActivity());
		days.performItemClick(null, cell(days, 3), 0);
		Intent day = shadowOf(calendar).getNextStartedActivityForResult().intent;
		// The day view receives midnight of day 3 in Seoul as real epoch seconds.
		assertEquals(mToday.withDayOfMonth(3).atStartOfDay(ZoneId.of("Asia/Seoul")).toEpochSecond(),
				day.getIntExtra("TargetDate", 0));

		ActivityController<SearchTimeActivity> timeController = Robolectric.buildActivity(SearchTimeActivity.class, day).setup();
		SearchTimeActivity time = timeController.get();
		GridView hours = (GridView) time.findViewById(R.id.hours).findViewById(R.id.grid);
		Wait.until(() -> ((HourInfo) hours.getAdapter().getItem(23)).getEvent() != HourInfo.Event.None);
		// Hour 10 holds the 10:15 motion and hour 23 the 23:50 alarm. The midnight motion belongs
		// to day 10, so every other hour stays None.
		for (int h = 0; h < 24; h++)
			assertEquals(h == 10 ? HourInfo.Event.Green : h == 23 ? HourInfo.Event.Red : HourInfo.Event.None,
					((HourInfo) hours.getAdapter().getItem(h)).getEvent());
		GridView previews = (GridView) time.findViewById(R.id.preview).findViewById(R.id.grid);
		Wait.until(() -> previews(previews).equals("00:00 00:01 00:02 "));
		// The first pictures are all in, so the next ones are the hour's.
		hours.performItemClick(null, 23, 0);
		Wait.until(() -> previews(previews).equals("23:00 23:01 23:02 "));
		previews.performItemClick(previews.getChildAt(2), 2, 0);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(time).getResultCode());
		int picked = shadowOf(time).getResultIntent().getIntExtra("TargetDate", 0);
		// Unlike the day view's input, the picked time is the wall clock read as UTC. 23:02 on day
		// 3 gives the seconds of 23:02 UTC, nine hours later than the Seoul instant for that wall
		// time.
		assertEquals(mToday.withDayOfMonth(3).atTime(23, 2).toEpochSecond(ZoneOffset.UTC), picked);
		timeController.pause().stop().destroy();
		assertTrue(dismissed(time, "mTryToAccessAlert"));
		// A picture that comes before the grid has bound its cell is dropped.
		new PreviewToolAdapter(time, 3).drawPreview(new Date(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

		// Delivered for the same request, the day view's result makes the calendar finish with the
		// same code and time.
		shadowOf(calendar).receiveResult(day, Activity.RESULT_FIRST_USER, shadowOf(time).getResultIntent());
		assertTrue(calendar.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(calendar).getResultCode());
		assertEquals(picked, shadowOf(calendar).getResultIntent().getIntExtra("TargetDate", 0));
	}
}
