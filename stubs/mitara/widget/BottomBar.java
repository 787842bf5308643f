// Stand-in for the phone vendor's bottom tab bar: only its check listener is used.
package mitara.widget;

import android.view.ViewGroup;

public class BottomBar {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(ViewGroup group, int checkedId);
    }
}
