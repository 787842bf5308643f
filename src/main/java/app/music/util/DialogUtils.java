/*
 * Builds two dialogs: a two-step confirmation that ends in marking every queried track deleted,
 * and a non-cancelable prompt that opens a package-detail screen for a result. Neither method
 * shows the dialog it returns. The second method keeps its dialog in the shared static field, so a
 * new call first dismisses one that is still showing, and callers holding their own reference
 * should expect it to be replaced.
 */
package app.music.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.mitara.music.R;

import mitara.app.MenuDialog;

public class DialogUtils {

    /**
     * Holds only the most recent package-detail dialog; createConfirmDialog does not touch it.
     */
    public static AlertDialog dialog;

    /**
     * Two-step confirmation. OK opens a second MenuDialog, and only its continue button calls
     * markDeleted with all tracks and 0. Cancel just closes. The caller shows the returned
     * dialog.
     */
    public static AlertDialog createConfirmDialog(final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_clear)
                .setMessage(R.string.dialog_text_clear)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new MenuDialog is built on every OK press, and nothing is deleted
                        // until its continue button is pressed.
                        MenuDialog confirmDialog = new MenuDialog(context);
                        confirmDialog.setTitle(R.string.dialog_title_clear2);
                        confirmDialog.setPositiveButton(R.string.dialog_text_continue, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TrackUtils.markDeleted(context.getApplicationContext(), TrackUtils.queryAllTracks(), 0);
                            }
                        });
                        confirmDialog.show();
                    }
                }).setNegativeButton(R.string.dialog_cancel, null)
                .create();
        return alertDialog;
    }

    public static AlertDialog showPackageDetailDialog(final Activity activity, String text, final int requestCode, final boolean killActivity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // API 28 and later use the native package-detail action; older releases use the other
        // action.
        final boolean natvieSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        // The negative label differs by whether pressing it also finishes the activity.
        int stringId = killActivity ? R.string.cancel : R.string.dialog_cancel;
        // setCancelable(false) means back presses and outside taps do not close the dialog, so the
        // user must pick a button.
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.security_center).setCancelable(false)
                .setMessage(text)
                .setPositiveButton(R.string.security_center_detail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        if (natvieSupport) {
                            intent = new Intent("com.mitara.security.action.NATIVE_PACKAGE_DETAIL");
                        } else {
                            intent = new Intent("com.mitara.security.action.PACKAGE_DETAIL");
                        }
                        try {
                            intent.putExtra("detail", activity.getPackageManager().getPackageInfo("com.mitara.music",
                                    PackageManager.GET_CONFIGURATIONS));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("from_security_center", false);
                        // The outcome returns to the activity's onActivityResult under
                        // requestCode.
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(stringId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (killActivity) {
                            activity.finish();
                        }
                    }
                })
                .create();
        return dialog;
    }
}
