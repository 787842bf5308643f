// Stand-in for the phone vendor's tablet column activity: an Activity whose content is a TabletLayout.
package mitara.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import mitara.tablet.navigationlist.HeaderListAdapter;
import mitara.widget.SearchBar;

public class SmtBaseColumnActivity extends Activity {
    public TabletLayout columnLayout;
    /** The view that takes key focus when the screen comes back: the navigation list. */
    public View focusView;

    /** Called by the setting bar's own button; a subclass that fills the bar binds its own. */
    public void onSettingBtnClicked(View view) {
    }

    /** The vendor layout can show one to three columns; this one always shows the first two. */
    public void requestColumnsFeature(int columns) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        columnLayout = new TabletLayout(this);
        setContentView(columnLayout);
        focusView = columnLayout.navigationList;
    }

    public ListView getNavigationListView() {
        return columnLayout.navigationList;
    }

    public View getSearchBarView() {
        return columnLayout.searchBar;
    }

    public View getSettingBar() {
        return columnLayout.settingBar;
    }

    public ViewGroup getSecondColumnLayout() {
        return columnLayout.getSecondColumnLayout();
    }

    public View getTabletlayout() {
        return columnLayout;
    }

    public void requestSettingBarFeature() {
        columnLayout.requestSettingBarFeature();
    }

    /** Empties the search field. */
    public void resetSearchView() {
        columnLayout.searchBar.getSearchEditor().clearFocus();
        ((android.widget.EditText) columnLayout.searchBar.getSearchEditor()).setText(null);
    }

    public void setSearchBarListener(SearchBar.ListenerAdapter listener) {
        columnLayout.searchBar.setListener(listener);
    }

    public void setListAdapter(final HeaderListAdapter adapter) {
        columnLayout.navigationList.setAdapter(adapter);
        columnLayout.navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.onRowClicked(view, position);
            }
        });
    }

    public void setFirstColumnBgColorResId(int resId) {
        columnLayout.firstColumn.setBackgroundResource(resId);
    }

    public void setFirstColumnShadowVisible(boolean visible) {
        columnLayout.firstColumn.setElevation(visible ? 4 * getResources().getDisplayMetrics().density : 0);
    }

    public void setSettingsBarBgColorResId(int resId) {
        columnLayout.settingBar.setBackgroundResource(resId);
    }
}
