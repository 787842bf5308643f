// Stand-in for the phone vendor's settings row with a switch: a title (android:text of its layout tag) and an Android Switch.
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

public class ListContentItemSwitch extends Switch {
    public ListContentItemSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
    }

    public CompoundButton getSwitch() {
        return this;
    }
}
