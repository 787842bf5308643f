/*
 * Callback asked to show a context menu for a view at x, y.
 */
package com.mitara.music.tablet.base;

import android.view.View;

public interface OnMouseButtonClickListener {
	void showContextMenu(View v, float x, float y);
}
