/*
 * Runs a delayed shutdown of the music app. Each finish call records a task key and posts a
 * message that, five seconds later on the main looper, clears that key through onTaskFinished.
 * When the pending set becomes empty, scheduleForceStop may post a second message that force-stops
 * the package two seconds later. The shared mHasCancel flag gates all of this: once it is true,
 * later onTaskFinished calls return early, and nothing in this class sets it back to false. One
 * shared instance comes from getInstance.
 */
package app.music;

import android.app.ActivityManagerNative;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mitara.music.SmartisanApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * 等待所有退出任务完成后强制停止应用
 */
public class AppExitManager {

    private static final int MSG_SHARE_DELAY = 1001;

    private static final int MSG_MUSIC_DELAY = 1002;

    private static final int MSG_SEARCH_DELAY = 1003;

    private static final int MSG_SYNC_DELAY = 1004;

    private static final int MSG_KILL_DELAY = 1005;


    /**
     * Both delays are in milliseconds. For example, finishMusicTask at t=0 clears its key at 5 s,
     * and if that empties the set the stop message fires at 7 s.
     */
    private static final int DELAY_SCHEDULE_KILL = 2 * 1000;

    private static final int DELAY_FINISH_PROCESS = 5 * 1000;

    public static String SHARE_TASK_KEY = "TASK_KILL_PROCESS_SHARE";
    public static String MUSIC_TASK_KEY = "TASK_KILL_PROCESS_MUSIC";
    public static String SEARCH_TASK_KEY = "TASK_KILL_PROCESS_SEARCH";
    public static String SYNC_TASK_KEY = "TASK_KILL_PROCESS_SYNC";

    public boolean mHasCancel = false;

    /**
     * Keys of tasks still waiting for their delayed finish message. Because it is a HashSet,
     * finishing the same task twice leaves only one entry.
     */
    public Set<String> mPendingTasks = new HashSet<>();

    public static AppExitManager instance = null;

    public AppExitManager() {
    }

    /**
     * Creates the instance lazily under the class lock and logs the pid and the instance on every
     * call.
     */
    public static AppExitManager getInstance() {
        synchronized (AppExitManager.class) {
            if (instance == null) {
                instance = new AppExitManager();
            }
        }
        Log.d("AppExitTrace", "process:" + android.os.Process.myPid() + "AppExitTrace" + instance);
        return instance;
    }

    /**
     * Only sets mHasCancel, so its effect on onTaskFinished is the same as cancelExit. No key or
     * message is queued.
     */
    public void finishSearchTask(int time) {
        mHasCancel = true;
        Log.d("AppExitTrace", "process:" + android.os.Process.myPid() + "finishSearchTask");
    }

    public void finishSharedTask(int time) {
        Log.d("AppExitTrace", "process:" + android.os.Process.myPid() + "finishSharedTask");
        // Removing the pending message first restarts the window on repeated calls. For example,
        // calls at t=0 and t=3 s clear the key once, at t=8 s.
        mHandler.removeMessages(MSG_SHARE_DELAY);
        addPendingTask(SHARE_TASK_KEY);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_SHARE_DELAY, time),
                DELAY_FINISH_PROCESS);
    }

    public void finishMusicTask(int time) {
        Log.d("AppExitTrace", "process:" + android.os.Process.myPid() + "finishMusicTask");
        addPendingTask(MUSIC_TASK_KEY);
        mHandler.removeMessages(MSG_MUSIC_DELAY);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_MUSIC_DELAY, time), DELAY_FINISH_PROCESS);
    }

    public void cancelExit() {
        Log.d("AppExitTrace", android.os.Process.myPid() + "  cancelExit:");
        mHasCancel = true;
    }

    public void addPendingTask(String key) {
        if (key == null) {
            return;
        }
        mPendingTasks.add(key);
    }

    /**
     * Ignores null names and any call made after a cancel or after a stop was scheduled. The stop
     * is scheduled only when this removal leaves the set empty, so a task finishing while another
     * is still pending does nothing yet.
     */
    public void onTaskFinished(String taskName) {
        Log.d("AppExitTrace", "process:" + android.os.Process.myPid() + "mHasCancel" + mHasCancel);
        if (taskName == null || mHasCancel) {
            return;
        }
        mPendingTasks.remove(taskName);
        long time = System.currentTimeMillis();
        if (mPendingTasks.size() == 0) {
            scheduleForceStop();
            // Setting the flag after scheduling keeps any later finish message from scheduling a
            // second stop.
            mHasCancel = true;
        }
    }

    /**
     * Bound to the main looper, so every delayed finish and the kill run on the main thread in the
     * order they come due.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MUSIC_DELAY:
                    onTaskFinished(MUSIC_TASK_KEY);
                    break;
                case MSG_SHARE_DELAY:
                    onTaskFinished(SHARE_TASK_KEY);
                    break;
                case MSG_SEARCH_DELAY:
                    onTaskFinished(SEARCH_TASK_KEY);
                    break;
                case MSG_SYNC_DELAY:
                    onTaskFinished(SYNC_TASK_KEY);
                    break;
                case MSG_KILL_DELAY:
                    try {
                        Log.d("AppExitTrace", "process:" + android.os.Process.myPid() + "gameover");
                        // Any failure of the force-stop call is logged and swallowed, and the
                        // process keeps running.
                        ActivityManagerNative.getDefault().forceStopPackage("com.mitara.music", 0);
                    } catch (Exception e) {
                        Log.d("AppExitTrace", "forceStopApp exception =" + e);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The stop happens only when the hasKillByBoot preference is stored as false. A missing value
     * defaults to true and skips it. The value is written back to true before the kill is posted,
     * so later calls skip the kill until it is false again.
     */
    public final void scheduleForceStop() {
        SharedPreferences sp = SmartisanApplication.getApplication().getSharedPreferences("com.mitara.music", Context.MODE_PRIVATE);
        boolean mHasKillByBoot = sp.getBoolean("hasKillByBoot", true);
        if (!mHasKillByBoot) {
            Log.d("AppExitTrace", "process:" + android.os.Process.myPid() + "forceStopApp");
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("hasKillByBoot", true);
            editor.apply();
            Log.d("AppExitTrace", "will stop music app");
            mHandler.sendEmptyMessageDelayed(MSG_KILL_DELAY, DELAY_SCHEDULE_KILL);
        }
    }
}
