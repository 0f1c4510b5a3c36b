/*
 * Shows a month grid for one device and marks the days on which a device search reports events.
 * Tapping a marked day opens SearchTimeActivity for that day; when that screen returns a result,
 * the chosen time is passed back to this screen's caller. The device index and start time arrive
 * as intent extras, the time as seconds since the epoch, and setDate writes every date change back
 * into that same intent so it can be returned through setResult. resetCalendar rebuilds the shared
 * 42-cell mDayList, restartDeviceSearch starts a month search, search callbacks colour cells while
 * holding a lock on mDayList, and searchClosed redraws the grid.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SearchCalendarActivity extends Activity implements DeviceSearch.Callback,
    GridView.OnItemClickListener, View.OnClickListener {

    /**
     * Aliases of Calendar's day-of-week constants; resetCalendar compares the month's first
     * weekday against SUNDAY.
     */
    public static int SUNDAY = Calendar.SUNDAY, MONDAY = Calendar.MONDAY, TUESDAY = Calendar.TUESDAY,
        WEDNSESDAY = Calendar.WEDNESDAY, THURSDAY = Calendar.THURSDAY, FRIDAY = Calendar.FRIDAY,
        SATURDAY = Calendar.SATURDAY;

    /**
     * Request code that onActivityResult checks to recognise the result coming back from
     * SearchTimeActivity.
     */
    private static final int SearchTimeCode = 100;
    private Intent mIntent;
    private TextView mCalendarTitle;
    private GridView mCalendarView;
    private SearchCalendarAdapter mCalendarAdapter;
    private ArrayList<DayInfo> mDayList;
    /**
     * Calendar.DAY_OF_WEEK of the month's first day, with Sunday stored as 8, so it is always one
     * more than the number of previous-month cells at the top of the grid; searchEventFound uses
     * it to turn a day number into a grid position.
     */
    private int mStartOfMonth;
    private Device mDevice;
    private int mDeviceIndex;
    private Date mDate;
    private DeviceSearch mDeviceSearch;
    private AlertDialog mTryToAccessAlert;
    private AlertDialog mConnectionErrorAlert;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.search_calendar_activity);

        mIntent = getIntent();

        // retrieve device and current date
        mDeviceIndex = mIntent.getIntExtra("DeviceIndex", 0);
        mDevice = new DeviceList(this).deviceAtIndex(mDeviceIndex);
        int targetDate = mIntent.getIntExtra("TargetDate", 0);
        // The extra holds whole seconds; multiplying by 1000L makes the product a long, so large
        // values do not overflow int, and a missing extra gives the epoch.
        mDate = new Date(targetDate * 1000L);

        // initialize device search
        mDeviceSearch = new DeviceSearch();
        // The search is bound to this activity and device once here; onStart and onStop only start
        // and stop it, and onDestroy terminates it.
        mDeviceSearch.setCallback(this);
        mDeviceSearch.initialize();
        mDeviceSearch.setDevice(mDevice);

        // initialize UI objects
        ImageButton last = (ImageButton) findViewById(R.id.last);
        ImageButton next = (ImageButton) findViewById(R.id.next);
        mCalendarTitle = (TextView) findViewById(R.id.title);
        mCalendarView = (GridView) findViewById(R.id.calendar);
        last.setOnClickListener(this);
        next.setOnClickListener(this);
        mCalendarView.setOnItemClickListener(this);
        mDayList = new ArrayList<DayInfo>();
        // The adapter keeps this same list object, so resetCalendar can clear and refill it and
        // then call notifyDataSetChanged without building a new adapter.
        mCalendarAdapter = new SearchCalendarAdapter(this, mDayList);
        mCalendarView.setAdapter(mCalendarAdapter);

        // create alert dialogs
        mTryToAccessAlert = new AlertDialog.Builder(this)
            .setMessage(getString(R.string.str_try_to_access)).create();

        Log.d("check connect", "SearchCalendarAct Created");

        mConnectionErrorAlert = new AlertDialog.Builder(this)
            .setMessage(getString(R.string.str_access_failed))
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // initialize calendar
        resetCalendar();
        // The grid is rebuilt before the search starts, so event callbacks write into cells for
        // the month now in mDate.
        restartDeviceSearch();

    }

    @Override
    public void onStop() {
        super.onStop();
        stopDeviceSearch();
    }

    private void setDate(Date date) {
        mDate = date;
        // Keeps the extra in step with mDate; onActivityResult returns mIntent as this screen's
        // result, so the caller reads the final date from this extra.
        mIntent.putExtra("TargetDate", (int) (mDate.getTime() / 1000L));
    }

    private void restartDeviceSearch() {
        if (mDeviceSearch.isRunning()) {
            mDeviceSearch.stop();
        }
        // The search parameters are plain fields set before start; a running search is stopped
        // first so the new month and mode take effect.
        mDeviceSearch.mMode = DeviceSearch.SearchMode.Month;
        mDeviceSearch.mDate = (int) (mDate.getTime() / 1000L);
        mDeviceSearch.start();
        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.show();
            }
        });
    }

    private void stopDeviceSearch() {
        if (mDeviceSearch.isRunning()) {
            mDeviceSearch.stop();
        }
        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.hide();
            }
        });
    }

    private void resetCalendar() {
        // initialize calendar date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        // Moving to the 1st makes DAY_OF_WEEK below give the weekday the month starts on.
        calendar.set(Calendar.DATE, 1);

        // today
        Date today = new Date();
        // Date counts years from 1900 and months from 0, so both are shifted to match the year and
        // 1-based month computed from calendar below.
        int _year = today.getYear() + 1900;
        int _month = today.getMonth() + 1;
        int _day = today.getDate();

        // this month
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        // set title
        mCalendarTitle.setText(calendar.get(Calendar.YEAR) + "/"
            + (calendar.get(Calendar.MONTH) + 1));

        // setup preview calendar
        mStartOfMonth = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday is 1, which would leave no leading cells; mapping it to 8 gives a full first row
        // of seven previous-month days, so column 0 is always Sunday. A month starting on
        // Wednesday (4) gets 3 leading cells.
        mStartOfMonth = mStartOfMonth == SUNDAY ? 8 : mStartOfMonth;
        int maximumDate = calendar.getActualMaximum(Calendar.DATE);

        // setup last month days
        calendar.add(Calendar.MONTH, -1);
        int lastMonthMaximumDate = calendar.getActualMaximum(Calendar.DATE);
        // First previous-month day shown: with a 30-day previous month and mStartOfMonth 4,
        // lastFirst is 30 - 2 = 28, giving cells 28, 29, 30.
        int lastFirst = lastMonthMaximumDate - (mStartOfMonth - 1 - 1);
        // Locked because searchEventFound writes into these cells from the search callback under
        // the same lock.
        synchronized (mDayList) {
            mDayList.clear();
            for (int date = 0; date < (mStartOfMonth - 1); date++) {
                DayInfo info = new DayInfo();
                info.setDay(lastFirst + date);
                info.setInMonth(false);
                mDayList.add(info);
            }

            // setup this month days
            for (int date = 1; date <= maximumDate; date++) {
                DayInfo info = new DayInfo();
                info.setDay(date);
                info.setInMonth(true);

                // check today
                if (_year == year && _month == month && _day == date) {
                    info.setToday(true);
                }

                mDayList.add(info);
            }

            // setup next month days
            int cellCount = 42;

            // Leading cells plus this month's days; trailing cells fill the rest of 6 rows of 7.
            // Starting on Wednesday with 31 days: 3 + 31 = 34 used, 8 trailing. The largest case,
            // 7 + 31 = 38, still leaves 4, so the count is never negative.
            int usedCells = (mStartOfMonth + maximumDate - 1);
            int nextMonthDays = cellCount - usedCells;
            for (int date = 1; date < (nextMonthDays + 1); date++) {
                DayInfo info = new DayInfo();
                info.setDay(date);
                info.setInMonth(false);
                mDayList.add(info);
            }
        }

        mCalendarAdapter.notifyDataSetChanged();
    }

    private void moveLastMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        // Moving to the 1st before adding a month makes the result always the first day of the
        // target month.
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, -1);
        setDate(calendar.getTime());
    }

    private void moveNextMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, +1);
        setDate(calendar.getTime());
    }

    private void presentSearchTimeActivity() {
        Intent intent = new Intent(this, SearchTimeActivity.class);
        intent.putExtra("DeviceIndex", mDeviceIndex);
        intent.putExtra("TargetDate", (int) (mDate.getTime() / 1000L));
        startActivityForResult(intent, SearchTimeCode);
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.hide();
            }
        });

        // The position indexes mDayList directly because the adapter is backed by it; only cells
        // that received an event open the time screen.
        DayInfo info = mDayList.get(position);
        if (info.getEvent() != DayInfo.Event.None) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);
            // The tapped day number is placed in mDate's month and year, and the time is cleared
            // to midnight so the time screen starts at the beginning of that day.
            calendar.set(Calendar.DATE, info.getDay());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            setDate(calendar.getTime());

            // start SearchTimeActivity
            presentSearchTimeActivity();
        }
    }

    public void onClick(View v) {
        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.hide();
            }
        });

        // The running search is stopped first, so none of its events land in the new month's grid.
        stopDeviceSearch();
        // Both arrows move mDate by a month, rebuild the grid and restart the search; any other
        // view only ends up stopping the search.
        if (v.getId() == R.id.last) {
            moveLastMonth();
            resetCalendar();
            restartDeviceSearch();
        } else if (v.getId() == R.id.next) {
            moveNextMonth();
            resetCalendar();
            restartDeviceSearch();
        }
    }

    // DeviceSearch.Callback methods
    public void searchConnected(DeviceSearch ds) {

    }

    public void searchClosed(DeviceSearch ds) {
        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.hide();
                mCalendarAdapter.notifyDataSetChanged();
            }
        });
    }

    public void searchEventFound(DeviceSearch ds, int day, Event event) {
        synchronized (mDayList)
        {
            // The day is 1-based: with mStartOfMonth 4, day 1 lands at 1 + 4 - 2 = 3, just after
            // the three leading cells.
            int position = day + mStartOfMonth - 2;
            DayInfo info = mDayList.get(position);
            // Only the highest event type picks the colour: Alarm red, Motion green, Normal
            // yellow; other types leave the cell unchanged. No redraw happens here; searchClosed
            // calls notifyDataSetChanged.
            Event.EventType type = event.getHighestType();

            if (type == Event.EventType.Alarm) {
                info.setEvent(DayInfo.Event.Red);
            } else if (type == Event.EventType.Motion) {
                info.setEvent(DayInfo.Event.Green);
            } else if (type == Event.EventType.Normal) {
                info.setEvent(DayInfo.Event.Yellow);
            }
        };
    }

    public void searchErrorOccured(DeviceSearch ds, int error) {
        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.hide();
                // Null once onDestroy has run.
                if (mConnectionErrorAlert != null)
                    mConnectionErrorAlert.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancel takes the child's TargetDate (0 if missing), stores it in
        // mIntent and returns it to this screen's caller, so both screens close together.
        if (requestCode == SearchTimeCode && resultCode != RESULT_CANCELED) {
            int targetDate = data.getIntExtra("TargetDate", 0);
            setDate(new Date(targetDate * 1000L));
            setResult(RESULT_FIRST_USER, mIntent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The waiting dialog is dismissed through the UI queue; the error dialog is dismissed
        // directly, and the search is terminated before super.onDestroy.
        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.dismiss();
            }
        });

        mConnectionErrorAlert.dismiss();
        mConnectionErrorAlert = null;
        mDeviceSearch.terminate();
        super.onDestroy();
    }

}
