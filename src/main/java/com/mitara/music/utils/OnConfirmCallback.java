/*
 * Two callbacks, one for when the user confirms and one for when they cancel.
 */
package com.mitara.music.utils;

public interface OnConfirmCallback {
    void onCancel();

    void onConfirm();
}
