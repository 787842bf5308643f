/*
 * Wraps a progress dialog in a DialogFragment so the fragment manager manages it; touching outside
 * the dialog cancels it.
 */
package com.mitara.music.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import mitara.app.SmartisanProgressDialog;

public class ProgressDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SmartisanProgressDialog progressDialog = new SmartisanProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(true);
        return progressDialog;
    }
}
