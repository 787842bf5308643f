/*
 * Asks the content provider at pillsUri whether any of the given uris are known to it and, if so,
 * shows a delete confirmation before letting the caller go on. confirmPillsFiles runs the check
 * through checkPillsFiles, then either shows the dialog through showConfirmDialog or calls
 * onConfirm directly. Either way, the caller's callback decides what happens next.
 */
package app.music.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.mitara.music.R;
import com.mitara.music.utils.OnConfirmCallback;

import java.util.ArrayList;

public class IdeaPillsUtils {

    private static final String TAG = "IdeaPillsFileUtils";
    private static final String METHOD_CHECK = "METHOD_CHECKURI";
    private static final String ARGU_CHECK = "uris";
    private static final String RESULT_CHECK = "result";

    public static final Uri pillsUri = Uri.parse("content://com.mitara.ideapills.provider");


    /**
     * Sends the uri list in a Bundle to the provider's call method under METHOD_CHECK. A null
     * path, a null reply or a missing result key all give false, the last because
     * Bundle.getBoolean defaults to false.
     */
    public static boolean checkPillsFiles(Activity activity, ArrayList<Uri> path) {
        if (null == path) {
            return  false;
        }
        Logger.debug(TAG, " == checkPillsFiles == pats :" + path.toString());
        boolean isHas = false ;
        Bundle extra = new Bundle();
        extra.putParcelableArrayList(ARGU_CHECK, path);
        Bundle b = activity.getContentResolver().call(pillsUri,
                METHOD_CHECK, null, extra);
        if (b != null) {
            isHas = b.getBoolean(RESULT_CHECK);
            Logger.debug(TAG, " == checkPillsFiles == is has :" + isHas);
        }
        return isHas;
    }

    /**
     * The title and confirm texts are fixed, and messageId is passed on to the dialog builder;
     * confirm and cancel forward to the matching callback methods.
     */
    public static void showConfirmDialog(Activity activity, OnConfirmCallback onConfirmCallback, int messageId) {
        new ConfirmDialogBuilder(activity, R.string.delete_title, R.string.time_idea_pills_file_delete_ensuer,
                R.string.delete_confirm, () -> onConfirmCallback.onConfirm(), () -> onConfirmCallback.onCancel(),
                messageId)
                .show();
    }

    public static void confirmPillsFiles(Activity activity, ArrayList<Uri> path, OnConfirmCallback onConfirmCallback) {

        // When there is nothing to check, the method confirms at once so the caller's action still
        // proceeds.
        if (path == null || activity == null) {
            Logger.warn(TAG," check time pills path is null or Activity is null");
            onConfirmCallback.onConfirm();
            return;
        }
        if (checkPillsFiles(activity, path)) {
            showConfirmDialog(activity, onConfirmCallback, R.string.delete_contain_time_pills);
        } else {
            Logger.info(TAG, " onConfirm");
            onConfirmCallback.onConfirm();
        }

    }

}
