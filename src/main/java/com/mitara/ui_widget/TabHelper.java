/*
 * Keeps a list of fragment-backed tabs and swaps which tab's fragment is visible inside one
 * container view, with an optional extra tab shown over the current one. init must run before any
 * tab is created, because createTab and attachTab use the stored FragmentManager, context and
 * container id. setCurrentTab goes through switchToTab, which tears down any extra tab, then hides
 * the last tab and attaches or shows the new one, while setCurrentTabWithTab goes through
 * attachExtraTab instead. lastTab, extraTab and the two indexes are state shared by these paths,
 * and each path commits through commitTransaction and then notifies the listener.
 */
package com.mitara.ui_widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.widget.TabHost;

import app.music.util.Logger;

import com.mitara.music.fragments.FragmentController;

import java.util.ArrayList;

public class TabHelper implements TabHost.OnTabChangeListener {

    /**
     * Tabs in the order they were added; the indexes given to setCurrentTab and getTagAt refer to
     * this list, and the tab made by addExtraTab is also stored here.
     */
    public final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    public Context context;

    public FragmentManager fragmentManager;

    public int containerId;

    /**
     * Tab last made current by switchToTab; attachExtraTab hides it but leaves it set, so a later
     * forced switch back to it can just show its fragment again.
     */
    public TabInfo lastTab;

    /**
     * Tab currently shown over lastTab, or null when none is open; switchToTab clears it.
     */
    public TabInfo extraTab;

    /**
     * When false, commitTransaction leaves transactions uncommitted, though the tab fields are
     * still updated.
     */
    public boolean commitEnabled = true;

    /**
     * -1 means no tab has been selected yet.
     */
    public int currentTabIndex = -1;

    /**
     * Index that was current before an extra tab was opened; only setCurrentTabWithTab sets it.
     */
    public int previousTabIndex = -1;

    public void init(Context context, FragmentManager fragmentManager, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * If the FragmentManager already holds a fragment under this tag, the new tab adopts it and
     * detaches it in its own committed transaction, so it stays out of view until the tab is
     * switched to.
     */
    public final TabInfo createTab(String tag, Class<?> clss, Bundle args) {
        TabInfo tab = new TabInfo(tag, clss, args);
        // if a fragment already exists for this tag, detach it
        TabInfo.setFragment(tab, fragmentManager.findFragmentByTag(tag));
        if (TabInfo.getFragment(tab) != null && !TabInfo.getFragment(tab).isDetached()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.detach(TabInfo.getFragment(tab));
            ft.commit();
        }
        return tab;
    }

    /**
     * With no extra tab open, currentTabIndex must be a valid index, since the initial -1 makes
     * tabs.get throw.
     */
    public String getCurrentTag() {
        if (extraTab != null) {
            return TabInfo.getTag(extraTab);
        }
        return  TabInfo.getTag(tabs.get(currentTabIndex));
    }

    public int getPreviousTabIndex() {
        return previousTabIndex;
    }

    public boolean hasExtraTab() {
        if (extraTab != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronously pops the extra fragment's child back stack back to the entry with id 0,
     * inclusive, so its nested fragments are handled before switchToTab removes the extra fragment
     * itself.
     */
    public final void popChildBackStack() {
        if (extraTab != null) {
            if (TabInfo.getFragment(extraTab) != null) {
                FragmentManager fm = TabInfo.getFragment(extraTab).getChildFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
    }

    public void setCommitEnabled(boolean commitEnabled) {
        this.commitEnabled = commitEnabled;
    }

    /**
     * Linear scan with no early exit, so when several tabs share a tag the last one wins; returns
     * null when none matches.
     */
    public TabInfo getTab(String tag) {
        TabInfo focus0Tab = null;
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tab = tabs.get(i);
            if (TabInfo.getTag(tab).equals(tag)) {
                focus0Tab = tab;
            }
        }
        return focus0Tab;
    }

    /**
     * Hides the fragment unless it is detached, and for an extra tab also removes it; a null tab,
     * or a tab whose fragment has not been created, is ignored.
     */
    public final void hideOrRemoveTab(FragmentTransaction ft, TabInfo tabInfo, boolean isExtra) {
        if (tabInfo != null && TabInfo.getFragment(tabInfo) != null) {
            if (!TabInfo.getFragment(tabInfo).isDetached()) {
                ft.hide(TabInfo.getFragment(tabInfo));
            }
            if (isExtra) {
                ft.remove(TabInfo.getFragment(tabInfo));
            }
        }
    }

    /**
     * Uses the tag extratab, a FragmentController and an empty Bundle, which switchToTab clears
     * each time it runs its switch.
     */
    public void addExtraTab() {
        extraTab = createTab("extratab",FragmentController.class, new Bundle());
        tabs.add(extraTab);
    }

    public void addTab(String tag, Class<?> clss, Bundle args) {
        Logger.log("TabHelper", "add tab:  "+tag + "  " +clss );
        tabs.add(createTab(tag, clss, args));
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * currentTabIndex is stored before the negative check, so a negative index records no
     * selection without touching any fragment. Example: with tab 1 current, calling with 1 and
     * force false does nothing, while force true recreates tab 1's fragment.
     */
    public void setCurrentTab(int tabIndex, boolean force) {
        Logger.log("TabHelper", "setCurrentTab tabIndex==" + tabIndex + ",mCurrentTabIndex ==" + currentTabIndex + ",force ==" + force);
        if (currentTabIndex != tabIndex || force) {
            currentTabIndex = tabIndex;
            if (tabIndex < 0)
                return;

            TabInfo currentTab = tabs.get(tabIndex);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft = switchToTab(TabInfo.getTag(currentTab), ft, force);
            this.commitTransaction(ft);
            this.notifyTabChanged(currentTab, currentTabIndex);
        }
    }

    public void setCurrentTabIndex(int tabIndex) {
        this.currentTabIndex = tabIndex;
    }

    /**
     * Throws IllegalStateException for an unknown tag; when newTab is already lastTab the whole
     * switch is skipped unless force is set.
     */
    public final FragmentTransaction switchToTab(String tabId, FragmentTransaction ft, boolean force) {
        TabInfo newTab = getTab(tabId);
        if (newTab == null) {
            throw new IllegalStateException("No tab known for tag " + tabId);
        }
        if (lastTab != newTab || force) {
            if (ft == null) {
                ft = fragmentManager.beginTransaction();
            }
            // Captured before extraTab is cleared below, because the choice between showing and
            // attaching depends on it.
            boolean hasExtraTab = hasExtraTab();
            popChildBackStack();
            hideOrRemoveTab(ft, extraTab, true);
            extraTab = null;
            // 清空 ExtraTab 的参数
            TabInfo tabInfo = getTab("extratab");
            if(tabInfo != null && TabInfo.getArguments(tabInfo) != null){
                TabInfo.getArguments(tabInfo).clear();
            }

            // Reached only with force, since lastTab equal to newTab without force skips the
            // block; the base fragment was merely hidden by attachExtraTab, so it is shown again
            // rather than recreated.
            if (hasExtraTab && lastTab == newTab) {
                ft.show(TabInfo.getFragment(lastTab));
            } else {
                hideOrRemoveTab(ft, lastTab, false);
                attachTab(ft, newTab, force);
            }
            lastTab = newTab;
        }
        return ft;
    }

    /**
     * A null tabInfo always passes the check. previousTabIndex is updated only while no extra tab
     * is open, so opening extra tabs one after another keeps the base index: on tab 2, opening an
     * extra tab sets previous to 2, and opening another leaves it at 2.
     */
    public void setCurrentTabWithTab(int tabIndex, boolean force, TabInfo tabInfo) {
        Logger.log("setCurrentTab tabIndex==" + tabIndex + ",mCurrentTabIndex ==" + currentTabIndex + ",force ==" + force);

        if (currentTabIndex != tabIndex || force || tabInfo == null) {
            // 记录没有ExtraTab时候的Tab序号
            previousTabIndex = extraTab == null ? currentTabIndex : previousTabIndex;
            currentTabIndex = tabIndex;
            if (tabIndex < 0)
                return;
            TabInfo currentTab = tabs.get(tabIndex);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft = attachExtraTab(ft, force, tabInfo);
            this.commitTransaction(ft);
            this.notifyTabChanged(currentTab, currentTabIndex);
        }
    }

    /**
     * Removes any open extra fragment and hides lastTab without changing lastTab. Clearing
     * tabInfo's fragment makes attachTab build a fresh instance every time; a null tabInfo
     * attaches nothing and leaves extraTab null.
     */
    public final FragmentTransaction attachExtraTab(FragmentTransaction ft, boolean force, TabInfo tabInfo) {
        if (ft == null) {
            ft = fragmentManager.beginTransaction();
        }

        if (extraTab != null) {
            this.hideOrRemoveTab(ft, extraTab, true);
        }

        this.hideOrRemoveTab(ft, lastTab, false);

        if (tabInfo != null)
            TabInfo.setFragment(tabInfo, null);
        this.attachTab(ft, tabInfo, force);
        extraTab = tabInfo;
        return ft;
    }

    /**
     * Without a fragment, instantiates the class by name with the tab's args and adds it to the
     * container under the tab's tag, where createTab's findFragmentByTag can find it. With force,
     * the old instance is detached, not removed, and a new one is added; otherwise the existing
     * fragment is shown.
     */
    public final void attachTab(FragmentTransaction ft, TabInfo tabInfo, boolean force) {
        if (tabInfo != null) {
            if (TabInfo.getFragment(tabInfo) == null) {
                TabInfo.setFragment(tabInfo, Fragment.instantiate(context,
                        TabInfo.getClazz(tabInfo).getName(), TabInfo.getArguments(tabInfo)));
                ft.add(containerId, TabInfo.getFragment(tabInfo), TabInfo.getTag(tabInfo));
            } else {
                if (force) {
                    ft.detach(TabInfo.getFragment(tabInfo));
                    TabInfo.setFragment(tabInfo, Fragment.instantiate(context,
                            TabInfo.getClazz(tabInfo).getName(), TabInfo.getArguments(tabInfo)));
                    ft.add(containerId, TabInfo.getFragment(tabInfo), TabInfo.getTag(tabInfo));
                } else {
                    ft.show(TabInfo.getFragment(tabInfo));
                }
            }
        }
    }

    public final void commitTransaction(FragmentTransaction ft) {
        if (commitEnabled && ft != null) {
            ft.commit();
        }
    }

    /**
     * The position argument is not used; the index comes from tabs.indexOf, which compares by tag
     * through TabInfo.equals, so the first tab with that tag is reported.
     */
    public final void notifyTabChanged(TabInfo tabInfo, int position) {
        if (listener != null) {
            listener.onTabChanged(tabInfo, tabs.indexOf(tabInfo));
        }
    }

    /**
     * Pairs a tag with a fragment class, its arguments and, once created, the fragment instance,
     * which is the only field that changes.
     */
    public static final class TabInfo {

        // tag
        public final String tag;

        // fragment class
        public final Class<?> clazz;

        // fragment args
        public final Bundle args;

        // fragment instance
        public Fragment fragment;

        public TabInfo(String tag, Class<?> _class, Bundle args) {
            this.tag = tag;
            this.clazz = _class;
            this.args = args;

        }

        public static String getTag(TabInfo obj) {
            return obj.tag;
        }

        public static Fragment getFragment(TabInfo obj) {
            return obj.fragment;
        }

        public static Bundle getArguments(TabInfo obj) {
            return obj.args;
        }

        public static Class getClazz(TabInfo obj) {
            return obj.clazz;
        }

        public String getTag() {
            return tag;
        }

        public Bundle getArguments() {
            return args;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality and hashCode use only the tag, so two tabs with the same tag but different
            // classes count as equal.
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (TabInfo.class != obj.getClass())
                return false;
            TabInfo other = (TabInfo) obj;
            if (this.tag == null) {
                if (other.tag != null) {
                    return false;
                }
            } else if (!tag.equals(other.tag)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((tag == null) ? 0 : tag.hashCode());
            return result;
        }

        /**
         * Returns the fragment it was given, so the assignment can be used inside an expression.
         */
        public static Fragment setFragment(TabInfo obj, Fragment fragment) {
            obj.fragment = fragment;
            return fragment;
        }
    }

    /**
     * Left empty; tab changes are reported through TabChangedListener.
     */
    @Override
    public void onTabChanged(String tabId) {
    }

    public void setTabChangedListener(TabChangedListener _listener) {
        listener = _listener;
    }

    public static interface TabChangedListener {
        void onTabChanged(TabInfo tabInfo, int tabIndex);
    }

    public TabChangedListener listener;

    public String getTagAt(int index) {
        // Any out-of-range index falls back to the first tab, so both -1 and tabs.size() return
        // the tag at index 0; an empty list still throws.
        if (index < 0 || index > tabs.size() - 1) {
            index = 0;
        }
        return TabInfo.getTag(tabs.get(index));
    }
}
