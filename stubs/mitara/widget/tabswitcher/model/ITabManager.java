// Stand-in for the phone vendor's tab source: the tabs that a TabSwitcher shows, in order.
package mitara.widget.tabswitcher.model;

import java.util.List;

public interface ITabManager<T extends Tab> {
    List<T> getTabs();
}
