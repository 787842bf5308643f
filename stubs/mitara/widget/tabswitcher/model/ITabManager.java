// Stand-in for the phone vendor's tab source: the tabs that a TabSwitcher shows, in order, and the More tabs it can swap in while editing.
package mitara.widget.tabswitcher.model;

import java.util.List;

public interface ITabManager<T extends Tab> {
    List<T> getTabs();

    List<T> getMoreTabs();

    /** Told that two tabs have just traded places in the lists. */
    void replaceTabList(Tab tab, Tab another);

    /** Keeps the lists' present order. */
    void updateTabList();
}
