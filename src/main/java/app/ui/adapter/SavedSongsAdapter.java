/*
 * Shows a list of saved songs with a check state on each row and an edit mode. setSongs copies the
 * incoming list and redraws. bindViewHolder fills a SavedSongHolder from a SongInfo, sets the
 * highlight from TrackRepository, sets the check and edit state, and records the row's
 * EditableLayout under the song id. The check state itself lives in the fragment: setItemChecked
 * updates the fragment and the bound layout together and then notifies the check listener.
 */
package app.ui.adapter;

import com.mitara.music.base.ISetShowingPopupListener;

import android.app.Activity;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.SavedSongsFragment;
import com.mitara.music.ui.widgets.EditableLayout;
import com.mitara.music.ui.widgets.ModeChanger;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;

import app.cloud.bean.SongInfo;
import app.music.util.TrackRepository;
import app.util.NonNullChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SavedSongsAdapter extends TrackedViewAdapter<SavedSongsAdapter.SavedSongHolder> {
    public final SavedSongsFragment fragment;
    public final FragmentController controller;
    /**
     * The adapter's own copy of the songs; getCount, getItem and binding all read from it.
     */
    public final List<SongInfo> songs = new ArrayList<>();
    public LayoutInflater inflater;
    /**
     * Taken from the fragment once, at construction. bindViewHolder checks it for null before
     * reading the edit state.
     */
    public ModeChanger modeChanger;
    /**
     * Maps a song id to the EditableLayout of the row bound to it. bindViewHolder keeps each
     * layout under at most one id.
     */
    public LongSparseArray<EditableLayout> editableLayouts = new LongSparseArray<>();
    public SavedSongsFragment.OnCheckItemChangedListener checkListener;
    public ISetShowingPopupListener showingPopupListener;

    public SavedSongsAdapter(FragmentController controller, final SavedSongsFragment fragment) {
        this.fragment = fragment;
        Activity activity = fragment.getActivity();
        NonNullChecks.requireNonNull(activity);
        // The inflater comes from the fragment's activity, so the fragment must have one when the
        // adapter is made.
        this.inflater = LayoutInflater.from(activity);
        this.controller = controller;
        modeChanger = this.fragment.getModeChanger();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    public void setOnCheckItemChangedListener(SavedSongsFragment.OnCheckItemChangedListener checkListener) {
        this.checkListener = checkListener;

        // A new listener is notified at once, so it sees the current check state without waiting
        // for a change.
        if (this.checkListener != null) {
            this.checkListener.onChanged();
        }
    }

    public void setShowingPopupListener(ISetShowingPopupListener listener) {
        this.showingPopupListener = listener;
    }

    public void setSongs(List<SongInfo> songs) {
        // Clears and then copies, so later changes to the caller's list do not reach the adapter
        // until setSongs runs again.
        this.songs.clear();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    @Override
    public SavedSongHolder createViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the list attaches the row itself.
        View view = inflater.inflate(R.layout.list_item_saved_song, parent, false);
        ImageView icon = (ImageView)view.findViewById(R.id.album_cover);
        StretchTextView mTitleView = (StretchTextView)view.findViewById(R.id.title);
        TextView mArtistView = (TextView)view.findViewById(R.id.artist);
        ImageButton mMoreButton = (ImageButton)view.findViewById(R.id.more);
        ImageView playingIndicator = (ImageView)view.findViewById(R.id.now_playing);
        MusicDownloadView mDownloadView = (MusicDownloadView)view.findViewById(R.id.download_progress);
        ImageView mQualityView = (ImageView)view.findViewById(R.id.quality);

        return new SavedSongHolder(
            this.controller, 
            view, 
            icon, 
            playingIndicator, 
            mTitleView, 
            mArtistView, 
            mMoreButton, 
            mDownloadView, 
            mQualityView
        );
    }

    @Override
    public SongInfo getItem(int position) {
        return this.songs.get(position);
    }
  
    public void refreshTracks(HashMap<String, Track> tracks) {
        // The map is not read here. Rebinding re-evaluates each row's highlight through
        // TrackRepository.
        notifyDataSetChanged();
    }

    @Override
    public void bindViewHolder(final SavedSongHolder holder, final int position) {
        super.bindViewHolder(holder, position);
        final SongInfo song = songs.get(position);
        // A row is highlighted when the song has a path and either the repository holds a track
        // for it or it is a network song. A null path always means no highlight.
        holder.setForceHighlight(
            (song.getPath() != null) && 
            (TrackRepository.getInstance().hasTrack(song.getPath()) || song.isNetSong())
        );
        holder.bind(song);

        // Both branches set the checked state, so a recycled row does not keep the previous song's
        // check.
        if (fragment.isTrackChecked(song)) {
            SavedSongHolder.getEditableLayout(holder).setChecked(true);
        } else {
            SavedSongHolder.getEditableLayout(holder).setChecked(false);
        }
        
        // In edit mode the more button is hidden. Outside edit mode, or when there is no mode
        // changer, it is visible.
        if (modeChanger != null && modeChanger.isEditing()) {
            SavedSongHolder.getEditableLayout(holder).setEditState(true);
            holder.moreButton.setVisibility(View.GONE);
        } else {
            SavedSongHolder.getEditableLayout(holder).setEditState(false);
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        // A recycled holder may still be registered under the song it showed before. Example: a
        // layout stored under song id 7 and now bound to song 12 is removed from key 7 and put
        // under 12, so setItemChecked for song 7 then finds nothing. If two songs share an id, the
        // later bind replaces the earlier entry.
        int staleIndex = editableLayouts.indexOfValue(SavedSongHolder.getEditableLayout(holder));
        if (staleIndex >= 0) {
            editableLayouts.removeAt(staleIndex);
        }
        editableLayouts.put(song.getSongId(), SavedSongHolder.getEditableLayout(holder));
    }

    /**
     * Flips the fragment's state for this song. It has no effect on fragment state for a song
     * whose row is not currently bound.
     */
    public void toggleItem(int position) {
        SongInfo song = songs.get(position);
        // The new value is the inverse of the fragment's current state for the song.
        setItemChecked(position, !fragment.isTrackChecked(song));

        // This runs even when setItemChecked changed nothing. When it did change the state, the
        // listener has already been called once there.
        if (checkListener != null) {
            checkListener.onChanged();
        }
    }

    public void setItemChecked(int position, boolean checked) {
        // Positions at or past the end of the list are ignored.
        if (position >= songs.size()) {
            return;
        }
        
        SongInfo song = songs.get(position);
        if (song == null) {
            return;
        }
        EditableLayout editableLayout = editableLayouts.get(song.getSongId());
        if (editableLayout == null) {
            return;
        }
        
        // The fragment is updated before the layout, so both agree once this returns.
        if (!checked) {
            fragment.uncheckTrack(song);
            editableLayout.setChecked(false);
        } else {
            fragment.checkTrack(song);
            editableLayout.setChecked(true);
        }
        
        if (checkListener != null) {
            checkListener.onChanged();
        }
    }

    public boolean isItemChecked(int position) {
        // Reads the fragment's state, so it answers whether or not the row is bound.
        SongInfo song = this.songs.get(position);
        return fragment.isTrackChecked(song);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setSongs reorders the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Adds the row's EditableLayout, found by id in the root view, to the shared track row views.
     */
    public static class SavedSongHolder extends TrackItemHolder {
        public final EditableLayout editableLayout;

        public static EditableLayout getEditableLayout(SavedSongHolder holder) {
            return holder.editableLayout;
        }

        public SavedSongHolder(
            FragmentController params, 
            View root, 
            ImageView art, 
            ImageView playingIndicator, 
            StretchTextView titleView, 
            TextView artistView, 
            ImageButton moreButton, 
            MusicDownloadView downloadView,
            ImageView quaView
        ) {
            super(
                params, 
                root, 
                art, 
                playingIndicator, 
                titleView, 
                artistView, 
                moreButton, 
                downloadView, 
                quaView
            );
            editableLayout = (EditableLayout) root.findViewById(R.id.editable_layout);
        }
    }
}
