/*
 * Null guards that throw a NullPointerException with no message and otherwise return their
 * argument.
 */
package app.util;

import android.view.View;

public class NonNullChecks {

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * The cast is unchecked, so a T that does not match the view's class fails only where the
     * result is used.
     */
    public static <T extends View> T requireView(View view) {
        if (view == null) {
            throw new NullPointerException();
        }
        //noinspection unchecked
        return (T)view;
    }

}
