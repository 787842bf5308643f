package com.mitara.music.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * The callback interface of an asynchronous layout inflater.
 */
public class AsyncLayoutInflater {

    /**
     * Receives the inflated view, its layout resource id and the parent.
     */
    public interface OnInflateFinishedListener {
        public abstract void onInflateFinished(View view, int resId, ViewGroup parent);
    }
}
