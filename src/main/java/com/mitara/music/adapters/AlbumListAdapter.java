/*
 * Builds album rows on top of SmartListAdapter's own cursor binding. After the base view is made,
 * it overwrites the two text lines with album and artist read at AlbumListFragment's column
 * indices. It then starts an asynchronous cover load through the shared ImageLoader.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitara.music.R;
import com.mitara.music.fragments.AlbumListFragment;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.ImageGetter;
import com.mitara.widget.smartList.SmartListAdapter;

/**
 * List rows of AlbumListFragment: cover, album name and artist, from the fragment's static column
 * indices. The cover carries its position under R.string.add_track, which ChangeHelper matches
 * with the grid's cells.
 */
public class AlbumListAdapter extends SmartListAdapter {

    public AlbumListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
            DragSortListView listView) {
        super(context, layout, c, from, to, flags, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The cursor is not moved here, so these values come from wherever super.getView left it.
        Cursor cursor = getCursor();
        String album = cursor.getString(AlbumListFragment.mAlbumNameIndex);
        String artist = cursor.getString(AlbumListFragment.mArtistNameIndex);
        ((TextView) view.findViewById(R.id.listview_item_line_one)).setText(album);
        ((TextView) view.findViewById(R.id.listview_item_line_two)).setText(artist);
        ImageView cover = (ImageView) view.findViewById(R.id.listview_item_image);
        // A string resource id serves only as the tag key, and the value stored is the row's
        // position.
        cover.setTag(R.string.add_track, position);
        // The key combines album, artist and album id, with -1 as the last argument. ImageLoader
        // cancels an earlier load still pending for a recycled ImageView before showing this one.
        ImageLoader.getInstance().displayImage(ImageGetter.buildAlbumArtKey(album, artist,
                cursor.getLong(AlbumListFragment.mAlbumIdIndex), -1L), cover, ImageGetter.getAlbumOption());
        return view;
    }
}
