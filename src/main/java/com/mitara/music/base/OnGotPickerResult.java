/*
 * Lets a picker accept the listener that later receives its result.
 */
package com.mitara.music.base;

public interface OnGotPickerResult {
    public void setOnGotPickerResultListener(OnGotPickerResultListener listener);

}
