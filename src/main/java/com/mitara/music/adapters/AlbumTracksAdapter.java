/*
 * Binds rows of an album's tracks in a plain SimpleCursorAdapter, with no add mode. It builds each
 * row's data with its own getEntityFromCursor, using column indexes that AlbumTracksFragment keeps
 * in static fields. Each row shows the title and the duration. The artist line appears only for
 * multi-artist albums. The track number is shown, except on the local track now playing, where a
 * play icon takes its place.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.fragments.AlbumTracksFragment;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

public class AlbumTracksAdapter extends SimpleCursorAdapter {

    public class ItemViewHolder {
        public final TextView mViewHolderTrack;
        public TextView mViewHolderArtist;
        public final TextView mViewHolderTitle;
        public final TextView mViewHolderDuration;
        private final ImageView iv_play_now;

        public ItemViewHolder(View base) {
            mViewHolderTrack = (TextView) base.findViewById(R.id.album_list_item_track);
            mViewHolderArtist = (TextView) base.findViewById(R.id.album_list_item_artist);
            mViewHolderTitle = (TextView) base.findViewById(R.id.album_list_item_title);
            mViewHolderDuration = (TextView) base.findViewById(R.id.album_list_item_duration);
            iv_play_now = (ImageView) base.findViewById(R.id.iv_play_now);
        }
    }

    public AlbumTracksAdapter(Context context,
            int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass supplies the row view. A new holder is then built from that view on every
        // call and stored as its tag.
        View view = super.getView(position, convertView, parent);
        ItemViewHolder viewholder;
        if (view != null) {
            viewholder = new ItemViewHolder(view);
            view.setTag(viewholder);
        } else {
            viewholder = (ItemViewHolder) convertView.getTag();
        }
        // This moves the cursor to position, so the track number read below comes from the same
        // row.
        TrackEntity entity = getEntityFromCursor(getCursor(), position);

        if (entity.albumArtistCount > 1) {
            viewholder.mViewHolderArtist.setVisibility(View.VISIBLE);
            viewholder.mViewHolderArtist.setText(entity.artistName);
        } else {
            viewholder.mViewHolderArtist.setVisibility(View.GONE);
        }
        // track
        int trackpos = getCursor().getInt(AlbumTracksFragment.mTrackIndex);
        // Example: a stored track 2007 shows '7' and 12 shows '12'. Values outside 1..3000, such
        // as 0, show a dot.
        if (trackpos >= 1 && trackpos <= 3000) {
            viewholder.mViewHolderTrack.setText(String.valueOf(trackpos % 100));
        } else {
            viewholder.mViewHolderTrack.setText("·");
        }

        // With no add mode, a row that is not playing simply gets its number shown again.
        if (!MusicUtils2.isNetResource() && MusicUtils2.getAudioId() == entity.colidx) {
            viewholder.iv_play_now.setVisibility(View.VISIBLE);
            viewholder.mViewHolderTrack.setVisibility(View.GONE);
        } else {
            viewholder.iv_play_now.setVisibility(View.GONE);
            viewholder.mViewHolderTrack.setVisibility(View.VISIBLE);
        }
        viewholder.mViewHolderTitle.setText(entity.trackName);
        // Duration is in ms and becomes whole seconds. For example, 180500 ms gives 180 before
        // formatting.
        long secs = entity.duration / 1000;
        String strDura = MusicUtils.makeTimeString(secs);
        viewholder.mViewHolderDuration.setText(strDura);
        return view;
    }

    /**
     * Moves the cursor to position and copies five columns into a new TrackEntity. The fragment's
     * static column indexes must be set before any row is bound.
     */
    public TrackEntity getEntityFromCursor(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        TrackEntity mTrackEntity = new TrackEntity();
        mTrackEntity.trackName = cursor.getString(AlbumTracksFragment.mTitleIndex);
        mTrackEntity.duration = cursor.getLong(AlbumTracksFragment.mDurationIndex);
        // colidx holds the media id, which getView compares with the playing audio id.
        mTrackEntity.colidx = cursor.getLong(AlbumTracksFragment.mMediaIdIndex);
        mTrackEntity.albumArtistCount = cursor.getInt(AlbumTracksFragment.mArtistCountIndex);
        mTrackEntity.artistName = cursor.getString(AlbumTracksFragment.mArtistNameIndex);
        return mTrackEntity;
    }

}
