/*
 * A BitmapDrawable that recycles its own bitmap once it is neither marked in use nor cached, and
 * only if recycleWhenUnused is set. setInUse changes the use count under the object's lock and
 * then runs the recycle check.
 */
package com.ixderex.music.image.component;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

public class CountingBitmapDrawable extends BitmapDrawable {
    public int referenceCount = 0;
    public int cacheCount = 0;
    public boolean recycleWhenUnused;

    public CountingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * All three conditions must hold, and both counts are treated as unused at zero or below.
     * Checking isBitmapValid first means a bitmap that is already recycled or null is never
     * recycled a second time.
     */
    private synchronized void recycleIfUnused() {
        if (referenceCount <= 0 && cacheCount <= 0 && recycleWhenUnused && isBitmapValid()) {
            Log.d("CountingBitmapDrawable", "No longer being used or cached so recycling. " + toString());
            getBitmap().recycle();
        }
    }

    private synchronized boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    public void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                referenceCount++;
            } else {
                referenceCount--;
            }
        }
        // This runs after the counter block has exited, but recycleIfUnused takes the same lock,
        // so it reads the counts as they are at that moment.
        recycleIfUnused();
    }
}
