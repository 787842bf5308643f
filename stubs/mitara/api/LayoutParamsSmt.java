// Stand-in for the phone vendor's window-parameter shim; Android windows have no "draw during animation" flag, so it sets nothing.
package mitara.api;

import android.view.WindowManager;

public class LayoutParamsSmt {
    private static final LayoutParamsSmt INSTANCE = new LayoutParamsSmt();

    public static LayoutParamsSmt getInstance() { return INSTANCE; }

    public void set_drawDuringAnimation(WindowManager.LayoutParams params, boolean draw) {
    }
}
