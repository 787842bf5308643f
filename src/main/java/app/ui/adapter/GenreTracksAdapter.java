/*
 * Binds genre track rows from a cursor through the converter-based list adapter. Each row shows
 * title, artist and album, a format icon, a play indicator, an optional playlist checkbox and a
 * more button. The checkbox appears only while ActivityState.isPlaying() is true, and its state
 * comes from the playlist at the state's position and from the fragment's selection. Check mode
 * and trailing mode are read only when a row view is first created, so setCheckMode and
 * setTrailingMode affect only rows inflated after the call.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data2.MimeIconMap;
import app.library.query.ConverterListAdapter;
import app.music.tablet.popup.TrackMoreMenu;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.ViewUtils;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.adapters.AssistAdapter;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.GenreTrackFragment;
import com.mitara.music.fragments.LocalSongMoreFragmentPopupWindow;
import com.mitara.music.ui.widgets.CustomCheckBox;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.PlaystateSwitcher;

public class GenreTracksAdapter extends ConverterListAdapter<Track> implements AssistAdapter, PlaystateSwitcher.AttrProvider{

    private final Context context;
    private final ActivityState activityState;
    private final GenreTrackFragment fragment;
    private MimeIconMap mimeMapper;
    private boolean showCheckbox;
    /**
     * Passed straight to the more button's setVisibility, so it is used as a View visibility
     * constant; the default 0 equals View.VISIBLE.
     */
    private int trailingMode;
    private DragSortListView listView;
    private long playingTrackId;
    private boolean playing;
    private TrackMoreMenu trackMoreMenu;
    private LocalSongMoreFragmentPopupWindow popupWindow;

    public GenreTracksAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, ActivityState state,
                              GenreTrackFragment fragment, IConverter<Track> converter, DragSortListView listView) {
        super(context, layout, c, from, to, flags, converter);
        this.context = context;
        activityState = state;
        this.fragment = fragment;
        mimeMapper = new MimeIconMap();
        this.listView = listView;
    }

    public void setTrailingMode(int mode) {
        this.trailingMode = mode;
    }

    // Column 10 holds a 1-based letter index; 1 maps to 'A'.
    @Override
    public char getSectionLetter(int position, Cursor c) {
        c.moveToPosition(position);
        return (char)(c.getInt(10) + 65 - 1);
    }

    @Override
    public Track getItem(int position) {
        return getEntity(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GenreTrackViewHolder holder;
        if (convertView == null) {
            // New rows come from the adapter's own newView, and the holder applies the current
            // check and trailing modes only at this point.
            convertView = newView(context, null, parent);
            holder = new GenreTrackViewHolder(convertView, showCheckbox, trailingMode);
            convertView.setTag(holder);
        } else {
            holder = (GenreTrackViewHolder) convertView.getTag();
        }
        Track track = getEntity(position);
        // For a missing track the view is returned as it is, so a recycled row keeps whatever it
        // last showed.
        if(track == null) {
            return convertView;
        }
        if (isSongFromCloudMusic(track)) {
            holder.titleView.setExtraPaddingEnabled(true);
        } else {
            holder.titleView.setExtraPaddingEnabled(false);
        }
        holder.titleView.setTag(getTrackIdkey(), track.getTrackId());

        // Only the playing track's row shows the checked play state; every other row hides its
        // play image.
        if (playingTrackId == track.getTrackId()) {
            holder.titleView.setChecked(playing);
        } else {
            holder.titleView.setShowingPlayImage(false);
        }

        // Tracks already in the playlist at activityState.getPosition() show checked and disabled;
        // the others mirror the fragment's selection.
        if (activityState.isPlaying()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (isSongInPlayList(activityState.getPosition(), track)) {
                holder.checkBox.setCheckedAndEnabled(true, false);
            } else {
                holder.checkBox.setChecked(fragment.isTrackSelected(track));
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.titleView.setText(track.getTrackName());
        holder.artistView.setText(
                MusicUtils2.getDisplayArtist(track.getArtistName()) + " - "
                        + track.getAlbumName());

        // A result of -1 means no icon for the MIME type, and the view is then hidden.
        int mimeIcon = mimeMapper.getMimeIcon(track.getMimeType());
        if (mimeIcon == -1) {
            holder.coverView.setVisibility(View.GONE);
        } else {
            holder.coverView.setBackgroundResource(mimeIcon);
            holder.coverView.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on each bind so it captures this row's track and position.
        // They go into a Bundle under the song and position keys, and the two MusicUtils2 activity
        // checks choose between the dialog and the popup.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("song", track);
                bundle.putInt("position", position);
                if (MusicUtils2.isExtDisplayActivity(activity) && !MusicUtils2.isNotTabletMain(activity)) {
                    MusicUtils2.showMoreDialog(trackMoreMenu, activity, fragment, bundle, holder.moreButton, listView, true);
                } else {
                    MusicUtils2.showMorePopup(popupWindow, fragment, bundle, listView, track.getTrackName(), true);
                }

            }
        });
        holder.setTextEnabled(MusicUtils2.isTrackValid(track));
        return convertView;
    }


    @Override
    public boolean isSongFromCloudMusic(Track track) {
        if (track == null) {
            return false;
        }
        return MusicUtils.isExcluded(track.getPath());
    }

    /**
     * Tag key for the track id on the title view; getPlaystateViewId returns the same view id.
     */
    @Override
    public int getTrackIdkey() {
        return R.id.track_title;
    }

    @Override
    public int getPlaystateViewId() {
        return R.id.track_title;
    }

    @Override
    public boolean isSongInPlayList(long id, Track track) {
        if (track == null) {
            return false;
        }
        return MusicUtils.isInPlaylist(track.getTrackId(), id);
    }

    @Override
    public void setPlaystate(long id, boolean isPlaying) {
        this.playingTrackId = id;
        this.playing = isPlaying;
    }

    /**
     * Changes the padding only of rows whose holder is created after this call.
     */
    public void setCheckMode(boolean isChecked) {
        showCheckbox = isChecked;
    }

    public class GenreTrackViewHolder{
        StretchTextView titleView;
        TextView artistView;
        CustomCheckBox checkBox;
        final ImageView coverView;
        ImageView moreButton;
        RelativeLayout container;

        /**
         * Sets padding and more-button visibility once for each inflated row.
         */
        GenreTrackViewHolder(View v, boolean checkMode, int trailingMode) {
            titleView = (StretchTextView) v.findViewById(R.id.track_title);
            artistView = (TextView) v.findViewById(R.id.artist_album);
            checkBox = (CustomCheckBox) v.findViewById(R.id.track_checkbox);
            coverView = (ImageView) v.findViewById(R.id.mime_icon);
            moreButton = (ImageView) v.findViewById(R.id.more_button);
            container = (RelativeLayout) v.findViewById(R.id.recency_list_item_normal);
            applyPadding(checkMode, trailingMode);
            moreButton.setVisibility(trailingMode);
        }

        protected void setTextEnabled(boolean enabled) {
            ViewUtils.applyEnabledAlpha(titleView, enabled);
            ViewUtils.applyEnabledAlpha(artistView, enabled);
        }

        /**
         * Only the right padding is set, with dimensions truncated to int. Check mode uses
         * R.dimen.check_mode_trailing_padding; otherwise a visible trailing button gets no padding
         * and any other mode gets R.dimen.genre_list_text_padding.
         */
        private void applyPadding(boolean isCheckMode, int trailingType) {
            boolean trailingVisible = trailingType == View.VISIBLE;
            int commonPadding = (int) context.getResources().getDimension(R.dimen.genre_list_text_padding);
            if (isCheckMode) {
                int padding = (int) context.getResources().getDimension(R.dimen.check_mode_trailing_padding);
                container.setPadding(0, 0, padding, 0);
            } else {
                if (trailingVisible) {
                    container.setPadding(0, 0, 0, 0);
                } else {
                    container.setPadding(0, 0, commonPadding, 0);
                }
            }
        }
    }
}
