/*
 * Base list adapter holding an Activity that subclasses read after setActivity assigns it.
 */
package app.ui.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

public abstract class BaseActivityAdapter extends BaseAdapter {
    public Activity activity;
    public void setActivity(Activity act) {
        this.activity = act;
    }
}
