// Stand-in for the phone vendor's button: an Android Button with a plain coloured background per state.
package mitara.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ShadowButton extends Button {
    public enum LongButtonStyle { HIGH_LIGHT }

    public static final int NORMAL = 0xFFEEEEEE, NORMAL_PRESSED = 0xFFBDBDBD, NORMAL_ACTIVE = 0xFFFFCDD2;
    public static final int BLUE = 0xFF1E88E5, BLUE_PRESSED = 0xFF0D47A1;
    public static final int RED = 0xFFE53935, RED_PRESSED = 0xFF8E1B1B;

    public ShadowButton(Context context) {
        this(context, null);
    }

    public ShadowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(background(NORMAL, NORMAL_PRESSED, NORMAL_ACTIVE));
    }

    /** A background of one colour, another while pressed and a third while activated/selected. */
    public static Drawable background(int normal, int pressed, int active) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        d.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(active));
        d.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(active));
        d.addState(new int[0], new ColorDrawable(normal));
        return d;
    }
}
