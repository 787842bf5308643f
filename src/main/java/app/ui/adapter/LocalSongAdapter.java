/*
 * Binds local tracks from a cursor into list rows, in one of two modes chosen by
 * activityState.isPlaying(). Checkbox mode lets the user choose tracks for the playlist; plain
 * mode shows a fixed-width title. Every row also shows the artist, the track name with a play
 * marker, the duration and a more button that opens either a dialog or a popup for the track and
 * its position. The play marker follows playingId and playing, which setPlaystate stores.
 * getPlaystateViewId and getTrackIdkey expose one id, used both as the marker view and as the tag
 * key that holds each row's track id.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.library.query.ActivityCursorAdapter;
import app.music.tablet.popup.TrackMoreMenu;
import app.music.util.MusicUtils2;
import app.music.util.TrackUtils;
import app.music.util.ViewUtils;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.adapters.AssistAdapter;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.ArtistTrackFragment;
import com.mitara.music.fragments.LocalSongMoreFragmentPopupWindow;
import com.mitara.music.ui.widgets.CustomCheckBox;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.PlaystateSwitcher;

/**
 * Adapter of local song fragment
 */
public class LocalSongAdapter extends ActivityCursorAdapter<Track> implements AssistAdapter, PlaystateSwitcher.AttrProvider {
    public Context context;
    public ActivityState activityState;
    public DragSortListView listView;
    public TrackMoreMenu trackMoreMenu;
    public LocalSongMoreFragmentPopupWindow morePopup;
    /**
     * Read only in getView. setPlaystate changes these values without redrawing, so rows show the
     * new state only once they are bound again.
     */
    public long playingId;
    public boolean playing;
    public final ArtistTrackFragment fragment;

    public LocalSongAdapter(Context context, int layout, Cursor c,
                            String[] from, int[] to, int flags, ArtistTrackFragment fragment,
                            IConverter<Track> converter
            , ActivityState activityState, DragSortListView listView) {
        super(context, layout, c, from, to, flags, converter);
        this.context = context;
        this.fragment = fragment;
        this.activityState = activityState;
        this.listView = listView;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View itemView = super.getView(position, view, parent);
        SongViewHolder holder = null;
        if (itemView != null) {
            holder = new SongViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (SongViewHolder) view.getTag();
        }

        final Track track = getEntityAt(position);
        if (track != null) {
            if(activityState.isPlaying()){
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.GONE);
                // activityState.getPosition() is passed as the playing id. A track that TrackUtils
                // finds in that playlist is checked with the enabled flag false. Any other track
                // takes its checked state from the fragment for this position.
                if (isSongInPlayList(activityState.getPosition(), track)) {
                    holder.checkBox.setCheckedAndEnabled(true, false);
                } else {
                    holder.checkBox.setChecked(fragment.isInPlaylist(position, track));
                }
            }else{
                holder.checkBox.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.getLayoutParams().width = (int) context.getResources()
                        .getDimension(R.dimen.track_view_title_width);
            }
            holder.artist.setVisibility(View.VISIBLE);
            holder.artist.setText(MusicUtils2.getDisplayArtist(track
                    .getArtistName()));
            // Padding is set in both branches because rows are recycled. A cloud-music track is
            // one whose path TrackUtils.isExcluded accepts.
            if(isSongFromCloudMusic(track)){
                holder.trackName.setExtraPaddingEnabled(true);
            }else{
                holder.trackName.setExtraPaddingEnabled(false);
            }
            // The track id is tagged under the same id that getTrackIdkey returns.
            holder.trackName.setTag(R.id.track_name, track.getTrackId());
            // Only the row whose id matches playingId reflects playing. For example, with
            // playingId 42 and playing false, that row is set unchecked and every other row hides
            // its play image.
            if (playingId == track.getTrackId()) {
                holder.trackName.setChecked(playing);
            } else {
                holder.trackName.setShowingPlayImage(false);
            }
            holder.trackName.setText(track.getTrackName());

            String mStr = MusicUtils2.formatDuration(track.getDuration() / 1000);
            holder.duration.setText(mStr);
            // A final copy is needed because the anonymous listener can capture only effectively
            // final locals, and holder is assigned in two branches.
            final SongViewHolder _holder = holder;
            // A fresh listener is set on every bind, so a recycled button acts on the track and
            // position bound to it last.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("song", track);
                    bundle.putInt("position", position);
                    // The dialog is used only on an external-display activity for which
                    // isNotTabletMain reports false; every other case gets the popup.
                    if (MusicUtils2.isExtDisplayActivity(getActivity(LocalSongAdapter.this))
                            && !MusicUtils2.isNotTabletMain(getHostActivity(LocalSongAdapter.this))){
                        MusicUtils2
                                .showMoreDialog(getTrackMoreMenu(LocalSongAdapter.this),
                                        getOwnerActivity(LocalSongAdapter.this), getFragment(LocalSongAdapter.this),
                                        bundle,
                                        _holder.moreButton,
                                        getListView(LocalSongAdapter.this), true);
                    }else {
                        MusicUtils2.showMorePopup(getMorePopup(LocalSongAdapter.this),
                                getFragment(LocalSongAdapter.this),
                                bundle,getListView(LocalSongAdapter.this),track.getTrackName(),true);
                    }
                }
            });
            // Rows whose track MusicUtils2.isTrackValid rejects have their track name and artist
            // drawn with the disabled alpha.
            holder.setHighlighted(MusicUtils2.isTrackValid(track));
        }
        return itemView;
    }

    /**
     * A null track counts as not from cloud music.
     */
    @Override
    public boolean isSongFromCloudMusic(Track track) {
        if (track != null) {
            return TrackUtils.isExcluded(track.getPath());
        }
        return false;
    }

    /**
     * A null track counts as not in the playlist. Otherwise TrackUtils compares the track id with
     * the given id.
     */
    @Override
    public boolean isSongInPlayList(long playingId, Track track) {
        if (track != null) {
            return TrackUtils.isInPlaylist(track.getTrackId(), playingId);
        }
        return false;
    }

    @Override
    public void setPlaystate(long playingId, boolean playing) {
        this.playingId = playingId;
        this.playing = playing;
    }

    @Override
    public int getPlaystateViewId() {
        return R.id.track_name;
    }

    /**
     * Returns the same id as getPlaystateViewId, so it serves as a tag key as well as a view id.
     */
    @Override
    public int getTrackIdkey() {
        return R.id.track_name;
    }

    /**
     * Looks up the row's six views on each getView call. setHighlighted dims only the track name
     * and the artist.
     */
    public class SongViewHolder {
        public final TextView title;
        public final TextView artist;
        public final StretchTextView trackName;
        public final TextView duration;
        public ImageView moreButton;
        public CustomCheckBox checkBox;
        public SongViewHolder(final View view) {
            title = (TextView) view.findViewById(R.id.track_list_name);
            artist = (TextView) view.findViewById(R.id.singer_name);
            trackName = (StretchTextView) view.findViewById(R.id.track_name);
            duration = (TextView) view.findViewById(R.id.duration);
            checkBox = (CustomCheckBox) view
                    .findViewById(R.id.playlist_toggle);
            moreButton = (ImageView) view.findViewById(R.id.more_btn);
        }

        public void setHighlighted(boolean highlighted) {
            ViewUtils.applyEnabledAlpha(trackName, highlighted);
            ViewUtils.applyEnabledAlpha(artist, highlighted);
        }
    }

    /**
     * getActivity, getHostActivity and getOwnerActivity all return the same activity field,
     * inherited from the base adapter.
     */
    public static Activity getActivity(final LocalSongAdapter localSongAdapter) {
        return localSongAdapter.activity;
    }

    public static Activity getHostActivity(final LocalSongAdapter localSongAdapter) {
        return localSongAdapter.activity;
    }

    public static TrackMoreMenu getTrackMoreMenu(final LocalSongAdapter localSongAdapter) {
        return localSongAdapter.trackMoreMenu;
    }

    public static Activity getOwnerActivity(final LocalSongAdapter localSongAdapter) {
        return localSongAdapter.activity;
    }

    public static ArtistTrackFragment getFragment(final LocalSongAdapter localSongAdapter) {
        return localSongAdapter.fragment;
    }

    public static DragSortListView getListView(final LocalSongAdapter localSongAdapter) {
        return localSongAdapter.listView;
    }

    public static LocalSongMoreFragmentPopupWindow getMorePopup(final LocalSongAdapter localSongAdapter) {
        return localSongAdapter.morePopup;
    }
}
