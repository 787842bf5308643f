/*
 * Binds a cursor of tracks to list rows grouped under headers by how long ago each track was
 * added, and keeps each row's checkbox, edit state, play indicator and format icon in step with
 * the owning fragment. getTrack turns a cursor offset into a Track through the converter, and the
 * header, item and check lookups by position all go through it. Checked tracks are stored by the
 * fragment; the adapter keeps only a map from track id to the currently bound row layout, so
 * setChecked can update a visible row at once. Play state from setPlaystate and the header flag
 * are read on the next bind, and the more button opens a dialog or a popup for the row's track.
 */
package app.ui.adapter;

import lib.adapter.LegacyCursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.data2.MimeIconMap;
import app.music.tablet.popup.TrackMoreMenu;
import app.music.util.DateUtils;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.ViewUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.adapters.AssistAdapter;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.AllTracksFragment;
import com.mitara.music.fragments.LocalSongMoreFragmentPopupWindow;
import com.mitara.music.ui.widgets.CustomCheckBox;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.EditableLayout;
import com.mitara.music.ui.widgets.ModeChanger;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.AsyncLoadResDrawable;
import com.mitara.music.utils.ISlideView;
import com.mitara.music.utils.PlaystateSwitcher;
import com.mitara.widget.smartList.HeadersAdapter;
import com.mitara.widget.smartList.HeadersListView;

public class AllTracksAdapter extends LegacyCursorAdapter implements HeadersAdapter, AssistAdapter, PlaystateSwitcher.AttrProvider {
    private final AllTracksFragment fragment;
    /**
     * Used to ignore more-button clicks while a row is sliding, to map a view back to its position
     * for header offsets, and as the list handed to the more dialog or popup.
     */
    private DragSortListView listView;
    private IConverter<Track> converter;
    /**
     * Row layouts keyed by track id, filled as rows are bound. setChecked can only act on tracks
     * whose row is currently bound.
     */
    private LongSparseArray<EditableLayout> editableLayouts = new LongSparseArray<EditableLayout>();
    /**
     * Taken once from the fragment and may be null; in that case only fragment.hasFirstState()
     * puts rows into edit state.
     */
    private ModeChanger modeChanger;
    /**
     * Checkbox padding in pixels from R.dimen.checkbox_padding, truncated to int in the
     * constructor and exposed through getItemPadding.
     */
    private int padding;
    private final MimeIconMap mimeMapper;
    private DragSortListView.SlideActionListener slideListener;
    private AllTracksFragment.OnCheckItemChangedListener checkChangedListener;
    /**
     * Track id and playing flag last given to setPlaystate; getView compares each row's track id
     * against this value.
     */
    private long playingTrackId;
    private boolean playing;
    /**
     * When true, every row bound afterwards hides its more button.
     */
    private boolean headerFlag;
    private TrackMoreMenu trackMoreMenu;
    private LocalSongMoreFragmentPopupWindow popupWindow;

    public AllTracksAdapter(Context c, int layout, Cursor cursor, String[] from, int[] to, int flags,
                            AllTracksFragment fragment, IConverter<Track> converter, HeadersListView listView){
            super(c, layout, cursor, from, to, flags);
        this.fragment = fragment;
        this.converter = converter;
        this.listView = listView;
        modeChanger = this.fragment.getEditModeChanger();
        padding = (int) c.getResources().getDimension(R.dimen.checkbox_padding);

        mimeMapper = new MimeIconMap();
    }

    /**
     * Rows in the same time group share a header. A position whose track cannot be built falls
     * into group 0, which getHeaderTitle shows as the more-than-three-months title.
     */
    @Override
    public long getHeaderId(int index) {
        Track track = getTrack(index);
        if (track != null) {
            return getAddedTimeGroup(track.getAddedTime());
        }
        return 0;
    }

    @Override
    public View getHeaderView(int index, View convertView, ViewGroup parent) {
        // Header views are inflated once and then reused, so the foreground drawable is loaded
        // only on inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_items_time_header, null);
            AsyncLoadResDrawable.loadForeground(convertView, R.drawable.list_header_foreground);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.time_group_title);
        Track track = getTrack(index);
        textView.setText(getHeaderTitle(track));
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        Track track = getTrack(position);
        return track;
    }

    /**
     * Checked state lives in the fragment, keyed by track; a row whose track cannot be built reads
     * as unchecked.
     */
    @Override
    public boolean isItemChecked(int position) {
        Track track = getTrack(position);
        if(track == null) {
            return false;
        }
        return fragment.isTrackChecked(track);
    }

    /**
     * True when MusicUtils.isExcluded reports the track's path; getView gives such titles extra
     * padding.
     */
    @Override
    public boolean isSongFromCloudMusic(Track track) {
        if (track == null) {
            return false;
        }
        return MusicUtils.isExcluded(track.getPath());
    }

    /**
     * Asks MusicUtils whether this track's id is in the playlist identified by id; a null track is
     * never in one.
     */
    @Override
    public boolean isSongInPlayList(long id, Track track) {
        if (track == null) {
            return false;
        }
        return MusicUtils.isInPlaylist(track.getTrackId(), id);
    }

    /**
     * Tag key under which getView stores the track id on the title view; getPlaystateViewId
     * returns the same view id.
     */
    @Override
    public int getTrackIdkey() {
        return R.id.track_title;
    }

    /**
     * Converts the cursor row at offset into a Track through the converter; callers treat a null
     * result as a row to skip.
     */
    public final Track getTrack(int offset) {
        return converter.getEntity(mCursor, offset);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Start time for the bind-duration log written just before returning.
        long start = System.currentTimeMillis();
        // The superclass inflates or reuses the row, and the track's fields are then bound on top
        // of it.
        View itemView = super.getView(position, convertView, parent);
        Track track = getTrack(position);
        // A row whose track cannot be built is returned as the superclass produced it, without any
        // of the bindings below.
        if (track == null) {
            return itemView;
        }
        long id = track.getTrackId();
        TrackViewHolder viewHolder;
        // When the superclass returns a view, a fresh holder is built and tagged on it, which also
        // attaches the more-button listener; convertView's tagged holder is used only if no view
        // came back.
        if (itemView != null) {
            viewHolder = new TrackViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (TrackViewHolder) convertView.getTag();
        }

        // Check and edit state are set on every bind because recycled rows may still show another
        // track's state.
        if (fragment.isTrackChecked(track)) {
            viewHolder.layout.setChecked(true);
        } else {
            viewHolder.layout.setChecked(false);
        }

        // Rows show edit state while the mode changer is editing or while the fragment has its
        // first state; the second case is also set again below.
        if ((modeChanger != null && modeChanger.isEditing())|| fragment.hasFirstState()) {
            viewHolder.layout.setEditState(true);
        } else {
            viewHolder.layout.setEditState(false);
        }

        // A recycled layout may still be stored under the track it showed before. Dropping that
        // entry keeps setChecked from ticking a row that now shows another track: a layout bound
        // to track 7 and now to track 9 ends up only under key 9.
        int staleIndex = editableLayouts.indexOfValue(viewHolder.layout);
        if (staleIndex >= 0) {
            editableLayouts.removeAt(staleIndex);
        }
        editableLayouts.put(id, viewHolder.layout);
        if (isSongFromCloudMusic(track)) {
            viewHolder.titleView.setExtraPaddingEnabled(true);
        } else {
            viewHolder.titleView.setExtraPaddingEnabled(false);
        }
        // Once headerFlag is set the more button is hidden here, and nothing in this method makes
        // it visible again.
        if (headerFlag) {
            viewHolder.moreButton.setVisibility(View.GONE);
        }
        // In the fragment's first state, tracks already in the playlist whose id is getStateId
        // show checked and locked; the others show whether the fragment holds them for that
        // playlist.
        if (fragment.hasFirstState()) {
            viewHolder.layout.setEditState(true);
            long mImportType = fragment.getStateId();

            if (isSongInPlayList(mImportType, track)) {
                viewHolder.checkBox.setCheckedAndEnabled(true, false);

            } else {
                viewHolder.checkBox.setChecked(fragment.isTrackInPlaylist(track));
            }
        }
        // Lets the play-state logic find this row's track id under getTrackIdkey.
        viewHolder.titleView.setTag(getTrackIdkey(), track.getTrackId());

        // Only the row of the playing track shows the checked play state; every other row hides
        // its play image.
        if (playingTrackId == track.getTrackId()) {
            viewHolder.titleView.setChecked(playing);
        } else {
            viewHolder.titleView.setShowingPlayImage(false);
        }
        viewHolder.titleView.setText(track.getTrackName());
        viewHolder.artistView.setText(
                MusicUtils2.getDisplayArtist(track.getArtistName()) + " - "
                        + track.getAlbumName());

        // A result of -1 from MimeIconMap means no icon for that MIME type, so the icon view is
        // hidden.
        int mimeIcon = mimeMapper.getMimeIcon(track.getMimeType());
        if (mimeIcon == -1) {
            viewHolder.mimeIcon.setVisibility(View.GONE);
        } else {
            viewHolder.mimeIcon.setBackgroundResource(mimeIcon);
            viewHolder.mimeIcon.setVisibility(View.VISIBLE);
        }

        // The click listener reads this position back to rebuild the track when the more button is
        // pressed.
        viewHolder.moreButton.setTag(Integer.valueOf(position));
        // Tracks that MusicUtils2.isTrackValid rejects get the disabled alpha on their title and
        // artist text.
        viewHolder.setTextEnabled(MusicUtils2.isTrackValid(track));

        Log.d("TimegetView", "used:" + (System.currentTimeMillis() - start));
        return itemView;
    }

    /**
     * Shared by every row's more button. Clicks during a slide are ignored; otherwise the position
     * tag picks the track, and both go into a Bundle under the song and position keys. When the
     * activity passes both MusicUtils2 display checks, a dialog anchored to the button is shown;
     * otherwise a popup titled with the track name is shown.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listView.isSliding()) {
                return;
            }
            int position = (Integer)v.getTag();
            Track track = getTrack(position);
            Bundle bundle = new Bundle();
            bundle.putParcelable("song", track);
            bundle.putInt("position", position);
            if (MusicUtils2.isExtDisplayActivity(activity) && !MusicUtils2.isNotTabletMain(activity)) {
                MusicUtils2.showMoreDialog(trackMoreMenu, activity, fragment, bundle, v, listView, true);
            } else {
                MusicUtils2.showMorePopup(popupWindow, fragment, bundle, listView, track.getTrackName(), true);
            }
        }
    };

    // Height of the item's header when the header stays while the item is removed, else 0.
    @Override
    public int getHeaderOffset(View view) {
        ISlideView viewItem = (ISlideView) view;
        int position = listView.getPositionForView(view);
        View headView = viewItem.getHeaderView();
        // All five conditions must hold: a slide listener is set, it removes from the same item
        // view, it does not remove the title at this position, the item has a header, and that
        // header view is not null.
        if (slideListener != null && slideListener.removeFromSameItemView() && !slideListener.removeWithTitle(position)
                && viewItem.hasHeader() && headView != null) {
            return headView.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * Looks up the row's child views once per holder, attaches the shared click listener to the
     * more button and loads the item foreground onto the editable layout.
     */
    public class TrackViewHolder {
        StretchTextView titleView;
        TextView artistView;
        CustomCheckBox checkBox;
        EditableLayout layout;
        ImageView mimeIcon;
        ImageView moreButton;

        TrackViewHolder(View v) {
            titleView = (StretchTextView) v.findViewById(R.id.track_title);
            artistView = (TextView) v.findViewById(R.id.artist_album);
            checkBox = (CustomCheckBox) v.findViewById(R.id.track_checkbox);
            layout = (EditableLayout) v.findViewById(R.id.editable_layout);
            mimeIcon = (ImageView) v.findViewById(R.id.mime_icon);
            moreButton =(ImageView) v.findViewById(R.id.more_button);
            moreButton.setOnClickListener(clickListener);

            AsyncLoadResDrawable.loadForeground(layout, R.drawable.mm_list_item_foreground);
        }

        protected void setTextEnabled(boolean enable) {
            ViewUtils.applyEnabledAlpha(titleView, enable);
            ViewUtils.applyEnabledAlpha(artistView, enable);
        }
    }

    @Override
    public int getPlaystateViewId() {
        return R.id.track_title;
    }


    /**
     * Gives the same time group as getHeaderId but takes a Track directly; a null track gives 0.
     */
    public int getTrackHeaderId(Track track){
        if (track == null) {
            return 0;
        }
        return getAddedTimeGroup(track.getAddedTime());
    }

    public final int getAddedTimeGroup(long addedTime) {
        return DateUtils.getTimeGroup(addedTime);
    }

    /**
     * Maps time groups 1, 2 and 3 to the one-week, one-month and three-months titles. Any other
     * value gives the more-than-three-months title, including 0 for a null track.
     */
    public String getHeaderTitle(Track track) {
        int timeAgo = getTrackHeaderId(track);
        switch (timeAgo) {
            case 1:
                return mContext.getString(R.string.time_group_one_week);
            case 2:
                return mContext.getString(R.string.time_group_one_month);
            case 3:
                return mContext.getString(R.string.time_group_three_months);
            default:
                return mContext.getString(R.string.absolutetime_more_than_three_months);

        }
    }

    /**
     * Unlike isItemChecked, a null track is passed to the fragment as it is.
     */
    public boolean isChecked(int position) {
        Track track = getTrack(position);
        return fragment.isTrackChecked(track);
    }

    /**
     * Flips the fragment's state for the row through setChecked. The listener is notified here
     * even if setChecked changed nothing; when setChecked did apply the change it has already
     * notified the listener once, so onChanged runs twice.
     */
    public void toggleChecked(int position) {
        Track track = getTrack(position);
        setChecked(position, !fragment.isTrackChecked(track));
        if(checkChangedListener != null) {
            checkChangedListener.onChanged();
        }
    }

    /**
     * Read by getHeaderOffset; without a listener the offset is always 0.
     */
    public void setSlideActionListener(DragSortListView.SlideActionListener listener) {
        this.slideListener = listener;
    }

    public void setHeaderFlag(boolean headerFlag) {
        this.headerFlag = headerFlag;
    }

    public int getItemPadding() {
        return padding;
    }

    /**
     * The row itself is the view that slides.
     */
    public View getSlideView(View v){
        return v;
    }

    /**
     * This is a no-op for a null track, for a track with a record (hasTrackRecord), or for one
     * whose row is not currently bound. Otherwise the fragment state and the row change together.
     */
    public void setChecked(int position, boolean checked) {
        Track track = getTrack(position);
        if(track == null) {
            return;
        }
        // Tracks for which MusicUtils.hasTrackRecord is true, looked up by the track id as a
        // string, cannot be checked or unchecked here.
        if (MusicUtils.hasTrackRecord(SmartisanApplication.getApplication(), String.valueOf(track.getTrackId()))) {
            return;
        }
        EditableLayout editableLayout = editableLayouts.get(track.getTrackId());
        if(editableLayout == null) {
            return;
        }
        if (!checked) {
            fragment.uncheckTrack(track);
            editableLayout.setChecked(false);
        } else {
            fragment.checkTrack(track);
            editableLayout.setChecked(true);
        }
        if(checkChangedListener != null) {
            checkChangedListener.onChanged();
        }
    }

    /**
     * Notifies the new listener at once so it can read the current checked state.
     */
    public void setOnCheckItemChangedListener(AllTracksFragment.OnCheckItemChangedListener check) {
        this.checkChangedListener = check;
        if(checkChangedListener != null) {
            checkChangedListener.onChanged();
        }
    }

    @Override
    public void setPlaystate(long trackId, boolean isPlaying) {
        this.playingTrackId = trackId;
        this.playing = isPlaying;
    }

}
