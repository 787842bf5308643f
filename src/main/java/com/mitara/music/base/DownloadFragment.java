/*
 * Abstract fragment that shows a blocking progress dialog while a download initialises and then
 * reports the result code as a message. onInitDownload shows the dialog, and onInitDownloadEnd,
 * onInitResult and onDestroyView dismiss it.
 */
package com.mitara.music.base;

import android.util.SparseIntArray;

import app.data2.DownloadManager;

import com.mitara.music.R;
import com.mitara.music.mvp.views.DownloadView;

import mitara.app.SmartisanProgressDialog;

public abstract class DownloadFragment extends AnimationFragment implements DownloadView {

    /**
     * Maps DownloadManager result codes to message strings; NO_ERROR and the internal-storage code
     * share the download-start text.
     */
    public static final SparseIntArray messageResIds = new SparseIntArray();
    static {
        messageResIds.put(DownloadManager.DOWNLOAD_ERROR_VALIDATION_ONLY, R.string.can_not_download);
        messageResIds.put(DownloadManager.DOWNLOAD_ERROR_ENVIRONMENT, R.string.download_flase);
        messageResIds.put(DownloadManager.NO_ERROR, R.string.download_start);
        messageResIds.put(DownloadManager.DOWNLOAD_ERROR_INTERNAL_STORAGE, R.string.download_start);
        messageResIds.put(DownloadManager.DOWNLOAD_ERROR_NETWORK, R.string.net_error);
        messageResIds.put(DownloadManager.DOWNLOAD_ERROR_STORAGE, R.string.low_storage_space);
    }

    public SmartisanProgressDialog progressDialog;

    /**
     * Dismisses the current progress dialog if visible.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the dialog does not outlive the fragment's view.
        dismissProgressDialog();
    }

    @Override
    public void onInitDownload() {
        showProgressDialog();
    }

    @Override
    public void onInitDownloadEnd() {
        dismissProgressDialog();
    }

    @Override
    public void onInitResult(int code) {
        dismissProgressDialog();
        // The error is shown only while isAlive reports true; the dialog is dismissed either way.
        if (isAlive()) {
            DownloadManager.showDownloadError(getActivity(), code);
        }
    }

    /**
     * The grid form of AnimationFragment's list touch handling, which needs a list and an adapter:
     * a grid gets none.
     */
    public void setupTouchListener(android.widget.GridView gridView, android.widget.BaseAdapter adapter) {
    }

    /**
     * Shows the progress dialog, unless it is already showing.
     */
    public final void showProgressDialog() {
        // A dialog that is already showing is kept; otherwise a new one replaces any dismissed
        // instance.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new SmartisanProgressDialog(getActivity());
        // Neither outside touches nor back presses can cancel the dialog, so only the download
        // callbacks close it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
