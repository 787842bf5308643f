/*
 * Window helpers: set the status bar colour through a reflective method lookup, OR an extra flag
 * into the decor view's system UI visibility, and read the platform status bar height. Reflection
 * errors while setting the colour are printed and ignored, so on a window without
 * setStatusBarColor the call has no effect.
 */
package app.music.util;

import android.app.Activity;
import android.view.Window;

import com.android.internal.policy.DecorView;
import com.mitara.music.SmartisanApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WindowUtils {

    public static void setStatusBarColor(Window window, int color) {
        try {
            Method method = window.getClass().getMethod("setStatusBarColor", int.class);
            method.invoke(window, new Object[]{color});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void setLightStatusBar(Activity activity) {
        DecorView decorView = (DecorView) activity.getWindow().getDecorView();
        // The flag is ORed in, so visibility bits set elsewhere are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x40);

    }

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = SmartisanApplication.getApplication().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, which leaves the height at 0.
        if (resourceId > 0) {
            statusBarHeight = SmartisanApplication.getApplication().getResources().
                    getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
