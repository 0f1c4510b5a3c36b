/*
 * Shows one day of a device's recordings: an hour strip marked by a day-mode DeviceSearch, a
 * slider that picks a minute within the current hour, and preview frames from a DevicePreview
 * starting at the chosen time. Search hits go to the hours view through setEvent and are redrawn
 * when the search closes; frames arrive in previewPictureDone and are drawn on the PreviewToolView
 * on the UI thread. Changing the hour or releasing the slider updates mDate through setDate and
 * restarts the preview. Tapping a preview writes the target time into the launching intent and
 * finishes with RESULT_FIRST_USER, which SearchCalendarActivity forwards. Both workers start in
 * onStart, stop in onStop and are terminated in onDestroy.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SearchTimeActivity extends Activity implements DeviceSearch.Callback,
    DevicePreview.Callback, SearchTimeHoursView.OnHourChangeListener,
    PreviewToolView.OnClickListener {

    private Intent mIntent;
    private SearchTimeHoursView mHoursView;
    private FrameLayout mBalloonFrame;
    private TextView mTimeText;
    private FrameLayout mMinFrame;
    private ImageView mThumbImage;
    private ImageView mGuideImage;
    private PreviewToolView mPreviewTool;

    private Device mDevice;
    private int mDeviceIndex;
    private DeviceSearch mDeviceSearch;
    private DevicePreview mDevicePreview;
    private AlertDialog mTryToAccessAlert;
    /**
     * True only between an ACTION_DOWN that lands on the thumb and the following ACTION_UP; moves
     * are ignored while it is false.
     */
    private boolean mThumbTouched;
    /**
     * Minute 0 to 59 taken from the thumb's position along the guide image; it is only applied to
     * mDate on release.
     */
    private int mTargetMin;
    private Date mDate;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // set content view
        setContentView(R.layout.search_time_activity);

        mIntent = getIntent();
        mDeviceIndex = mIntent.getIntExtra("DeviceIndex", 0);
        mDevice = new DeviceList(this).deviceAtIndex(mDeviceIndex);

        // set target time as mDate from parent activity
        int targetDate = mIntent.getIntExtra("TargetDate", 0);
        // Seconds from the extra are turned into milliseconds as a long; a missing extra gives the
        // epoch.
        mDate = new Date(targetDate * 1000L);

        // initialize device search
        mDeviceSearch = new DeviceSearch();
        mDeviceSearch.setCallback(this);
        mDeviceSearch.initialize();
        mDeviceSearch.setDevice(mDevice);

        // initialize devicepreview
        mDevicePreview = new DevicePreview();
        mDevicePreview.setCallback(this);
        mDevicePreview.initialize();
        mDevicePreview.setDevice(mDevice);

        mHoursView = (SearchTimeHoursView) findViewById(R.id.hours);
        if (mHoursView != null) {
            // The hours view is told whether the screen is in landscape when the device is set.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mHoursView.setDevice(mDevice, true);
            } else {
                mHoursView.setDevice(mDevice, false);
            }
        }
        mPreviewTool = (PreviewToolView) findViewById(R.id.preview);
        mBalloonFrame = (FrameLayout) findViewById(R.id.balloon);
        mTimeText = (TextView) findViewById(R.id.time);
        mMinFrame = (FrameLayout) findViewById(R.id.min);
        mThumbImage = (ImageView) findViewById(R.id.thumb);
        mGuideImage = (ImageView) findViewById(R.id.guide);

        mHoursView.setOnHourChangeListener(this);
        mMinFrame.setOnTouchListener(mTouchListener);
        mThumbImage.setOnTouchListener(mTouchListener);
        mPreviewTool.setOnClickListener(this);
        mPreviewTool.reset(mDate);
        mThumbTouched = false;

        // create alert dialog
        mTryToAccessAlert = new AlertDialog.Builder(this)
            .setMessage(getString(R.string.str_try_to_access)).create();

        Log.d("check connect", "SearchTimeActivity Created");
    }

    @Override
    public void onStart() {
        super.onStart();
        restartDeviceSearch();
        restartDevicePreview();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopDeviceSearch();
        stopDevicePreview();
    }

    private void setDate(Date date, int min) {
        mDate = date;
        TimeZone tz = TimeZone.getDefault();
        // The returned TargetDate is mDate moved by the default time zone's current offset plus
        // min minutes, in seconds. For mDate at 10:00 UTC, a UTC+9 zone and min 15, it encodes
        // 19:15. SearchCalendarActivity's setDate stores plain epoch seconds instead.
        int targetDateGlobal = (int) ((mDate.getTime() + tz.getOffset(System.currentTimeMillis()) + min * 60 * 1000) / 1000L);
        mIntent.putExtra("TargetDate", targetDateGlobal);
        Log.v("DORDATIX", mDate.toGMTString() + Integer.toString(targetDateGlobal));

        // The preview tool is reset to mDate alone; min is not added to it.
        mPreviewTool.reset(mDate);
    }

    private void restartDeviceSearch() {
        if (mDeviceSearch.isRunning()) {
            mDeviceSearch.stop();
        }
        // Day-mode search keyed on mDate in seconds; hits come back per hour through
        // searchEventFound.
        mDeviceSearch.mMode = DeviceSearch.SearchMode.Day;
        mDeviceSearch.mDate = -1;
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
    }

    private void restartDevicePreview() {
        if (mDevicePreview.isRunning()) {
            mDevicePreview.stop();
        }
        TimeZone tz = TimeZone.getDefault();
        // The begin time gets the same time-zone shift setDate applies, so preview time and
        // returned time are counted the same way.
        long lBeginTime = mDate.getTime() + tz.getOffset(System.currentTimeMillis());
        mDevicePreview.mBeginTime = (int) (lBeginTime / 1000L);
        mDevicePreview.mInterval = 60;
        mDevicePreview.start(5);
    }

    private void stopDevicePreview() {
        if (mDevicePreview.isRunning()) {
            mDevicePreview.stop();
        }
    }

    private void updateTimeBalloon(int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The balloon pairs mDate's hour with the dragged minute; mDate itself stays unchanged
        // until the finger lifts.
        mTimeText.setText(String.format("%02d:%02d", hour, min));
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
                                               public boolean onTouch(View v, MotionEvent event) {
                                                   // Only the minute frame handles touches; returning
                                                   // true consumes the gesture so its MOVE and UP
                                                   // events keep coming here, while touches on other
                                                   // views, such as the thumb, return false.
                                                   if (v.getId() == R.id.min) {
                                                       if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                           // touch down
                                                           if (mThumbImage.getLeft() <= event.getX()
                                                               && event.getX() <= mThumbImage.getRight()
                                                               && mThumbImage.getTop() <= event
                                                                   .getY()
                                                               && event.getY() <= mThumbImage
                                                                   .getBottom()) {
                                                               mThumbTouched = true;
                                                               mBalloonFrame.setVisibility(View.VISIBLE);
                                                           }
                                                       } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                                           // touch move
                                                           if (mThumbTouched) {
                                                               // x is clamped to the guide image's horizontal span,
                                                               // so the thumb cannot be dragged past either end.
                                                               int x = Math.min(Math.max(
                                                                   (int) event.getX(),
                                                                   mGuideImage.getLeft()),
                                                                   mGuideImage.getRight());
                                                               // The thumb is moved through its left padding; half
                                                               // the thumb's content width, not counting the
                                                               // current padding, is subtracted so its centre lands
                                                               // on x. The balloon is moved the same way.
                                                               int centerThumb = (mThumbImage
                                                                   .getWidth() - mThumbImage
                                                                   .getPaddingLeft()) / 2;
                                                               mThumbImage.setPadding(x
                                                                   - centerThumb, 0, 0, 0);
                                                               int centerBalloon = (mBalloonFrame
                                                                   .getWidth() - mBalloonFrame
                                                                   .getPaddingLeft()) / 2;
                                                               mBalloonFrame.setPadding(x
                                                                   - centerBalloon, 0, 0, 0);

                                                               // Maps the guide span onto 0 to 59: with guide left
                                                               // 100, width 590 and x 395, the minute is 295 * 59 /
                                                               // 590 = 29; x at the right edge gives 59.
                                                               mTargetMin = (x - mGuideImage.getLeft())
                                                                   * 59 / mGuideImage.getWidth();
                                                               updateTimeBalloon(mTargetMin);
                                                           }
                                                       } else if (event.getAction() == MotionEvent.ACTION_UP && mThumbTouched) {
                                                           // touch up after a drag of the thumb
                                                           mThumbTouched = false;
                                                           mBalloonFrame.setVisibility(View.GONE);

                                                           Calendar calendar = Calendar
                                                               .getInstance();
                                                           calendar.setTime(mDate);
                                                           // The minute goes into mDate, so setDate gets min 0
                                                           // to avoid adding it twice.
                                                           calendar.set(Calendar.MINUTE,
                                                               mTargetMin);
                                                           setDate(calendar.getTime(), 0);
                                                           restartDevicePreview();
                                                       }
                                                       return true;
                                                   }
                                                   return false;
                                               }
                                           };

    // SearchTimeHoursView.OnHourChangeListener
    public void onTimeHourChange(int hour) {
        // Only the hour changes; mDate's minutes and seconds are kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        setDate(calendar.getTime(), 0);
        restartDevicePreview();
    }

    // PreviewToolView.OnClickListener
    public void onPreviewClick(int min) {
        // mDate is left as it is; the tapped preview's minute is added only through setDate's min
        // offset before the time is returned to the calendar screen.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);

        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.hide();
            }
        });

        setDate(calendar.getTime(), min);
        setResult(RESULT_FIRST_USER, mIntent);
        finish();

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {

        }
    }

    // DeviceSearch.Callback methods
    public void searchConnected(DeviceSearch ds) {

    }

    public void searchClosed(DeviceSearch ds) {
        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.hide();
                // Hour marks set in searchEventFound are drawn only when the search closes and the
                // view is reloaded.
                mHoursView.reload();
            }
        });
    }

    public void searchEventFound(DeviceSearch ds, int hour, Event e) {
        // Writes to the hours view are locked on that view. Types other than Alarm, Motion and
        // Normal leave the hour unmarked.
        synchronized (mHoursView)
        {
            Event.EventType type = e.getHighestType();

            if (type == Event.EventType.Alarm) {
                mHoursView.setEvent(hour, HourInfo.Event.Red);
            } else if (type == Event.EventType.Motion) {
                mHoursView.setEvent(hour, HourInfo.Event.Green);
            } else if (type == Event.EventType.Normal) {
                mHoursView.setEvent(hour, HourInfo.Event.Yellow);
            }
        }
        ;
    }

    public void searchErrorOccured(DeviceSearch ds, int error) {
        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.hide();
            }
        });
    }

    // DevicePreview.Callback methods
    public void previewStarted(DevicePreview dp) {

    }

    public void previewStopped(DevicePreview dp) {
        try {
            Thread.sleep(1);
        } catch (Exception e) {

        }
    }

    public void previewPictureDone(DevicePreview dp, int imageTime, FrameInfo fi,
        final VideoFrame vf) {
        // imageTime is in seconds; the date and channel label are built on the callback thread and
        // drawn on the UI thread, and null frames are skipped.
        final Date imageDate = new Date(imageTime * 1000L);
        final String label = String.format("CH:%s", fi.getLabelText());
        runOnUiThread(new Runnable() {
            public void run() {
                if (vf != null) {
                    mPreviewTool.drawPreview(vf, imageDate, label);
                }
            }
        });
    }

    public void previewErrorOccured(DevicePreview dp, int error) {
        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.hide();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both workers are terminated and their fields cleared before the dialog is dismissed
        // through the UI queue.
        mDeviceSearch.terminate();
        mDeviceSearch = null;
        mDevicePreview.terminate();
        mDevicePreview = null;

        runOnUiThread(new Runnable() {
            public void run() {
                mTryToAccessAlert.dismiss();
            }
        });

        super.onDestroy();
    }
}
