package music.core.app.search;

import com.mitara.music.SmartisanApplication;

import java.util.List;

/** Tells the search suggestion provider that the tracks at these paths were added or changed. */
public class SearchIndex {
    private static final SearchIndex sInstance = new SearchIndex();

    public static SearchIndex getInstance() {
        return sInstance;
    }

    public void update(List<String> paths, List<Long> ids) {
        if (!paths.isEmpty() && SmartisanApplication.getApplication() != null) {
            SmartisanApplication.getApplication().getContentResolver().notifyChange(
                    android.net.Uri.parse("content://com.mitara.music.SearchSuggestionProvider"), null);
        }
    }
}
