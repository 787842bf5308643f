// Stand-in for the phone vendor's tab model: what a tab of the TabSwitcher shows.
package mitara.widget.tabswitcher.model;

public interface Tab {
    int getId();
    int getDrawableResId();
    int getMoreTabDrawableResId();
    int getTextColorResId();
    int getTextResId();
    boolean switchable();
}
