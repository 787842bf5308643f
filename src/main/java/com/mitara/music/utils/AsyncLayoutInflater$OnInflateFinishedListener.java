package com.mitara.music.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Receives the inflated view, its layout resource id and the parent.
 */
public interface AsyncLayoutInflater$OnInflateFinishedListener {
    public abstract void onInflateFinished(View view, int resId, ViewGroup parent);
}
