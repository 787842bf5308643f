/*
 * Receives an Intent handed on through onReceivedActionView.
 */
package com.mitara.music;

import android.content.Intent;

public interface IReceivedActionViewListener {
    void onReceivedActionView(Intent intent);
}
