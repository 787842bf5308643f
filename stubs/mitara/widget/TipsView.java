// Stand-in for the phone vendor's tip label: an Android TextView.
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TipsView extends TextView {
    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
