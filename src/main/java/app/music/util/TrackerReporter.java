/*
 * Sends usage analytics through the Agent tracker: events with a one-field JSON payload, plain
 * status reports, and a snapshot of app settings that is reported only when it differs from the
 * last saved snapshot. reportAppState does its work on a new thread and holds the class lock, so
 * two snapshots cannot interleave their read, compare and save steps. The instance is created
 * lazily by a synchronized getter and holds the Agent obtained at construction.
 */
package app.music.util;

import android.app.Application;
import android.content.Context;
import android.database.CursorWrapper;
import android.text.TextUtils;

import app.database.audio.AudioQuery;
import app.data2.UserSession;

import com.mitara.music.SmartisanApplication;

import org.json.JSONException;
import org.json.JSONObject;

import mitara.app.tracker.Agent;

public class TrackerReporter {
    public static TrackerReporter instance;
    public Agent tracker = null;


    public TrackerReporter() {
        tracker = Agent.getInstance();
    }


    public static synchronized TrackerReporter getInstance() {
        if (instance == null) {
            instance = new TrackerReporter();
        }
        return instance;
    }

    /**
     * 以 change 字段上报事件
     */
    public void reportChange(String requestPage, String status) {
        // For example, reportChange(page, "on") sends {"change":"on"}. If buildJson returns null,
        // logEventWithExtra skips the event instead of sending it without a payload.
        String eventData = buildJson("change", status);
        logEventWithExtra(requestPage, eventData);
    }

    /**
     * 以 func 字段上报事件
     */
    public void reportFunc(String requestPage, String func) {
        String eventData = buildJson("func", func);
        logEventWithExtra(requestPage, eventData);
    }

    /**
     * A020002 状态与上次记录不同时才上报
     */
    public void reportAppState() {
        new Thread() {
            @Override
            public void run() {
                // The class lock serialises concurrent calls, so each one compares against the
                // snapshot the previous call saved.
                synchronized (TrackerReporter.class) {
                    Application app = SmartisanApplication.getApplication();
                    // Eight slots in a fixed order; each index must match the layout that
                    // savePlaybackState stores and getPlaybackState returns, because the entries
                    // are compared by position.
                    long[] currentState = new long[8];
                    currentState[0] = UserSession.getInstance().isLogined() ? 1 : 0;
                    currentState[1] = queryCount(app);

                    currentState[2] = SettingsUtils.isScratchingRecordsEnabled(app) ? 1 : 0;
                    currentState[3] = SettingsUtils.isPopcornSoundEnabled(app) ? 1 : 0;
                    // Inverted: a true album state is recorded as 0.
                    currentState[4] = TrackUtils.getAlbumState(app) ? 0 : 1;

                    currentState[5] = SettingsUtils.isMobileNetworkEnabled(app) ? 1 : 0;
                    currentState[6] = SettingsUtils.getPlayQuality(app);
                    currentState[7] = SettingsUtils.getDownloadQuality(app);


                    long[] recordState = TrackUtils.getPlaybackState(app);
                    JSONObject jsonObject = new JSONObject();
                    boolean changed = false;
                    try {
                        // Only changed fields go into the JSON; for example, if play quality alone
                        // went from 2 to 3, the payload is {"ol_music_quality":"3"}.
                        if (isChanged(currentState, recordState, 0)) {
                            jsonObject.put("login", currentState[0]);
                            changed = true;
                        }

                        if (isChanged(currentState, recordState, 1)) {
                            jsonObject.put("local_num", currentState[1]);
                            changed = true;
                        }

                        if (isChanged(currentState, recordState, 2)) {
                            jsonObject.put("scratch", currentState[2]);
                            changed = true;
                        }

                        if (isChanged(currentState, recordState, 3)) {
                            jsonObject.put("discboom", currentState[3]);
                            changed = true;
                        }

                        if (isChanged(currentState, recordState, 4)) {
                            jsonObject.put("view", currentState[4]);
                            changed = true;
                        }
                        if (isChanged(currentState, recordState, 5)) {
                            jsonObject.put("net_work", currentState[5]);
                            changed = true;
                        }

                        if (isChanged(currentState, recordState, 6)) {
                            jsonObject.put("ol_music_quality", currentState[6] + "");
                            changed = true;
                        }

                        if (isChanged(currentState, recordState, 7)) {
                            jsonObject.put("dl_music_quality", currentState[7] + "");
                            changed = true;
                        }

                        // The snapshot is saved only after a report, so an unchanged state neither
                        // reports nor writes, and the tracker is flushed right after the status is
                        // queued.
                        if (changed) {
                            // Only if changed
                            reportStatus("A020002", jsonObject.toString());
                            TrackUtils.savePlaybackState(app, currentState);
                            Logger.info("REPORTED");
                            flush();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            public final boolean isChanged(long[] currentState, long[] recordState, int index) {
                // Traced for a saved array of length 3: indexes 0 to 2 compare values, index 3
                // returns false, and indexes 4 to 7 return true.
                if (recordState.length < index) {
                    return true;
                } else if (recordState.length > index && currentState[index] != recordState[index]) {
                    return true;
                }
                return false;
            }
        }.

                start();
    }

    /**
     * 上报事件
     */
    public void logEvent(String pageRequest) {
        tracker.onEvent(pageRequest);
    }

    /**
     * 上报状态
     */
    public void reportStatus(String requestPage, String status) {
        // A null or empty status is logged as a warning and not sent to the tracker.
        if (TextUtils.isEmpty(status)) {
            Logger.warn("onStatus called, eventDate is null");
            return;
        }
        Logger.info("Report eventId : " + requestPage + " : " + status);
        tracker.onStatus(requestPage, status);
    }

    public void logEventWithExtra(String requestPage, String extraData) {
        // Also catches the null that buildJson returns when serialisation fails.
        if (TextUtils.isEmpty(extraData)) {
            Logger.info("Event extra is empty : " + requestPage);
            return;
        }
        Logger.info("Report eventId : " + requestPage + " : " + extraData);
        tracker.onEvent(requestPage, extraData);
    }


    public void init(Application app) {
        tracker.init(app);
    }

    public void launch() {
        try {
            // Exceptions from the tracker's launch call are printed and swallowed, so the caller
            // continues.
            tracker.onLaunch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        tracker.flush();
    }

    public final String buildJson(String position, Object status) {
        JSONObject jo = new JSONObject();
        String data = null;
        try {
            jo.put(position, status);
            // data stays null if put throws JSONException, and callers treat that null as an empty
            // payload.
            data = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public final int queryCount(Context context) {
        AudioQuery query = new AudioQuery();
        int count = 0;
        CursorWrapper cursor = null;
        try {
            cursor = query.query(context);
            // moveToFirst fails on an empty cursor, which leaves the count at 0. The finally block
            // closes the cursor even if the query or the count throws.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


}
