/*
 * Shows a bottom-anchored picker for the sleep timer and, while a timer is set, a live countdown
 * in its title. The constructor checks whether sleep time remains, builds the picker with a short
 * or long option list, and starts a once-a-second timer whose task posts title updates to the UI
 * thread. Confirming maps the picked row to a selectOption id that sets or cancels sleep mode. The
 * countdown timer is static, so each dialog's dismiss cancels whichever timer was stored last.
 */
package app.music.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.ui.playlist.CustomDialog;

import com.mitara.music.R;
import com.mitara.ui_widget.SmartisanNumberPicker;

import java.util.Timer;
import java.util.TimerTask;

import mitara.widget.MenuDialogTitleBar;

public class SleepTimerDialog extends CustomDialog
                              implements SmartisanNumberPicker.OnValueChangeListener {


    /**
     * Runs on the Timer thread, so it touches views only through mTitleBar.post. Starting at 2500
     * ms, the title shows 00:00:02, 00:00:01 and 00:00:00, and the run holding -500 switches the
     * dialog to idle.
     */
    public class CountdownTask extends TimerTask {

        public long mTime;

        public CountdownTask(long time) {
            mTime = time;
        }

        @Override
        public void run() {
            final long time = mTime;
            mTitleBar.post(new Runnable() {
                public void run() {
                    // A value of exactly 0 matches neither branch, so that tick leaves the title
                    // unchanged.
                    if (time > 0) {
                        String textTime = formatTime(time, false, false);
                        mTitleBar.setTitle(mRunningTitle + textTime);
                    } else if (time < 0) {
                        // Once the countdown passes zero, the picker returns to the short list,
                        // which drops the keep entry, and the shared timer stops.
                        mTimerActive = false;
                        refreshPicker();
                        mTitleBar.setTitle(mIdleTitle);
                        if (mCountdownTimer != null) {
                            mCountdownTimer.cancel();
                        }
                    }
                }
            });
            // Decremented after the value is captured, so the posted runnable shows the time of
            // this tick whenever it runs.
            mTime -= 1000;
        }
    }

    public MenuDialogTitleBar mTitleBar;
    public SmartisanNumberPicker mPicker;
    public String[] mShortMenuItems;
    public String[] mLongMenuItems;


    /**
     * Static, so all dialog instances share one reference; startCountdown replaces it, and dismiss
     * or cancelTimer cancel whatever it holds.
     */
    public static Timer mCountdownTimer;
    public int mSelectedIndex;
    /**
     * Set once from the remaining sleep time and cleared by the countdown; it picks the option
     * list and how picker values map to selectOption ids.
     */
    public boolean mTimerActive;

    public final String mRunningTitle;
    public final String mIdleTitle;

    public View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public View.OnClickListener mConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Picker values start at 1. With the short list, value v becomes id v+1, so 1 (off)
            // gives 2 and 3 (30 minutes) gives 4. With the long list the value is used unchanged,
            // so 1 (keep) falls to selectOption's default and leaves the timer alone.
            mSelectedIndex = mPicker.getValue();
            if (!mTimerActive) {
                selectOption(mSelectedIndex+1);
            } else {
                selectOption(mSelectedIndex);
            }
            dismiss();
        }
    };
    public SleepTimerDialog(Context context) {
        super(context);
        mRunningTitle = context.getString(R.string.sleep_timer_already_running);
        mIdleTitle = context.getString(R.string.sleep_timer_idle);
        // Must be set before initViews, because refreshPicker and the initial confirm-button state
        // read it.
        mTimerActive = isTimerRunning();
        initViews(context);
    }

    @Override
    public void dismiss() {
        // Cancelling here stops ticks from posting title updates after the dialog closes.
        super.dismiss();
        Logger.info("dialog is dimiss ");
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
    }

    @Override
    public void onValueChange(SmartisanNumberPicker picker, int oldVal, int newVal) {
        // Value 1 in the long list is keep, which would change nothing, so confirm is disabled on
        // it. Every change vibrates.
        if (mTimerActive && newVal == 1) {
            mTitleBar.getRightImageView().setEnabled(false);
        } else {
            mTitleBar.getRightImageView().setEnabled(true);
        }
        VibrationHelper.vibrate(getContext());
    }
    /**
     * A cancelled java.util.Timer cannot be scheduled again, which is why startCountdown always
     * creates a new Timer.
     */
    public void resetTimer() {
        cancelTimer();
        startCountdown();
    }

    /**
     * The minimum is fixed at 1, so a maximum equal to the list length gives one value per
     * displayed entry: 1..6 for the short list and 1..7 for the long one.
     */
    public final void refreshPicker() {
        if (mTimerActive) {
            mPicker.setMaxValue(mLongMenuItems.length);
            mPicker.setDisplayedValues(mLongMenuItems);
        } else {
            mPicker.setMaxValue(mShortMenuItems.length);
            mPicker.setDisplayedValues(mShortMenuItems);
        }
    }

    public void cancelTimer() {
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
    }

    public final void initPicker(Context context) {
        mPicker = (SmartisanNumberPicker)(findViewById(R.id.picker));
        // In selectOption's order; the long list's first entry keeps the running timer.
        mShortMenuItems = new String[] {
            context.getString(R.string.off),
            context.getString(R.string.minutes_15),
            context.getString(R.string.minutes_30),
            context.getString(R.string.minutes_60),
            context.getString(R.string.minutes_90),
            context.getString(R.string.hours_2)
        };
        mLongMenuItems = new String[] {
            context.getString(R.string.sleep_timer_keep),
            context.getString(R.string.off),
            context.getString(R.string.minutes_15),
            context.getString(R.string.minutes_30),
            context.getString(R.string.minutes_60),
            context.getString(R.string.minutes_90),
            context.getString(R.string.hours_2)
        };

        // Minimum and start value 1 are what the confirm mapping and onValueChange rely on.
        mPicker.setMinValue(1);
        mPicker.setValue(1);
        refreshPicker();
        mPicker.setWrapSelectorWheel(false);
        int[] color = new int[]{
            Color.parseColor("#B3B3B5"),Color.parseColor("#5079D9")};
        mPicker.c(color[0], color[1]);
        int divider_thickness = (int) context.getResources().getDimension(R.dimen.divider_thickness);
        int divider_padding = (int) context.getResources().getDimension(R.dimen.divider_padding);
        mPicker.d(divider_thickness, divider_padding);
        mPicker.setOnValueChangedListener(this);
    }

    public final void initViews(Context context) {
        setContentLayout(R.layout.sleep_timer_picker);
        initPicker(context);
        // mTitleBar is assigned only after initPicker, and startCountdown runs last because it
        // writes the title.
        mTitleBar = (MenuDialogTitleBar)findViewById(R.id.dialog_title_bar);
        mTitleBar.setLeftButtonVisibility(View.VISIBLE);
        // close and confirm icons come from the system resources
        mTitleBar.getLeftImageView().setImageResource(33685670);
        mTitleBar.setOnLeftButtonClickListener(mCancelListener);
        mTitleBar.getRightImageView().setImageResource(33685669);
        mTitleBar.setOnRightButtonClickListener(mConfirmListener);
        mTitleBar.setTitle(R.string.sleep_timer_idle);
        // The picker starts on value 1, which is keep while a timer runs, so confirm starts
        // disabled, matching onValueChange.
        if (mTimerActive) {
            mTitleBar.getRightImageView().setEnabled(false);
        }
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Dialog cancellation ends in dismiss, so an outside touch also stops the countdown.
        this.setCanceledOnTouchOutside(true);
        startCountdown();
    }

    /**
     * Splits milliseconds into fields by repeated division and subtraction, then pads each field
     * to two digits. For example, 5400000 gives 0 days, 1 hour, 30 minutes and 0 seconds, and
     * prints as 01:30:00 when days and millis are off.
     */
    public final String formatTime(long time, boolean showDay, boolean showMilli) {
        long day = time / (1000 * 60 * 60 * 24);
        time -= day * (1000 * 60 * 60 * 24);
        long hour = time / (1000 * 60 * 60);
        time -= hour * (1000 * 60 * 60);
        long min = time / (1000 * 60);
        time -= min * (1000 * 60);
        long sec = time / 1000;
        time -= sec * 1000;
        long msec = time;

        String dayStr = day < 10 ? ("0" + day) : ("" + day);
        String hourStr = hour < 10 ? ("0" + hour) : ("" + hour);
        String minStr = min < 10 ? ("0" + min) : ("" + min);
        String secStr = sec < 10 ? ("0" + sec) : ("" + sec);
        String msecStr = msec < 100 ? ("0" + msec) : ("" + msec);
        String formatted = "";
        if (showDay) {
            formatted = dayStr + ":";
        }

        formatted += (hourStr + ":" + minStr + ":" + secStr);
        if (showMilli) {
            formatted += ("." + msecStr);
        }
        return formatted;
    }

    public final boolean isTimerRunning() {
        return MusicUtils2.getRemainingTime() > 0;
    }

    public final void startCountdown() {
        // The remaining time is read once; CountdownTask then counts down locally.
        long remaining = MusicUtils2.getRemainingTime();
        if (remaining <= 0) {
            mTitleBar.setTitle(mIdleTitle);
        } else {
            // A daemon timer does not keep the process alive. Delay 0 makes the first title update
            // immediate, and later ones come every 1000 ms.
            mCountdownTimer = new Timer(true);
            mCountdownTimer.schedule(new CountdownTask(remaining), 0, 1000);
        }
    }

    public final void selectOption(int id) {
        // Ids follow the short list shifted by one. 2 cancels sleep mode and shows the idle title.
        // 3..7 set 15, 30, 60, 90 and 120 minutes in milliseconds, e.g. 900000 ms is 15 minutes.
        // Any other id, such as keep's 1, does nothing.
        switch (id) {
            case 2:
                MusicUtils2.cancelSleepMode();
                mTitleBar.setTitle(mIdleTitle);
                break;
            case 3:
                MusicUtils2.setSleepMode(900000L);
                break;
            case 4:
                MusicUtils2.setSleepMode(1800000L);
                break;
            case 5:
                MusicUtils2.setSleepMode(3600000L);
                break;
            case 6:
                MusicUtils2.setSleepMode(5400000L);
                break;
            case 7:
                MusicUtils2.setSleepMode(7200000L);
                break;
            default:
                break;
        }
    }
}
