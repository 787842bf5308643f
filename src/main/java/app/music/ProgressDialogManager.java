/*
 * Shows one blocking progress dialog on whichever activity is currently resumed. Lifecycle
 * callbacks registered on the application keep currentActivity set between resume and pause, and
 * they dismiss the dialog whenever any activity is destroyed. showProgressDialogSafely moves to
 * the UI thread before showing. The manager is a lazily built singleton tied to the first
 * application passed in.
 */
package app.music;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.mitara.music.entity.ShareFolder;

import mitara.app.SmartisanProgressDialog;

public class ProgressDialogManager {
    public Activity currentActivity;
    public SmartisanProgressDialog progressDialog;
    public volatile static ProgressDialogManager instance = null;

    /**
     * Registration happens only here, so tracking begins with the first activity resumed after
     * construction.
     */
    public ProgressDialogManager(final Application application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs for every activity created in the application, not only the one hosting the
            // dialog.
            ShareFolder.newClickFolder(true).call();
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared on pause, so a show request made between a pause and the next resume is
            // dropped.
            currentActivity = null;
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            dismissProgressDialog();
        }
    };

    /**
     * A dialog that is already showing is kept. A dismissed one is replaced by a new dialog on the
     * current activity. The dialog cannot be cancelled by back or by an outside touch, so it stays
     * until dismissProgressDialog runs.
     */
    public final void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        if (currentActivity == null) {
            return;
        }
        progressDialog = new SmartisanProgressDialog(currentActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void showProgressDialogSafely() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showProgressDialog();
        } else {
            // Read once into a local so the null check and the post use the same activity, even if
            // a pause clears the field in between.
            Activity activity = currentActivity;
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-entering from the UI thread takes the main-looper branch, where
                    // showProgressDialog checks the current activity again.
                    showProgressDialogSafely();
                }
            });
        }
    }

    /**
     * Uses double-checked locking on the volatile field. The application argument is used only by
     * the call that creates the instance.
     */
    public static ProgressDialogManager getInstance(Application application) {
        if (instance == null) {
            synchronized (ProgressDialogManager.class) {
                if (instance == null) {
                    instance = new ProgressDialogManager(application);
                }
            }
        }
        return instance;
    }

    public void dismissProgressDialog() {
        // The reference is kept after dismissing, which is why showProgressDialog tests isShowing
        // rather than null.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
