/*
 * Both helpers do nothing: setViewEnabled changes no view and handleTouch always returns false.
 */
package app.music.util;

import android.view.MotionEvent;
import android.view.View;

public class ViewUtils2 {

    public static void setViewEnabled(final View view, final boolean enabled) {

    }
    public static boolean handleTouch(MotionEvent event){
    	return false;
    }
}
