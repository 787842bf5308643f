// Stand-in for the phone vendor's title-bar text button: a ShadowButton.
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SmartisanButton extends ShadowButton {
    public SmartisanButton(Context context) {
        super(context);
    }

    public SmartisanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
