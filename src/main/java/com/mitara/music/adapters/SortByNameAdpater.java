/*
 * Shows tracks from a Cursor through a SmartListAdapter attached to a DragSortListView. For every
 * row it builds a TrackEntity from the cursor's title, artist, id, album and path columns. getView
 * first lets the superclass produce the row, then moves the cursor to that position and reads the
 * entity. It then sets the play-now icon, the title width, the checkbox and the two text lines.
 * Column positions come from static indices on SortedTrackByNameFragment, except the id, which is
 * looked up by name. Add mode is fixed when the adapter is built, so checkbox visibility stays the
 * same for the adapter's whole life.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.fragments.AllTracksFragment;
import com.mitara.music.fragments.SortedTrackByNameFragment;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;
import com.mitara.widget.smartList.SmartListAdapter;

public class SortByNameAdpater extends SmartListAdapter {
    private final AllTracksFragment allTracksFragment;
    private final int maxwidth1;
    private final int maxwidth2;
    private final boolean addMode;
    private final LayoutInflater layoutInflater;
    private final Context context;

    public SortByNameAdpater(Context mContext, int layout, Cursor c,
            String[] from, int[] to, int flags, boolean addMode,
            AllTracksFragment allTracksFragment, DragSortListView dragSortListView) {
        super(mContext, layout, c, from, to, flags, dragSortListView);
        this.addMode = addMode;
        this.allTracksFragment = allTracksFragment;
        context = mContext;
        layoutInflater = LayoutInflater.from(context);
        maxwidth1 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth1);
        maxwidth2 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth2);
    }

    /**
     * Moves the adapter's shared cursor to the given row position, as getView passes it, and
     * returns a new TrackEntity on every call. getColumnIndexOrThrow throws
     * IllegalArgumentException if the _ID column is missing. The static title, artist, album and
     * path indices must already match the cursor's projection.
     */
    private TrackEntity getEntityFromCursor(int currentSection) {
        final Cursor c = getCursor();
        c.moveToPosition(currentSection);
        TrackEntity entity = new TrackEntity();
        entity.trackName = c.getString(SortedTrackByNameFragment.mTitleIndex);
        entity.artistName = c.getString(SortedTrackByNameFragment.mArtistIndex);
        entity.colidx = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        entity.album = c.getString(SortedTrackByNameFragment.mAlbumIndex);
        entity.absolutePath = c.getString(SortedTrackByNameFragment.mAbsolutePath);

        return entity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderList viewholder;
        // The superclass decides whether convertView is reused. Whenever it returns a row, a fresh
        // holder is built and re-tagged, so the findViewById lookups run on every bind.
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            viewholder = new ViewHolderList(view);
            view.setTag(viewholder);
        }else{
            viewholder = (ViewHolderList) convertView.getTag();
        }
        // Read after super.getView so the cursor ends at this row's position for the rest of the
        // bind.
        TrackEntity entity = getEntityFromCursor(position);
        // The icon shows only for the locally playing track whose id matches colidx. The title
        // width switches between maxwidth1 (icon shown) and maxwidth2, and is set either way so
        // recycled rows reset.
        if(!MusicUtils2.isNetResource() && MusicUtils2.getAudioId() == entity.colidx){
            viewholder.iv_play_now.setVisibility(View.VISIBLE);
            viewholder.mViewHolderLineOne.setMaxWidth(maxwidth1);
        }else{
            viewholder.iv_play_now.setVisibility(View.GONE);
            viewholder.mViewHolderLineOne.setMaxWidth(maxwidth2);
        }
        // addMode was captured at construction, so this branch takes the same path for every row
        // of this adapter.
        if (addMode) {
            viewholder.cb_del.setVisibility(View.VISIBLE);
            // Checked state is set both ways because rows are recycled and may keep an old check
            // mark.
            if(allTracksFragment.isContainCheckedPosition(entity)){
                viewholder.cb_del.setChecked(true);
            }else{
                viewholder.cb_del.setChecked(false);
            }
        } else {
            viewholder.cb_del.setVisibility(View.GONE);
        }
        viewholder.mViewHolderLineOne.setText(entity.trackName);
        // The second line joins artist and album with " - ", e.g. artist A and album B give "A -
        // B".
        viewholder.mViewHolderLineTwo.setText(entity.artistName + " - " + entity.album);

        return view;
    }

    public class ViewHolderList {
        public TextView mViewHolderLineOne;
        public TextView mViewHolderLineTwo;
        public CheckBox  cb_del;
        public ImageView iv_play_now;

        public ViewHolderList(View convertView) {
            mViewHolderLineOne = (TextView) convertView.findViewById(R.id.listview_item_line_one);
            mViewHolderLineTwo = (TextView) convertView.findViewById(R.id.listview_item_line_two);
            cb_del = (CheckBox) convertView.findViewById(R.id.cb_del);
            iv_play_now =  (ImageView) convertView.findViewById(R.id.iv_play_now);
        }
    }
}
