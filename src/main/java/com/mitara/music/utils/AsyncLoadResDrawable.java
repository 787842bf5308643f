/*
 * Loads a drawable resource through DrawableLoadTask and, in the task's onPostExecute, sets it on
 * a view as its image, background or foreground. A null view or a resource id of zero or less
 * makes a call return without starting a task.
 */
package com.mitara.music.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.music.util.DrawableLoadTask;

public class AsyncLoadResDrawable {

    public interface Callback {
        public void finish();
    }

    public static void load(final ImageView imageView, int resourceId) {
        if (imageView == null || resourceId <= 0) {
            return;
        }
        // Each call starts its own task, so when two loads target one view, whichever finishes
        // last sets the drawable.
        new DrawableLoadTask(imageView.getContext(), resourceId) {
            @Override
            public void onPostExecute(Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }
        }.execute();
    }
    /**
     * Same rules as load(ImageView, int), but sets the background instead.
     */
    public static void load(final View view, int resourceId) {
        if (view == null || resourceId <= 0) {
            return;
        }
        new DrawableLoadTask(view.getContext(), resourceId) {
            @Override
            public void onPostExecute(Drawable drawable) {
                view.setBackground(drawable);
            }
        }.execute();
    }

    /**
     * Same rules as load(View, int), but sets the foreground instead.
     */
    public static void loadForeground(final View view, int resourceId) {
        if (view == null || resourceId <= 0) {
            return;
        }
        new DrawableLoadTask(view.getContext(), resourceId) {
            @Override
            public void onPostExecute(Drawable drawable) {
                view.setForeground(drawable);
            }
        }.execute();
    }
}
