package app.music.core.layout;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.music.ui.widgets.NoClickSeekBar;

/**
 * Widens the volume bar's touch area to the whole width of its control container, so a drag that
 * starts beside the bar still reaches it. The area is measured again whenever the outer view is
 * laid out.
 */
public class ControlLayoutHelper {

    public ControlLayoutHelper(final ViewGroup container, final NoClickSeekBar seekBar, View outer) {
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (seekBar.getParent() == null) {
                    return;
                }
                Rect area = new Rect();
                seekBar.getDrawingRect(area);
                container.offsetDescendantRectToMyCoords(seekBar, area);
                area.left = 0;
                area.right = container.getWidth();
                container.setTouchDelegate(new TouchDelegate(area, seekBar));
            }
        };
        (outer != null ? outer : container).addOnLayoutChangeListener(listener);
    }
}
