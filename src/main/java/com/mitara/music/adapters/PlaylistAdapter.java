package com.mitara.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.fragments.PlayListFragment;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.MediaUtil;

import app.music.util.MusicUtils2;

/**
 * Rows of PlayListFragment: a playlist's name over its number of songs, from the fragment's
 * static column indices. The row's check box is not used; every row looks the same whether or not
 * a song is being added (addAudio).
 */
public class PlaylistAdapter extends DragSortListView.LimitidRefreshCursorAdapter {

    public PlaylistAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
            boolean addAudio, DragSortListView listView) {
        super(context, layout, c, from, to, flags, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Cursor cursor = getCursor();
        Context context = view.getContext();
        int songs = MediaUtil.getSongCountfromPlaylistid(context.getContentResolver(),
                cursor.getLong(PlayListFragment.mPlaylistIdIndex));
        ((TextView) view.findViewById(R.id.name)).setText(cursor.getString(PlayListFragment.mPlaylistNameIndex));
        ((TextView) view.findViewById(R.id.singer)).setText(MusicUtils2.getSongCountText(context, 0, songs, true));
        view.findViewById(R.id.checkbox).setVisibility(View.GONE);
        return view;
    }
}
