/*
 * Single callback that reports a removal with one integer argument.
 */
package com.mitara.music.base;

public interface MoreActionDialogListener {
    void onRemove(int n);
}
