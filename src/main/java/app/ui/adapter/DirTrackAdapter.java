/*
 * Binds cursor-backed tracks to the rows of a directory track list, showing play state, a playlist
 * checkbox, a file-type icon and a more-options button. getView recycles rows through an
 * ItemHolder stored as the view tag and turns the cursor row into a Track via getEntity. It then
 * fills the holder from the track, the adapter's play state and the shared ActivityState.
 * setPlaystate only stores the playing id and flag, so rows show it the next time they are bound.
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
import com.mitara.music.fragments.DirTrackFragment;
import com.mitara.music.fragments.LocalSongMoreFragmentPopupWindow;
import com.mitara.music.ui.widgets.CustomCheckBox;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.PlaystateSwitcher;

public class DirTrackAdapter extends ConverterListAdapter<Track> implements AssistAdapter, PlaystateSwitcher.AttrProvider {
    /**
     * Used to inflate rows and, through getContext, for ItemHolder's dimension lookups.
     */
    public final Context context;
    /**
     * Together with playing, this holds the last values passed to setPlaystate; getView compares
     * it with each track id.
     */
    public long playingTrackId;
    public boolean playing;
    /**
     * A View visibility constant. When a holder is made, VISIBLE removes the row's right padding
     * and shows the more button.
     */
    public int editVisibility;
    public boolean editMode;
    public final DirTrackFragment fragment;
    public MimeIconMap mimeIconResolver;
    public TrackMoreMenu trackMoreMenu;
    public final ActivityState activityState;
    public LocalSongMoreFragmentPopupWindow popupMenu;
    public DragSortListView dragListView;

    public DirTrackAdapter(
        Context context, 
        int layout, 
        Cursor c, 
        String[] from, 
        int[] to, 
        int flags, 
        ActivityState state, 
        DirTrackFragment fragment, 
        IConverter<Track> converter, 
        DragSortListView dragListView
    ) {
        super(context, layout, c, from, to, flags, converter);
        this.context = context;
        this.activityState = state;
        this.fragment = fragment;
        this.mimeIconResolver = new MimeIconMap();
        this.dragListView = dragListView;
    }

    /**
     * These static accessors let the click listener and ItemHolder reach adapter fields.
     */
    public static Context getContext(DirTrackAdapter adapter) {
        return adapter.context;
    }

    public static TrackMoreMenu getTrackMoreMenu(DirTrackAdapter adapter) {
        return adapter.trackMoreMenu;
    }

    public static DirTrackFragment getFragment(DirTrackAdapter adapter) {
        return adapter.fragment;
    }

    public static DragSortListView getDragListView(DirTrackAdapter adapter) {
        return adapter.dragListView;
    }

    public static LocalSongMoreFragmentPopupWindow getPopupMenu(DirTrackAdapter adapter) {
        return adapter.popupMenu;
    }

    public void setEditVisibility(int visibility) {
        editVisibility = visibility;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder vh;
        // A new row gets a holder built with the current editMode and editVisibility. A recycled
        // row keeps its holder, along with the padding and more-button visibility it was created
        // with.
        if (convertView == null) {
            convertView = newView(context, null, parent);
            vh = new ItemHolder(convertView, editMode, editVisibility);
            convertView.setTag(vh);
        } else {
            vh = (ItemHolder) convertView.getTag();
        }

        final Track track = getEntity(position);
        // When there is no track at this position, the row is returned without binding anything.
        if (track == null) {
            return convertView;
        }
        
        // Tracks whose path MusicUtils.isExcluded flags get extra title padding. The else branch
        // resets it because a recycled row may still have it set.
        if (isSongFromCloudMusic(track)) {
            vh.titleView.setExtraPaddingEnabled(true);
        } else {
            vh.titleView.setExtraPaddingEnabled(false);
        }

        // Tags the title with the track id under the same key that getTrackIdkey and
        // getPlaystateViewId return, so play state can be matched to a row by id.
        vh.titleView.setTag(R.id.dir_track_title, track.getTrackId());
        // Only the playing track's title shows play state, checked when playing is true. Other
        // rows hide the play image, which also clears it on recycled rows.
        if (playingTrackId == track.getTrackId()) {
            vh.titleView.setChecked(playing);
        } else {
            vh.titleView.setShowingPlayImage(false);
        }

        // The checkbox appears only while ActivityState reports playing. A track found in the
        // playlist identified by ActivityState.getPosition shows checked and cannot be toggled;
        // otherwise its check follows the fragment's isInPlaylist.
        if (activityState.isPlaying()) {
            vh.checkBox.setVisibility(View.VISIBLE);
            if (isSongInPlayList(activityState.getPosition(), track)) {
                vh.checkBox.setCheckedAndEnabled(true, false);
            } else {
                vh.checkBox.setChecked(fragment.isInPlaylist(track));
            }
        } else {
            vh.checkBox.setVisibility(View.GONE);
        }

        vh.titleView.setText(track.getTrackName());
        // The second line reads artist - album, with the artist name passed through
        // getDisplayArtist first.
        vh.artistView.setText(MusicUtils2.getDisplayArtist(track.getArtistName()) + " - " + track.getAlbumName());

        int iconRes = this.mimeIconResolver.getMimeIcon(track.getMimeType());
        // A value of -1 means the map has no icon for this mime type, so the icon is hidden.
        if (iconRes == -1) {
            ItemHolder.getMimeIcon(vh).setVisibility(View.GONE);
        } else {
            ItemHolder.getMimeIcon(vh).setBackgroundResource(iconRes);
            ItemHolder.getMimeIcon(vh).setVisibility(View.VISIBLE);
        }
        final ItemHolder itemHolder = vh;
        // A fresh listener is attached on every bind, so a click always carries this bind's track
        // and position rather than those of an earlier row that used the same view.
        ItemHolder.getMoreButton(vh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putParcelable("song", track);
                args.putInt("position", position);
                // Activities that are extended-display tablet main screens get the dialog anchored
                // to the more button. Every other case gets the popup window.
                if (MusicUtils2.isExtDisplayActivity(DirTrackAdapter.this.activity) && !MusicUtils2.isNotTabletMain(DirTrackAdapter.this.activity)) {
                    MusicUtils2.showMoreDialog(
                        DirTrackAdapter.getTrackMoreMenu(DirTrackAdapter.this), 
                        DirTrackAdapter.this.activity, 
                        DirTrackAdapter.getFragment(DirTrackAdapter.this), 
                        args, 
                        ItemHolder.getMoreButton(itemHolder), 
                        DirTrackAdapter.getDragListView(DirTrackAdapter.this), 
                        true
                    );
                } else {
                    MusicUtils2.showMorePopup(
                        DirTrackAdapter.getPopupMenu(DirTrackAdapter.this), 
                        DirTrackAdapter.getFragment(DirTrackAdapter.this), 
                        args, 
                        DirTrackAdapter.this.dragListView, 
                        track.getTrackName(), 
                        true
                    );
                }
            }
        });
        // Rows whose track fails isTrackValid draw their title and artist with the disabled alpha.
        vh.setHighlighted(MusicUtils2.isTrackValid(track));
        return convertView;
    }

    @Override
    public boolean isSongFromCloudMusic(Track track) {
        return track != null && MusicUtils.isExcluded(track.getPath());
    }

    @Override
    public boolean isSongInPlayList(long id, Track track) {
        return track != null && MusicUtils.isInPlaylist(track.getTrackId(), id);
    }

    @Override
    public int getTrackIdkey() {
        return R.id.dir_track_title;
    }

    @Override
    public void setPlaystate(long id, boolean playing) {
        // Only stores the state; nothing is redrawn here.
        this.playingTrackId = id;
        this.playing = playing;
    }

    @Override
    public int getPlaystateViewId() {
        return R.id.dir_track_title;
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        return super.swapCursor(c);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    // Column 10 holds a 1-based letter index; 1 maps to 'A'.
    @Override
    public char getSectionChar(int position, Cursor cursor) {
        // This moves the shared cursor as a side effect, so its position changes after the call.
        // Example: a value of 26 in column 10 gives 26 + 65 - 1 = 90, which is 'Z'.
        cursor.moveToPosition(position);
        return (char)((cursor.getInt(10) + 65) - 1);
    }

    @Override
    public Track getItem(int position) {
        return getEntity(position);
    }

    /**
     * Declared inner rather than static so updatePadding can reach the adapter's context for
     * dimension lookups.
     */
    public class ItemHolder {
        public StretchTextView titleView;
        public TextView artistView;
        public CustomCheckBox checkBox;
        public ImageView mimeIcon;
        public ImageView moreButton;
        public RelativeLayout contentLayout;

        public ItemHolder(View root, boolean editMode, int editVisibility) {
            titleView = (StretchTextView) root.findViewById(R.id.dir_track_title);
            artistView = (TextView) root.findViewById(R.id.dir_track_artist);
            checkBox = (CustomCheckBox) root.findViewById(R.id.checkbox);
            mimeIcon = (ImageView) root.findViewById(R.id.mime_icon);
            moreButton = (ImageView) root.findViewById(R.id.dir_track_more);
            contentLayout = (RelativeLayout) root.findViewById(R.id.menu_content);
            updatePadding(editMode, editVisibility);
            moreButton.setVisibility(editVisibility);
        }

        public static ImageView getMimeIcon(ItemHolder vh) {
            return vh.mimeIcon;
        }

        public static ImageView getMoreButton(ItemHolder itemHolder) {
            return itemHolder.moreButton;
        }

        /**
         * Edit mode takes priority: it applies the drag list padding and returns before visibility
         * is checked. Otherwise, with editVisibility GONE for example, the row gets the context
         * menu padding on the right.
         */
        public final void updatePadding(boolean editMode, int editVisibility) {
            boolean show = false;
            if (editVisibility == View.VISIBLE) {
                show = true;
            }
            int paddingRight = (int) DirTrackAdapter.getContext(DirTrackAdapter.this).getResources().getDimension(R.dimen.context_menu_padding_right);
            if (editMode) {
                int paddingRightEditMode = (int) DirTrackAdapter.getContext(DirTrackAdapter.this).getResources().getDimension(R.dimen.drag_list_padding_right);
                contentLayout.setPadding(0, 0, paddingRightEditMode, 0);
                return;
            }
            // A visible more button needs no extra right padding.
            if (show) {
                contentLayout.setPadding(0, 0, 0, 0);
            } else {
                contentLayout.setPadding(0, 0, paddingRight, 0);
            }
        }

        /**
         * Applies the enabled or disabled alpha to the title and artist together.
         */
        public void setHighlighted(boolean highlighted) {
            ViewUtils.applyEnabledAlpha(titleView, highlighted);
            ViewUtils.applyEnabledAlpha(artistView, highlighted);
        }
    }
}
