// Stand-in for the phone vendor's two-column tablet layout: a first column (search bar, navigation list, setting bar) beside a second column for content.
package mitara.tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import mitara.tablet.widget.SearchBar;

public class TabletLayout extends LinearLayout {
    final LinearLayout firstColumn;
    final SearchBar searchBar;
    final ListView navigationList;
    final FrameLayout settingBar;
    private final FrameLayout secondColumn;

    public TabletLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        firstColumn = new LinearLayout(context);
        firstColumn.setOrientation(VERTICAL);
        searchBar = new SearchBar(context, null);
        navigationList = new ListView(context);
        settingBar = new FrameLayout(context);
        settingBar.setVisibility(GONE);
        firstColumn.addView(searchBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        firstColumn.addView(navigationList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        firstColumn.addView(settingBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        secondColumn = new FrameLayout(context);
        addView(firstColumn, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(secondColumn, new LayoutParams(0, LayoutParams.MATCH_PARENT, 2));
    }

    public ViewGroup getSecondColumnLayout() {
        return secondColumn;
    }

    /** Shows the setting bar at the foot of the first column. */
    public void requestSettingBarFeature() {
        settingBar.setVisibility(View.VISIBLE);
    }
}
