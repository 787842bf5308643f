package com.mitara.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.fragments.ArtistsFragment;
import com.mitara.music.utils.MediaUtil;
import com.mitara.widget.smartList.HeadersAdapter;

import app.music.util.MusicUtils2;
import app.music.util.PinyinUtils;
import lib.adapter.LegacyCursorAdapter;

/**
 * Rows of ArtistsFragment in its SmartList: the artist's name over its numbers of albums and
 * songs, from the fragment's static column indices. Rows fall into letter sections by the sorted
 * column (the name).
 */
public class ArtistAdapter extends LegacyCursorAdapter implements HeadersAdapter {
    private int mSortColumnIndex = 0;

    /** The list is the SmartList's own, which the adapter is set on. */
    public ArtistAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
            ListView listView) {
        super(context, layout, c, from, to, flags);
    }

    public void setSortedColumIndex(int index) {
        mSortColumnIndex = index;
    }

    @Override
    public char getSectionLetter(int position, Cursor cursor) {
        cursor.moveToPosition(position);
        return PinyinUtils.getGroupChar(cursor.getString(mSortColumnIndex));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Cursor cursor = getCursor();
        Context context = view.getContext();
        long artistId = cursor.getLong(ArtistsFragment.mArtistIdIndex);
        int albums = MediaUtil.getAlbumCountfromArtistid(context.getContentResolver(), artistId);
        int songs = MediaUtil.getSongCountfromArtistid(context.getContentResolver(), artistId);
        ((TextView) view.findViewById(R.id.listview_item_line_one))
                .setText(cursor.getString(ArtistsFragment.mArtistNameIndex));
        ((TextView) view.findViewById(R.id.listview_item_line_two))
                .setText(MusicUtils2.getSongCountText(context, albums, songs, false).trim());
        return view;
    }
}
