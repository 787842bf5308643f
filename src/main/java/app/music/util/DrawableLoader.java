/*
 * Loads drawable resources into views: image targets go to AsyncLoadResDrawable, while text views
 * load through a DrawableLoadTask and receive the result as their left compound drawable.
 */
package app.music.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.utils.AsyncLoadResDrawable;

public class DrawableLoader {

    /**
     * The View cast routes ImageButton targets to the plain View overload of
     * AsyncLoadResDrawable.load.
     */
    public static void setAsyncResDrawable(final ImageButton imageButton, final int drawableResId) {
        AsyncLoadResDrawable.load((View) imageButton, drawableResId);
    }

    public static void setAsyncResDrawable(final View target, final int drawableResId) {
        AsyncLoadResDrawable.load(target, drawableResId);
    }

    public static void setAsyncResDrawable(final ImageView target, final int drawableResId) {
        AsyncLoadResDrawable.load(target, drawableResId);
    }

    /**
     * The drawable is set at its intrinsic size in the left slot, and the top, right and bottom
     * slots are cleared.
     */
    public static void setAsyncResCompoundDrawable(final TextView textView, final int drawableResId) {
        new DrawableLoadTask(textView.getContext(), drawableResId) {

            @Override
            public void onPostExecute(Drawable drawable) {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }.execute();
    }

}
