/*
 * Shows a confirmation dialog with a title and two buttons whose texts come from string resource
 * ids passed to init, so init must run before onCreateView reads those fields. The three ids go
 * into the saved-state bundle and are read back in onCreate, so a recreated dialog keeps its
 * texts. Either button calls the matching listener method, if one is set, and then dismisses the
 * dialog.
 */
package com.mitara.music.download;

import android.os.Bundle;
import android.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitara.music.R;

public class EnsureMobileNetDownloadDialog extends DialogFragment {
    private int titleStringResId;
    private int ensureStringResId;
    private int cancelStringResId;

    public void setOnEventListener(onEventListener mOnEventListener) {
        this.mOnEventListener = mOnEventListener;
    }

    /**
     * May be null, in which case a click only dismisses. It is not written to the bundle, so a
     * recreated dialog has no listener until setOnEventListener is called again.
     */
    private onEventListener mOnEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The second argument keeps the current field value when a key is absent from the
            // bundle.
            titleStringResId = savedInstanceState.getInt("titleStringResId", titleStringResId);
            ensureStringResId = savedInstanceState.getInt("ensureStringResId", ensureStringResId);
            cancelStringResId = savedInstanceState.getInt("cancelStringResId", cancelStringResId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("titleStringResId", titleStringResId);
        outState.putInt("ensureStringResId", ensureStringResId);
        outState.putInt("cancelStringResId", cancelStringResId);
    }

    public EnsureMobileNetDownloadDialog() {
        // Fragment recreation goes through this public no-argument constructor, so the theme is
        // applied on every instance.
        setStyle(STYLE_NORMAL, R.style.MmsDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, null);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_confirm_cancel);
        TextView title = (TextView) view.findViewById(R.id.dialog_delete_confirm_title);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, so it runs while the dialog is still
                // attached.
                if (mOnEventListener != null) {
                    mOnEventListener.onCancel();
                }
                dismiss();
            }
        });
        TextView ensure = (TextView) view.findViewById(R.id.dialog_confirm_delete);
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener != null) {
                    mOnEventListener.onEnsure();
                }
                dismiss();
            }
        });
        // setText(int) treats each value as a resource id. An id left at 0 because init was never
        // called fails the resource lookup and throws Resources.NotFoundException.
        title.setText(titleStringResId);
        cancel.setText(cancelStringResId);
        ensure.setText(ensureStringResId);
        return view;
    }

    /**
     * Stores ids only. They reach the views when onCreateView runs, so call this before the dialog
     * is shown.
     */
    public void init(int titleStringResId, int ensureStringResId, int cancelStringResId) {
        this.titleStringResId = titleStringResId;
        this.ensureStringResId = ensureStringResId;
        this.cancelStringResId = cancelStringResId;
    }
}
