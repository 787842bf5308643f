/*
 * Shows a progress dialog that cannot be cancelled while InitDownloadView reports an initial
 * download, and dismisses it when the download ends or returns a result.
 */
package app.data2;

import android.app.Activity;

import mitara.app.SmartisanProgressDialog;

public class LoadingDialog extends InitDownloadView {
    public SmartisanProgressDialog progressDialog;

    public LoadingDialog(Activity activity) {
        super(activity);
    }

    public final void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public final void showDialog() {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated calls do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new SmartisanProgressDialog(this.context);
            progressDialog.setCanceledOnTouchOutside(false);
            // Neither back nor a touch outside closes it; only dismissDialog does.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onInitDownload() {
        this.showDialog();
    }

    @Override
    public void onInitDownloadEnd() {
        this.dismissDialog();
    }

    @Override
    public void onInitResult(int n) {
        this.dismissDialog();
        // Dismissed before the base class handles the result.
        super.onInitResult(n);
    }
}
