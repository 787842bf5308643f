/*
 * Sets a track as the phone ringtone, doing the media work off the UI thread and then updating the
 * system default ringtone and showing a toast on the UI thread. The activity is held only through
 * a weak reference, so the task does not keep a closed activity alive. If the activity is gone,
 * the work is skipped or the result is dropped silently. The helper's integer result is treated as
 * success only when it equals 1.
 */
package app.ui.ringtone;

import android.app.Activity;
import android.content.ContentUris;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import app.music.util.MusicUtils2;
import app.music.util.SettingsUtils;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;

import java.lang.ref.WeakReference;

/**
 * Asynchronous task that set ringtone for a specific track.
 */
public class RingtoneSetTask extends AsyncTask<Void, Void,Integer> {
    public WeakReference<Activity> activityRef = null;
    public long audioId = 0;

    public RingtoneSetTask(Activity activity ,long audioId) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.audioId = audioId;
    }
    @Override
    public Integer doInBackground(Void... params) {
        // A missing activity yields -1 without calling the helper. onPostExecute then returns
        // early anyway, because the same reference is empty.
        if (activityRef == null || activityRef.get() == null) {
            return -1;
        }
        // The application context is used here rather than the activity.
        return  MusicUtils2.setAsRingtone(SmartisanApplication.getApplication(), audioId);
    }
    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Only 1 counts as success; any other value, including the -1 above, shows the failure
        // toast.
        if (result == 1) {
            // Builds a content URI from the external files collection with the track id appended;
            // for example, id 42 ends in "/42".
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Files.getContentUri("external"), audioId);
            RingtoneManager.setActualDefaultRingtoneUri(activity,
                    RingtoneManager.TYPE_RINGTONE, uri);
            // On multi-SIM devices, the same URI string is also written to the system setting
            // keyed "ringtone_2".
            if(SettingsUtils.isMultiSimEnabled()){
            	Settings.System.putString(activity.getContentResolver(), "ringtone_2", uri.toString());
            }
            ToastManager.getInstance().createToastFromResource(activity,
                            R.string.ringtone_set, Toast.LENGTH_SHORT).show();
        } else {
            ToastManager.getInstance().createToastFromResource(activity,
                            R.string.ringtone_set_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
