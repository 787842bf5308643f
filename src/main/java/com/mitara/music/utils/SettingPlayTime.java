/*
 * Lets the user pick a sleep timer in a confirm dialog and, while one is running, counts down the
 * time left in its text view. On confirm, the picker's 1-based value either starts a sleep timer
 * through MusicUtils2 or cancels it. On creation the dialog asks MusicUtils2 for the remaining
 * time and, if it is positive, starts a once-per-second Task that formats it with
 * millisTimeToDotFormat and posts the text to the UI thread. The static mTimer is shared by all
 * instances; dismiss cancels it, and Task cancels it once its count drops below zero.
 */
package com.mitara.music.utils;

import app.music.util.MusicUtils2;

import app.music.util.Logger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.menu.DialogConfirm;
import com.mitara.ui_widget.SmartisanNumberPicker;

import java.util.Timer;
import java.util.TimerTask;

public class SettingPlayTime extends DialogConfirm {

    /**
     * Static, so a newer dialog's timer replaces the reference to an earlier one; dismiss and Task
     * cancel whichever instance it holds last.
     */
    private static Timer mTimer;
    /**
     * Prefix put before the formatted countdown; setTime is shown instead when no timer runs.
     */
    private final String remainTime;
    private final String setTime;
    private TextView mTextView;

    public SettingPlayTime(Context context) {
        super(context);
        remainTime = context.getString(R.string.remain_time);
        setTime = context.getString(R.string.setting_stop_time);
        init(context);
    }

    private void init(Context context) {
        InitDialog(R.layout.data_dialog_all_item);
        final SmartisanNumberPicker mSmartisanNumberPicker =
         (SmartisanNumberPicker) findViewById(R.id.number_picker);
        String[] displayedValues = {
          context.getString(R.string.time_no),
          context.getString(R.string.time_15m),
          context.getString(R.string.time_30m),
          context.getString(R.string.time_1h),
          context.getString(R.string.time_1_5h),
          context.getString(R.string.time_2h),
        };

        // A range of 1 to the array length keeps every picker value on one displayed entry, so the
        // confirm switch sees only 1..6.
        mSmartisanNumberPicker.setMinValue(1);
        mSmartisanNumberPicker.setMaxValue(displayedValues.length);
        mSmartisanNumberPicker.setValue(1);
        mSmartisanNumberPicker.setTextColor(
         Color.parseColor("#B3B3B5"), Color.parseColor("#55585c"));
        mSmartisanNumberPicker.setDisplayedValues(displayedValues);
        mSmartisanNumberPicker.setTextSize(
         (int) context.getResources().getDimension(R.dimen.time_picker_text_size),
         (int) context.getResources().getDimension(R.dimen.time_picker_text_size_hight));
         mTextView = (TextView) findViewById(R.id.chose_date);
         findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     dismiss();
                 }
            });
         Button clomplete = (Button) findViewById(R.id.confirm);
         clomplete.setOnClickListener(new View.OnClickListener() {
             private int value;
                 @Override
                 public void onClick(View v) {
                     value = mSmartisanNumberPicker.getValue();
                     // Picker values 1..6 map to: off, 15 min, 30 min, 1 h, 1.5 h, 2 h
                     switch (value) {
                         case 1:
                            MusicUtils2.cancelSleepMode();
                            // Only the cancel case refreshes the label here, because the dialog is
                            // dismissed right after either choice.
                            mTextView.setText(setTime);
                             break;
                        case 2:
                            // Durations are in milliseconds, for example 900000 = 15 × 60 × 1000.
                            MusicUtils2.setSleepMode(900000L);
                            break;
                        case 3:
                            MusicUtils2.setSleepMode(1800000L);
                            break;
                        case 4:
                            MusicUtils2.setSleepMode(3600000L);
                            break;
                        case 5:
                            MusicUtils2.setSleepMode(5400000L);
                            break;
                        case 6:
                            MusicUtils2.setSleepMode(7200000L);
                            break;
                        default:
                            break;
                     }
                     dismiss();
                 }
            });


        setCanceledOnTouchOutside(true);
        long hasTime = MusicUtils2.getRemainingTime();
        Logger.d("hasTime" + hasTime);
        if (hasTime > 0) {
            // A daemon timer, so its thread does not keep the process alive; delay 0 shows the
            // first value at once, then every 1000 ms.
            mTimer = new Timer(true);
            mTimer.schedule(new Task(hasTime), 0, 1000);
        }
    }

    /**
     * Splits a millisecond count into units by subtracting each larger unit in turn, then pads
     * each part to two digits. Example: 3725000 gives 1 hour, 2 minutes (125000 / 60000) and 5
     * seconds, so with both flags false the result is "01:02:05". Without needDay, whole days are
     * dropped from the hours, so 25 hours shows as "01:00:00".
     */
    private static String millisTimeToDotFormat(
            long totalMilliSeconds, boolean needDay, boolean needMills) {
        long oneSecond = 1000;
        long oneMinute = oneSecond * 60;
        long oneHour = oneMinute * 60;
        long oneDay = oneHour * 24;
        long dday = totalMilliSeconds / oneDay;
        long dhour = (totalMilliSeconds - dday * oneDay) / oneHour;
        long dminute = (totalMilliSeconds - dday * oneDay - dhour * oneHour) / oneMinute;
        long dsecond =
         (totalMilliSeconds - dday * oneDay - dhour * oneHour - dminute * oneMinute) / oneSecond;
        long dmillisecond =
         totalMilliSeconds - dday * oneDay - dhour * oneHour - dminute * oneMinute
         - dsecond * oneSecond;

        String strDay;
        if (dday < 10) {
            strDay = "0" + dday;
        } else {
            strDay = "" + dday;
        }

        String strHour;
        if (dhour < 10) {
            strHour = "0" + dhour;
        } else {
            strHour = "" + dhour;
        }

        String strMin;
        if (dminute < 10) {
            strMin = "0" + dminute;
        } else {
            strMin = "" + dminute;
        }

        String strSec;
        if (dsecond < 10) {
            strSec = "0" + dsecond;
        } else {
            strSec = "" + dsecond;
        }

        String strMills;
        if (dmillisecond < 100) {
            strMills = "0" + dmillisecond;
        } else {
            strMills = "" + dmillisecond;
        }

        String tmpForDay = "";
        String tmpForMills = "";
        if (needDay) {
            tmpForDay = strDay + ":";
        }

        if (needMills) {
            tmpForMills = "." + strMills;
        }

        return tmpForDay + strHour + ":" + strMin + ":" + strSec + tmpForMills;
    }

    /**
     * Cancelling here stops the countdown from posting to the text view after the dialog closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        Logger.i("dialog is dimiss ");
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    class Task extends TimerTask {
        long hasTime;
        public Task(long hasTime) {
            this.hasTime = hasTime;
        }

        @Override
        public void run() {
            final long shown = hasTime;
            // TimerTask runs on the timer thread, so view changes are posted to the text view's UI
            // thread.
            mTextView.post(new Runnable() {

                @Override
                public void run() {
                   // Counts down to a shown value of 0 inclusive, and the first negative value
                   // cancels the timer. Example: a start of 2500 shows 2500, 1500 and 500, and
                   // then -500 restores the set-time label.
                   if (shown >= 0) {
                       String mString = millisTimeToDotFormat(shown, false, false);
                       Logger.d(" ++++mString IS :" + mString);
                       mTextView.setText(remainTime + mString);
                    } else {
                       mTimer.cancel();
                       mTextView.setText(setTime);
                    }
                }
            });
            // The posted runnable uses the value of hasTime captured when it was posted.
            hasTime -= 1000;
        }
    }

}
