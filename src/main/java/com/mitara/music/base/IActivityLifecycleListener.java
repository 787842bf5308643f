/*
 * Single callback that receives the activity that was destroyed.
 */
package com.mitara.music.base;

import android.app.Activity;

public interface IActivityLifecycleListener {
    public void onActivityDestroyed(Activity activity);
}
