package com.mitara.music.tablet.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.music.R;
import com.mitara.music.fragments.FragmentController;

/**
 * Untitled dialog hosting AccountSettingTabletFragment in a FragmentController. The page's close
 * button dismisses the dialog.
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
        return inflater.inflate(R.layout.tablet_base_dialog_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The account page is the root of a FragmentController, as the play queue dialog's page is,
        // so the pages it opens (login, qualities, membership) are pushed inside this dialog.
        Bundle args = new Bundle();
        args.putString("tab_name", AccountSettingTabletFragment.class.getName());
        Fragment controller = Fragment.instantiate(getActivity(), FragmentController.class.getName(), args);
        // Runs after onCreateView, so the container view exists. replace keeps only one child in
        // it.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_account_settings, controller).commit();
        getChildFragmentManager().executePendingTransactions();
        controller.getChildFragmentManager().executePendingTransactions();
        AccountSettingTabletFragment fragment = (AccountSettingTabletFragment)
                controller.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.setOnCloseClickListener(v -> {
            dismiss();
        });
    }
}
