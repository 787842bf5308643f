// Stand-in for the phone vendor's TextView shim: caps the text size at a largest size in pixels.
package mitara.api;

import android.util.TypedValue;
import android.widget.TextView;

public class TextViewSmt {
    private static final TextViewSmt INSTANCE = new TextViewSmt();

    public static TextViewSmt getInstance() { return INSTANCE; }

    public void setMaxTextSize(TextView tv, float maxSize) {
        if (tv.getTextSize() > maxSize) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize);
        }
    }
}
