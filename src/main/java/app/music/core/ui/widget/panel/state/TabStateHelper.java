package app.music.core.ui.widget.panel.state;

import android.app.Activity;
import android.content.Context;

/** Keeps the tab last chosen in the search screen's bottom panels (1, the local tab, at first). */
public class TabStateHelper {
    private static final String PREFS = "com.smartisan.music_search";
    private static final String KEY = "bottom_panel_tab_index";

    public static int loadTabIndex(Activity activity) {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY, 1);
    }

    public static void saveTabIndex(Context context, int index) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY, index).apply();
    }
}
