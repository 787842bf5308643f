/*
 * Adapts the section/position calls of SectionedBaseAdapter to group/child calls. Each section
 * call goes to the group or child method of the same meaning, with the section as the group
 * position and the position as the child position. A subclass must give child counts, ids and
 * views, while the group count, the child item and the view types have defaults that suit a list
 * with one row type. hostContext stays null until attachActivity runs.
 */
package app.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.SectionedBaseAdapter;

/**
 * Sectioned result list in group/child terms: each group is a header row followed by its
 * children. Subclasses name the group count either getGroupCount or getSectionCount, and a child
 * either getChild or getChildItem.
 */
public abstract class BaseResultAdapter extends SectionedBaseAdapter {
    public Context hostContext;

    public BaseResultAdapter(DragSortListView listView) {
        super(listView);
    }

    public void attachActivity(Activity activity) {
        hostContext = activity;
    }

    /**
     * With this default the list has no sections, unless getGroupCount or getSectionCount is
     * overridden.
     */
    public int getGroupCount() {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return getGroupCount();
    }

    public abstract int getChildCount(int groupPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    /**
     * Falls back to getChildItem, which returns null unless it is overridden.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public Object getChildItem(int groupPosition, int childPosition) {
        return null;
    }

    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Gives one child view type, type 0 from getChildType. Any type that getChildType returns must
     * stay below this count, as Android adapters require.
     */
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public int getCountForSection(int section) {
        return getChildCount(section);
    }

    @Override
    public Object getItem(int section, int position) {
        return getChild(section, position);
    }

    @Override
    public long getItemId(int section, int position) {
        return getChildId(section, position);
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        return getChildView(section, position, convertView, parent);
    }

    @Override
    public int getItemViewType(int section, int position) {
        return getChildType(section, position);
    }

    @Override
    public int getItemViewTypeCount() {
        return getChildTypeCount();
    }
}
