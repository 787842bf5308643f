// Stand-in for the phone vendor's switch: an Android Switch.
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchEx extends Switch {
    public SwitchEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
