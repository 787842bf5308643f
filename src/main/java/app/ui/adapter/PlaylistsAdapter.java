/*
 * Adds edit-mode check boxes and held-back redraws to the playlist rows. Checks are stored as
 * playlist ids in a set the constructor receives and this adapter changes in place, so the screen
 * that passed it sees every change; each real change tells the listener and redraws.
 * notifyDataSetChanged is skipped while DragSortListView.deferChange reports the list busy, which
 * sets stale, and refreshData forces the redraw later.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.mitara.music.R;
import com.mitara.music.adapters.DirectoryAdapter;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Playlist;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.ModeChanger;

import java.util.HashSet;

/**
 * The playlists of the library screen. In edit mode rows carry check boxes; the checked
 * playlists' ids are kept in the set shared with the screen. A change that comes while the list
 * is busy with a row (dragging, sliding, removing) waits, and the adapter counts as stale until it
 * is shown.
 */
public class PlaylistsAdapter extends PlaylistCursorAdapter {
    public final ModeChanger modeChanger;
    public final DragSortListView listView;
    public final HashSet<Long> checkedIds;
    public DirectoryAdapter.OnCheckItemChangedListener checkListener;
    /**
     * True from a held-back redraw until the next redraw that goes through.
     */
    public boolean stale;

    public PlaylistsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
            boolean addAudio, IConverter<Playlist> converter, ModeChanger modeChanger,
            DragSortListView listView, HashSet<Long> checkedIds) {
        super(context, layout, c, from, to, flags, addAudio, converter);
        this.modeChanger = modeChanger;
        this.listView = listView;
        this.checkedIds = checkedIds;
    }

    public void setOnCheckItemChangedListener(DirectoryAdapter.OnCheckItemChangedListener listener) {
        checkListener = listener;
    }

    public HashSet<Long> getCheckedIds() {
        return checkedIds;
    }

    public boolean isItemChecked(int position) {
        Playlist playlist = getPlaylist(position);
        return playlist != null && checkedIds.contains(playlist.getPlaylistId());
    }

    public void setItemChecked(int position, boolean checked) {
        Playlist playlist = getPlaylist(position);
        if (playlist == null) {
            return;
        }
        // add and remove return whether the set changed, so checking a checked playlist or
        // unchecking an unchecked one notifies no one.
        boolean changed = checked ? checkedIds.add(playlist.getPlaylistId())
                : checkedIds.remove(playlist.getPlaylistId());
        if (changed) {
            notifyChecked();
        }
    }

    public void toggleItem(int position) {
        setItemChecked(position, !isItemChecked(position));
    }

    public void clearChecked() {
        checkedIds.clear();
        // Notifies even when the set was already empty.
        notifyChecked();
    }

    public final void notifyChecked() {
        if (checkListener != null) {
            // The listener gets the live set itself, so it changes with later checks.
            checkListener.onChanged(checkedIds);
        }
        notifyDataSetChanged();
    }

    public boolean isStale() {
        return stale;
    }

    /** Shows the data the list holds back. */
    public void refreshData() {
        stale = false;
        // Calls the base method directly, skipping the deferChange check in the override, so the
        // redraw happens even while the list is busy.
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        if (DragSortListView.deferChange(listView)) {
            stale = true;
            return;
        }
        stale = false;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        if (checkBox != null) {
            boolean editing = modeChanger != null && modeChanger.isEditing();
            checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
            // Outside edit mode the box is also unchecked, so a recycled row never carries an old
            // check into the next edit.
            checkBox.setChecked(editing && isItemChecked(position));
        }
        return view;
    }
}
