/*
 * Loads a drawable resource on a background thread: the context and resource id stored at
 * construction are resolved through the context's resources in doInBackground.
 */
package app.music.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

public  class DrawableLoadTask extends AsyncTask<Void, Void, Drawable> {
    public Context mContext;
    public int mResId;

    public DrawableLoadTask(Context context, int resId) {
        mContext = context;
        mResId = resId;
    }

    @Override
    public Drawable doInBackground(Void... params) {
        return mContext.getResources().getDrawable(mResId);
    }
}
