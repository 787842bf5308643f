/*
 * Binds an album's track rows and the disc headers that HeadersListView asks for. Disc grouping
 * rests on getSectionKey, and hasSeveralDiscs compares only the first and last rows to decide
 * whether any headers show. The play indicator follows playingTrackId and playing, which
 * setPlaystate only stores; rows show a new state when they are bound again. Each row's more
 * button hands the track and its position, in a Bundle, to a dialog or a popup.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.library.query.ConverterListAdapter;
import app.library.query.TrackQuery;
import app.music.tablet.popup.TrackMoreMenu;
import app.music.util.MusicUtils2;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.AlbumTrackFragment;
import com.mitara.music.fragments.LocalSongMoreFragmentPopupWindow;
import com.mitara.music.ui.widgets.CustomCheckBox;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.PlaystateSwitcher;
import com.mitara.widget.smartList.HeadersAdapter;
import com.mitara.widget.smartList.HeadersListView;

/**
 * Tracks of one album. An album on several discs gets a header row for each disc. The artist
 * line shows only when the album has more than one artist. In add-to-playlist mode rows carry
 * check boxes.
 */
public class AlbumTrackAdapter extends ConverterListAdapter<Track> implements HeadersAdapter, PlaystateSwitcher.AttrProvider {
    public final Context context;
    public final AlbumTrackFragment fragment;
    public final boolean artistTrackMode;
    public final ActivityState activityState;
    public final HeadersListView listView;
    public int artistCount;
    public int emptyVisibility = View.VISIBLE;
    public long playingTrackId = -1;
    public boolean playing;
    public TrackMoreMenu trackMoreMenu;
    public LocalSongMoreFragmentPopupWindow popupWindow;

    public AlbumTrackAdapter(Activity activity, int layout, Cursor c, String[] from, int[] to, int flags,
            AlbumTrackFragment fragment, TrackQuery query, boolean artistTrackMode,
            ActivityState activityState, HeadersListView listView) {
        super(activity, layout, c, from, to, flags, query);
        this.context = activity;
        this.fragment = fragment;
        this.artistTrackMode = artistTrackMode;
        this.activityState = activityState;
        this.listView = listView;
    }

    public Track getEntityAt(int position) {
        return getEntity(position);
    }

    /** Tracks of one disc share a key. */
    public long getSectionKey(Track track) {
        // Disc serial of the track; a null track counts as disc 0.
        return track == null ? 0 : track.getCdSerial();
    }

    /**
     * Redraws because getView reads the count for the artist line.
     */
    public void setArtistCount(int count) {
        artistCount = count;
        notifyDataSetChanged();
    }

    /** Visibility of the album's empty view: hidden outside the normal mode. */
    public void setEmptyVisibility(int visibility) {
        emptyVisibility = visibility;
    }

    /** More than one disc: the discs get headers. */
    public final boolean hasSeveralDiscs() {
        // Rows must come sorted by disc: keys 1, 1, 2 give 1 != 2 and headers, but 1, 2, 1 would
        // give none. Every header call repeats this check, at two entity lookups each.
        int count = getCount();
        return count > 0 && getSectionKey(getEntityAt(0)) != getSectionKey(getEntityAt(count - 1));
    }

    @Override
    public long getHeaderId(int position) {
        // With one disc every row has id 0, so all rows share one header, which getHeaderView
        // renders invisible.
        return hasSeveralDiscs() ? getSectionKey(getEntityAt(position)) : 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (!hasSeveralDiscs()) {
            View none = new View(context);
            none.setVisibility(View.GONE);
            return none;
        }
        // A recycled view can be the empty placeholder, which lacks the description, so a fresh
        // header is inflated; the text is "CD " plus the serial, e.g. "CD 2".
        if (convertView == null || convertView.findViewById(R.id.header_section_description) == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.header_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.header_section_description))
                .setText("CD " + getSectionKey(getEntityAt(position)));
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No cursor is passed: the row is filled below from the Track, not from cursor
            // columns.
            convertView = newView(context, null, parent);
        }
        final Track track = getEntityAt(position);
        if (track == null) {
            // Without a track the view comes back unfilled, possibly still showing a recycled row.
            return convertView;
        }
        final StretchTextView title = (StretchTextView) convertView.findViewById(R.id.dir_track_title);
        TextView artist = (TextView) convertView.findViewById(R.id.dir_track_artist);
        CustomCheckBox checkBox = (CustomCheckBox) convertView.findViewById(R.id.checkbox);
        final View more = convertView.findViewById(R.id.dir_track_more);

        title.setText(track.getTrackName());
        // Tags the title with the track id under getTrackIdkey's key; that key and
        // getPlaystateViewId are both the title's view id.
        title.setTag(getTrackIdkey(), track.getTrackId());
        if (playingTrackId == track.getTrackId()) {
            title.setChecked(playing);
        } else {
            // Other rows clear the play image that a recycled title may still show from its
            // previous track.
            title.setShowingPlayImage(false);
        }
        if (artist != null) {
            artist.setVisibility(artistCount > 1 ? View.VISIBLE : View.GONE);
            artist.setText(MusicUtils2.getDisplayArtist(track.getArtistName()));
        }
        if (checkBox != null) {
            // Check boxes show only while activityState.isPlaying() is true, checked when the
            // fragment reports the track in its playlist.
            if (activityState.isPlaying()) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(fragment.isInPlayList(position, track));
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
        if (more != null) {
            // A fresh listener on each bind captures this row's track and position, so a recycled
            // view never opens the menu of its former track.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("song", track);
                    bundle.putInt("position", position);
                    // The dialog is used when isExtDisplayActivity holds and isNotTabletMain does
                    // not; otherwise the popup, which also gets the track name.
                    if (MusicUtils2.isExtDisplayActivity(activity) && !MusicUtils2.isNotTabletMain(activity)) {
                        MusicUtils2.showMoreDialog(trackMoreMenu, activity, fragment, bundle, more, listView, true);
                    } else {
                        MusicUtils2.showMorePopup(popupWindow, fragment, bundle, listView, track.getTrackName(), true);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public int getTrackIdkey() {
        return R.id.dir_track_title;
    }

    @Override
    public int getPlaystateViewId() {
        return R.id.dir_track_title;
    }

    @Override
    public void setPlaystate(long id, boolean isPlaying) {
        playingTrackId = id;
        playing = isPlaying;
    }
}
