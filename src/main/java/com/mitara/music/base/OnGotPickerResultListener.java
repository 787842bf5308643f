/*
 * Single callback that delivers a picker result as a long value.
 */
package com.mitara.music.base;

public interface OnGotPickerResultListener {
    public void onGot(long checkedListString);
}
