// Stand-in for the phone vendor's text view with a text shadow: an Android TextView.
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShadowTextView extends TextView {
    public ShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
