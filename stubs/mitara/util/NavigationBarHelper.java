// Stand-in for the phone vendor's navigation-bar helper: reads the bar from Android's window insets.
package mitara.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

public class NavigationBarHelper {
    public interface NavigationBarStatusListener {
        void onApplyNavigationBarStatusChange(boolean isShowing);
    }

    public static boolean isNavigationBarShown(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getInsets(WindowInsets.Type.navigationBars()).bottom > 0;
    }

    /** While enabled, tells the listener whether the navigation bar shows each time the view gets new window insets. */
    public static void setAutoAdapterNavigationBarEnabled(ViewGroup view, final NavigationBarStatusListener listener, boolean enabled) {
        view.setOnApplyWindowInsetsListener(!enabled ? null : new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                listener.onApplyNavigationBarStatusChange(insets.getInsets(WindowInsets.Type.navigationBars()).bottom > 0);
                return insets;
            }
        });
        view.requestApplyInsets();
    }
}
