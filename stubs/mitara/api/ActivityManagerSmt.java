// Stand-in for the phone vendor's ActivityManager shim: removes one of this app's tasks through the Android task API.
package mitara.api;

import android.app.ActivityManager;

public class ActivityManagerSmt {
    private static final ActivityManagerSmt INSTANCE = new ActivityManagerSmt();

    public static ActivityManagerSmt getInstance() { return INSTANCE; }

    public boolean removeTask(ActivityManager am, int taskId, int flags) {
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            if (task.getTaskInfo().taskId == taskId) {
                task.finishAndRemoveTask();
                return true;
            }
        }
        return false;
    }
}
