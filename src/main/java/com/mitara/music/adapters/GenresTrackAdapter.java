/*
 * Binds the tracks of a genre from a cursor, building a fresh TrackEntity from the cursor on each
 * bind, with no cache and no background work. Each row shows the title, an "artist - album" line,
 * a now-playing icon for the local track that is playing, and in add mode a checkbox whose state
 * comes from the fragment.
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
import com.mitara.music.fragments.GenresTrackFragment;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;
import com.mitara.widget.smartList.SmartListAdapter;

public class GenresTrackAdapter extends SmartListAdapter {

    private final LayoutInflater layoutInflater;
    private final boolean addMode;
    private final GenresTrackFragment allTracksFragment;
    private final Context context;
    private final int maxwidth1;
    /**
     * maxwidth1 limits line one while the now-playing icon shows, maxwidth2 otherwise.
     */
    private final int maxwidth2;

    public GenresTrackAdapter(Context context, int layout, Cursor c, String[] from,
                                   int[] to, int flags, boolean addMode,
                                   GenresTrackFragment directoryTrackListFragment,
                                   DragSortListView mListView) {

        super(context, layout, c, from, to, flags, mListView);
        this.context = context;
        this.addMode = addMode;
        this.allTracksFragment = directoryTrackListFragment;
        layoutInflater = LayoutInflater.from(context);
        maxwidth1 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth1);
        maxwidth2 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth2);
    }

    /**
     * Positions the cursor itself instead of relying on the caller, then copies title, artist,
     * _ID, album and path; _ID is found by column name while the rest use the fragment's static
     * indices, which must match this cursor's projection.
     */
    private TrackEntity getEntityFromCursor(int position){
        Cursor mCursor = getCursor();
        mCursor.moveToPosition(position);
        TrackEntity entity = new TrackEntity();
        entity.trackName = mCursor.getString(GenresTrackFragment.mTitleIndex);
        entity.artistName = mCursor.getString(GenresTrackFragment.mArtistIndex);
        entity.colidx = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        entity.album = mCursor.getString(GenresTrackFragment.mAlbumIndex);
        entity.absolutePath = mCursor.getString(GenresTrackFragment.mAbsolutePath);
        return entity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView_ = convertView;
        ViewHolderList holderList;
        if (convertView == null) {
            convertView_ = newView(context, null, parent);
            holderList = new GenresTrackAdapter.ViewHolderList(convertView_);
            convertView_.setTag(holderList);
        } else {
            holderList = (ViewHolderList) convertView.getTag();
        }
        TrackEntity entity = getEntityFromCursor(position);
        // Only local playback counts: a network resource never marks a row, even when the ids
        // match.
        if (!MusicUtils2.isNetResource() && MusicUtils2.getAudioId() == entity.colidx) {
            holderList.iv_play_now.setVisibility(View.VISIBLE);
            holderList.mViewHolderLineOne.setMaxWidth(maxwidth1);
        } else {
            holderList.iv_play_now.setVisibility(View.GONE);
            holderList.mViewHolderLineOne.setMaxWidth(maxwidth2);
        }
        // addMode is final, so this adapter never changes mode after construction; every bind sets
        // both visibility and check state so recycled rows are reset.
        if(addMode){
            holderList.cb_del.setVisibility(View.VISIBLE);
            if(allTracksFragment.isContainCheckedPosition(entity)){
                holderList.cb_del.setChecked(true);
            }else{
                holderList.cb_del.setChecked(false);
            }
        }else{
            holderList.cb_del.setVisibility(View.GONE);
        }
        holderList.mViewHolderLineOne.setText(entity.trackName);
        // String concatenation turns a null artist or album into the text "null"; for example,
        // artist X with no album shows "X - null".
        holderList.mViewHolderLineTwo.setText(entity.artistName + " - " + entity.album);
        return convertView_;
    }

    /**
     * Row holder stored in the view tag so the four child views are found once per created view.
     */
    public class ViewHolderList {
        public TextView mViewHolderLineOne;
        public TextView mViewHolderLineTwo;
        public CheckBox cb_del;
        public ImageView iv_play_now;

        public ViewHolderList(View pView) {
            mViewHolderLineOne = (TextView) pView.findViewById(R.id.listview_item_line_one);
            mViewHolderLineTwo = (TextView) pView.findViewById(R.id.listview_item_line_two);
            cb_del = (CheckBox) pView.findViewById(R.id.cb_del);
            iv_play_now = (ImageView) pView.findViewById(R.id.iv_play_now);
        }
    }

}
