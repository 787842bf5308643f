/*
 * Builds a titled menu dialog with a single edit entry. That entry calls the
 * SavedSongDialogClickListener set through setClickListener. Labels and listeners are paired by
 * list index in MenuDialogListAdapter. onStop clears any download observer subscriptions.
 */
package com.mitara.music.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import app.download.DownloadObserver;

import com.mitara.music.R;
import com.mitara.music.base.SavedSongDialogClickListener;

import java.util.ArrayList;
import java.util.List;

import mitara.app.MenuDialog;
import mitara.app.MenuDialogListAdapter;

public class SaveSongsMenuDialog extends DialogFragment {
    private MenuDialog menuDialog;
    private DownloadObserver downloadObserver;
    private SavedSongDialogClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each onCreateDialog builds a new MenuDialog.
        menuDialog = new MenuDialog(getActivity());
        setupMenu();
        return menuDialog;
    }

    private void setupMenu() {
        menuDialog.setTitle(R.string.setting_popup_title);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.common_edit));

        // Must stay index-aligned with the labels list: entry 0 is the edit label and its
        // listener.
        List<View.OnClickListener> lisenterList = new ArrayList<View.OnClickListener>();
        lisenterList.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The listener is read at tap time, so it may be set before or after the dialog is
              // built. If it is unset, the tap does nothing.
              if (listener != null) {
                  listener.beginEdit();
              }
            }
        });

        MenuDialogListAdapter adapter = new MenuDialogListAdapter(getActivity(), list, lisenterList);
        menuDialog.setAdapter(adapter);
    }


    private void releaseEditSession() {
        // Clears subscriptions once and nulls the field, so later stops do nothing.
        if (downloadObserver != null) {
            downloadObserver.clearSubscriptions();
            downloadObserver = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseEditSession();
    }

    public void setClickListener(SavedSongDialogClickListener listener) {
        this.listener = listener;
    }

}
