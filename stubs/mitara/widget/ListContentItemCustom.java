// Stand-in for the phone vendor's settings row holding the views its layout gives it.
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ListContentItemCustom extends LinearLayout {
    public ListContentItemCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The vendor's grouped-row backgrounds (first, middle, last row) have no Android twin; the row keeps its background. */
    public void setBackgroundStyle(int style) {
    }
}
