package com.mitara.music.tablet.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.music.R;

/**
 * Untitled dialog hosting AccountSettingTabletFragment. The child's close button dismisses the
 * dialog.
 */
public class SettingTabletDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        // With theme 0, DialogFragment picks a theme to match the style.
        int theme = 0;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(2131362032, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AccountSettingTabletFragment fragment = new AccountSettingTabletFragment();
        fragment.setOnCloseClickListener(v -> {
            dismiss();
        });
        // Runs after onCreateView, so the container view exists. replace keeps only one child in
        // it.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_account_settings, fragment).commit();
    }
}
