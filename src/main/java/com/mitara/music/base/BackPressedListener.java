package com.mitara.music.base;

/**
 * Implementations return true when they consumed the back press.
 */
public interface BackPressedListener {
    /**
     * called when the back-pressed event occurred
     */
    public boolean onBackPressed();
}
