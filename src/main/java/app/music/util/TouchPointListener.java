/*
 * Records the screen coordinates of the latest touch-down on the view it is attached to, for later
 * reading through the getters.
 */
package app.music.util;

import android.view.MotionEvent;
import android.view.View;

public class TouchPointListener implements View.OnTouchListener {
    public float rawX;
    public float rawY;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            rawX = event.getRawX();
            rawY = event.getRawY();
        }
        // Returning false leaves the event unconsumed, so the view's own click and touch handling
        // still runs.
        return false;
    }

    public float getRawX() {
        return rawX;
    }

    public float getRawY() {
        return rawY;
    }
}
