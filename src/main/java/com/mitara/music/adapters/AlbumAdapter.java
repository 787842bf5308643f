/*
 * Binds each row of an album's track list, shown in a DragSortListView, to a view holder stored as
 * the row's tag. Row data comes from the fragment's getEntityFromCursor. The activity's add-mode
 * flag switches the row between a checkbox for picking tracks and the track number. A play icon
 * replaces the number on the row whose id matches the local track now playing. The artist line
 * appears only when the album has more than one artist.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.fragments.AlbumFragment;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

public class AlbumAdapter extends DragSortListView.LimitidRefreshCursorAdapter {
    /**
     * Cast from the constructor's context, so the adapter must be created with a MusicMain.
     */
    private final MusicMain act;
    private final AlbumFragment fragment;

    public class ItemViewHolder {
        public final TextView mViewHolderTrack;
        public final TextView mViewHolderArtist;
        public final TextView mViewHolderTitle;
        public final TextView mViewHolderDuration;
        public CheckBox cb_del;
        public ImageView iv_play_now;

        public ItemViewHolder(View base) {
            mViewHolderTrack = (TextView) base.findViewById(R.id.album_list_item_track);
            mViewHolderArtist = (TextView) base.findViewById(R.id.album_list_item_artist);
            mViewHolderTitle = (TextView) base.findViewById(R.id.album_list_item_title);
            mViewHolderDuration = (TextView) base.findViewById(R.id.album_list_item_duration);
            cb_del = (CheckBox) base.findViewById(R.id.cb_del);
            iv_play_now = (ImageView) base.findViewById(R.id.iv_play_now);
        }
    }

    public AlbumAdapter(Context context,
            int layout, Cursor c, String[] from, int[] to, int flags, AlbumFragment ap, DragSortListView trackList) {
        super(context, layout, c, from, to, flags, trackList);
        fragment = ap;
        act = (MusicMain) context;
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
        // The track number below is read from getCursor() without moving the cursor, so it depends
        // on the cursor already sitting on this row.
        TrackEntity entity = fragment.getEntityFromCursor(getCursor(), position);
        // In add mode the checkbox reflects whether the fragment holds this position or entity as
        // checked, and the track number is hidden.
        if (act.isAddModeState()) {// 添加到歌单状态
            viewholder.cb_del.setVisibility(View.VISIBLE);
            viewholder.mViewHolderTrack.setVisibility(View.GONE);
            if (fragment.isContainCheckedPosition(position, entity)) {
                viewholder.cb_del.setChecked(true);
            } else {
                viewholder.cb_del.setChecked(false);
            }
        } else {
            viewholder.cb_del.setVisibility(View.GONE);
            viewholder.mViewHolderTrack.setVisibility(View.VISIBLE);
            // Example: a stored track 1005 shows '5' and 3 shows '3'. Values outside 1..3000, such
            // as 0, show a dot.
            int trackpos = getCursor().getInt(AlbumFragment.mTrackIndex);
            if (trackpos >= 1 && trackpos <= 3000) {
                viewholder.mViewHolderTrack.setText(String.valueOf(trackpos % 100));
            } else {
                viewholder.mViewHolderTrack.setText("·");
            }
        }

        // The artist line is shown only when the album has several artists; single-artist albums
        // hide it.
        if (entity.albumArtistCount > 1) {
            viewholder.mViewHolderArtist.setVisibility(View.VISIBLE);
            viewholder.mViewHolderArtist.setText(entity.artistName);
        } else {
            viewholder.mViewHolderArtist.setVisibility(View.GONE);
        }

        // Runs after the add-mode branch, so it takes precedence. The icon hides the number only
        // for a local track whose id equals the playing audio id; otherwise the number's
        // visibility is set again from add mode.
        if (!MusicUtils2.isNetResource() && MusicUtils2.getAudioId() == entity.colidx) {
            viewholder.iv_play_now.setVisibility(View.VISIBLE);
            viewholder.mViewHolderTrack.setVisibility(View.GONE);
        } else {
            viewholder.iv_play_now.setVisibility(View.GONE);
            viewholder.mViewHolderTrack.setVisibility(act.isAddModeState() ? View.GONE : View.VISIBLE);
        }
        viewholder.mViewHolderTitle.setText(entity.trackName);
        // Duration is in ms and is cut to whole seconds before formatting. For example, 215900 ms
        // becomes 215.
        String strDura = MusicUtils.makeTimeString(entity.duration / 1000);
        viewholder.mViewHolderDuration.setText(strDura);
        return view;
    }
}
