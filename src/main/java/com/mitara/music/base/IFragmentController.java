/*
 * One method through which a fragment is handed to a controller's stack.
 */
package com.mitara.music.base;

import android.app.Fragment;

public interface IFragmentController {
    public void addFragmentToStack(Fragment fragment);
}
