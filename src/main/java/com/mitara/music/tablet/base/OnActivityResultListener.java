/*
 * Callback forwarding an activity result's request code, result code and data.
 */
package com.mitara.music.tablet.base;

import android.content.Intent;

public interface OnActivityResultListener{
	void onActivityForResult(int requestCode, int resultCode, Intent data);
}
