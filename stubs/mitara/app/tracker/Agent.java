// Stand-in for the phone vendor's usage tracker: no tracking server here, so events go to the Android log.
package mitara.app.tracker;

import android.app.Application;
import android.util.Log;

public class Agent {
    private static final String TAG = "Agent";
    private static final Agent INSTANCE = new Agent();

    public static Agent getInstance() { return INSTANCE; }

    public void init(Application app) { Log.d(TAG, "init " + app.getPackageName()); }

    public void onLaunch() { Log.d(TAG, "launch"); }

    public void onEvent(String event) { Log.d(TAG, "event " + event); }

    public void onEvent(String event, String data) { Log.d(TAG, "event " + event + " " + data); }

    public void onStatus(String page, String status) { Log.d(TAG, "status " + page + " " + status); }

    public void onClick(String category, String label) { Log.d(TAG, "click " + category + " " + label); }

    public void flush() { }
}
