/*
 * Binds cursor-backed track rows and keeps each row's check, edit, playing and format-icon state
 * in step with the owning fragment, which holds the checked set. getView lets the superclass build
 * the row and attaches a TrackHolder. It also registers the row's EditableLayout in layouts under
 * the track id, so setTrackChecked and toggleChecked can update a visible row directly and then
 * notify checkListener. Play state is pushed in through setPlaystate and shows only on the next
 * bind. The more button opens an anchored dialog or a popup for the track, and getHeaderOffset and
 * getSectionLetter answer the list's header and slide queries.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.data2.MimeIconMap;
import app.library.query.ConverterListAdapter;
import app.music.tablet.popup.TrackMoreMenu;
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
import com.mitara.music.utils.ISlideView;
import com.mitara.music.utils.PlaystateSwitcher;
import com.mitara.widget.smartList.HeadersListView;

public class TrackListAdapter extends ConverterListAdapter<Track> implements AssistAdapter, PlaystateSwitcher.AttrProvider {

	/**
	 * Assigned each time a TrackHolder is built, or through setMimeHelper, and read by getView for
	 * the format icon after the holder is made.
	 */
	public MimeIconMap mimeHelper;
	/**
	 * Every bind moves the row's entry to its track id. setTrackChecked can update only tracks
	 * that have an entry here, which means tracks whose row still shows them.
	 */
	public LongSparseArray<EditableLayout> layouts = new LongSparseArray<>();
	public final AllTracksFragment fragment;
	public ModeChanger modeChanger;
	public AllTracksFragment.OnCheckItemChangedListener checkListener;
	public DragSortListView.SlideActionListener slideListener;
	public Context context;
	public DragSortListView listView;
	public TrackMoreMenu trackMoreMenu;
	public LocalSongMoreFragmentPopupWindow popupWindow;
	/**
	 * Pixel padding for section headers, read once from the snap-padding dimension and returned by
	 * getHeaderPadding.
	 */
	public int headerPadding;
	/**
	 * Both flags are read when a holder is built, so a change affects padding only for rows bound
	 * afterwards.
	 */
	public boolean checkable;
	public boolean hideMoreButton;
	/**
	 * Id of the track reported as playing and whether it is playing; only setPlaystate sets them,
	 * and playingId is 0 until then.
	 */
	public long playingId;
	public boolean playing;

	public TrackListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, AllTracksFragment fragment, IConverter<Track> converter, HeadersListView listView) {
		super(context, layout, c, from, to, flags, converter);
		this.fragment = fragment;
		this.context = context;
		this.listView = listView;
		modeChanger = this.fragment.getEditModeChanger();
		Resources resources = context.getResources();
		headerPadding = (int) resources.getDimension(R.dimen.song_snap_padding);
	}

	@Override
	public Object getItem(int i) {
		return getEntity(i);
	}

	@Override
	public boolean isSongFromCloudMusic(Track song) {
		if (song != null) {
			return MusicUtils.isExcluded(song.getPath());
		}
		return false;
	}

	@Override
	public boolean isSongInPlayList(long id, Track song) {
		if (song != null) {
			long trackId = song.getTrackId();
			return MusicUtils.isInPlaylist(trackId, id);
		}
		return false;
	}

	/**
	 * Calls the listener once right away so it sees the current check state without waiting for a
	 * change; passing null just clears it.
	 */
	public void setOnCheckItemChangedListener(AllTracksFragment.OnCheckItemChangedListener listener) {
		this.checkListener = listener;
		if (checkListener != null) {
			checkListener.onChanged();
		}
	}

	public boolean isTrackChecked(int position) {
		Track track = getEntity(position);
		return fragment.isTrackChecked(track);
	}

	/**
	 * Flips the fragment's check state for the track at that position, then notifies checkListener
	 * whether or not setTrackChecked changed anything.
	 */
	public void toggleChecked(int flatPosition) {
		Track track = getEntity(flatPosition);
		setTrackChecked(flatPosition, !fragment.isTrackChecked(track));
		if (checkListener != null) {
			checkListener.onChanged();
		}
	}

	/**
	 * Changes nothing for a missing track, a track with a stored record, or a track whose row is
	 * not registered in layouts, so a check on a track with no bound row is dropped; otherwise the
	 * fragment and the row are updated together and checkListener is notified.
	 */
	public void setTrackChecked(int flatPosition, boolean checked) {
		Track track = getEntity(flatPosition);
		if (track == null) {
			return;
		}
		if (MusicUtils.hasTrackRecord(SmartisanApplication.getApplication(), String.valueOf(track.getTrackId()))) {
			return;
		}

		EditableLayout layout = layouts.get(track.getTrackId());
		if (layout == null) {
			return;
		}
		if (!checked) {
			fragment.uncheckTrack(track);
			layout.setChecked(false);
		} else {
			fragment.checkTrack(track);
			layout.setChecked(true);
		}

		if (checkListener != null) {
			checkListener.onChanged();
		}
	}

	// Column 10 holds the 1-based letter index of the row's section
	@Override
	public char getSectionLetter(int flatPosition, Cursor cursor) {
		cursor.moveToPosition(flatPosition);
		// Moves the given cursor to this row first, so the caller's cursor stays there afterwards;
		// a stored value of 1 gives 'A' and 3 gives 'C'.
		return (char)(cursor.getInt(10) + 'A' - 1);
	}

	@Override
	public boolean isItemChecked(int position) {
		Track track = getEntity(position);
		if (track == null) {
			return false;
		}
		return fragment.isTrackChecked(track);
	}

	@Override
	public int getHeaderOffset(View view) {
		// The view must implement ISlideView; the cast fails for any other row.
		ISlideView slideView = (ISlideView) view;
		final int flatPosition = listView.getPositionForView(view);
		View header = slideView.getHeaderView();
		// The header height is returned only when a slide listener is set, it removes from the
		// same item view, it does not remove with the title at this position, and the row has a
		// non-null header; every other case gives 0.
		if (slideListener == null 
				|| !slideListener.removeFromSameItemView() 
				|| slideListener.removeWithTitle(flatPosition) 
				|| !slideView.hasHeader() 
				|| header == null) {
			return 0;
		} else {
			return header.getHeight();
		}
	}

	@Override
	public View getHeaderView(View view) {
		return view;
	}

	@Override
	public int getHeaderPadding() {
		return headerPadding;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final Track track = getEntity(position);
		// Rows with no entity are returned as the superclass built them, with no holder, no
		// registration and no click listener.
		if (track == null) {
			return view;
		}
		final TrackHolder holder;
		final long _id = track.getTrackId();
		// A new holder is built whenever the superclass returns a view, which also reapplies the
		// padding from checkable and hideMoreButton; the convertView tag is used only when that
		// view is null.
		if (view != null) {
			holder = new TrackHolder(view, checkable, hideMoreButton);
			view.setTag(holder);
		} else {
			holder = (TrackHolder) convertView.getTag();
		}

		if (fragment.isTrackChecked(track)) {
			holder.layout.setChecked(true);
		} else {
			holder.layout.setChecked(false);
		}

		// && binds tighter than ||, so a row enters edit state while the mode changer is editing,
		// or whenever the fragment has a first state, even with no mode changer.
		if (modeChanger != null && modeChanger.isEditing() || fragment.hasFirstState()) {
			holder.layout.setEditState(true);
		} else {
			holder.layout.setEditState(false);
		}

		// The button is only hidden here; nothing in this method makes it visible again.
		if (hideMoreButton) {
			holder.moreButton.setVisibility(View.GONE);
		}

		// Registers this row for setTrackChecked under the track id, dropping the entry of the
		// track it showed before.
		int oldIndex = layouts.indexOfValue(holder.layout);
		if (oldIndex >= 0) {
			layouts.removeAt(oldIndex);
		}
		// One entry per track id: a put for an id already present replaces its layout.
		layouts.put(_id, holder.layout);

		if (isSongFromCloudMusic(track)) {
			holder.titleView.setExtraPaddingEnabled(true);
		} else {
			holder.titleView.setExtraPaddingEnabled(false);
		}

		// In first-state mode, a track already in the playlist with the fragment's state id is
		// shown checked and disabled; any other track's box mirrors whether the fragment counts it
		// as in that playlist.
		if (fragment.hasFirstState()) {
			holder.layout.setEditState(true);
			long playlistID = fragment.getStateId();
			if (isSongInPlayList(playlistID, track)) {
				holder.checkBox.setCheckedAndEnabled(true, false);
			} else {
				holder.checkBox.setChecked(fragment.isTrackInPlaylist(track));
			}
		}
		// Tags the title with the track id under the play-state view id, so play-state code can
		// find a track's row; only the row whose id equals playingId shows the playing flag, and
		// every other row hides the play image.
		holder.titleView.setTag(getPlaystateViewId(), Long.valueOf(_id));
		if (playingId == _id) {
			holder.titleView.setChecked(playing);
		} else {
			holder.titleView.setShowingPlayImage(false);
		}
		holder.titleView.setText(track.getTrackName());
		holder.subtitleView.setText(MusicUtils2.getDisplayArtist(track.getArtistName()) + " - " + track.getAlbumName());

		// An icon value of -1 means no icon for that type, so the format mark is hidden; otherwise
		// its background is set and it is shown.
		int mimeIcon = mimeHelper.getMimeIcon(track.getMimeType());
		if (mimeIcon == -1) {
			holder.formatIcon.setVisibility(View.GONE);
		} else {
			holder.formatIcon.setBackgroundResource(mimeIcon);
			holder.formatIcon.setVisibility(View.VISIBLE);
		}

		// A new listener is set on each bind and captures this bind's track and position, so a
		// recycled row opens the menu for the track it shows now.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made while the list is sliding are ignored.
				if (getListView(TrackListAdapter.this).isSliding()) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putParcelable("song", track);
				bundle.putInt("position", position);
				// An anchored dialog is used on a valid external display without the phone layout;
				// otherwise the popup is shown with the track name.
				if (MusicUtils2.isValidExtDisplay(activity) && ! MusicUtils2.isPhoneLayout(activity)) {
					MusicUtils2.showMoreDialog(getTrackMoreMenu(TrackListAdapter.this), activity, getFragment(TrackListAdapter.this), bundle, holder.moreButton, getListView(TrackListAdapter.this), true);
				} else {
					MusicUtils2.showMorePopup(getPopupWindow(TrackListAdapter.this), getFragment(TrackListAdapter.this), bundle, getListView(TrackListAdapter.this), track.getTrackName(), true);
				}
			}
		});
		
		// Title and subtitle get the enabled or disabled alpha according to whether the helper
		// reports the track as valid.
		holder.setHighlighted(MusicUtils2.isTrackValid(track));
		return view;
	}

	public class TrackHolder {
		public StretchTextView titleView;
		public TextView subtitleView;
		public CustomCheckBox checkBox;
		public EditableLayout layout;
		public ImageView formatIcon;
		public ImageView moreButton;

		public TrackHolder(View view, boolean checkable, boolean hideMoreButton) {
			titleView = (StretchTextView) view.findViewById(R.id.name);
			subtitleView = (TextView) view.findViewById(R.id.singer);
			checkBox = (CustomCheckBox) view.findViewById(R.id.checkbox);
			layout = (EditableLayout) view.findViewById(R.id.edit_layout);
			formatIcon = (ImageView) view.findViewById(R.id.format_mark);
			moreButton = (ImageView) view.findViewById(R.id.more);

			mimeHelper = new MimeIconMap();

			updatePadding(checkable, hideMoreButton);
		}

		/**
		 * Sets the edit layout's right padding: checkable rows use the edit-panel padding,
		 * non-checkable rows with a hidden more button use none, and all others use the
		 * setting-item padding.
		 */
		public final void updatePadding(boolean checkable, boolean hideMoreButton) {
			int padding = (int) (context.getResources().getDimension(R.dimen.setting_item_padding_right));
			if (checkable) {
				padding = (int) (context.getResources().getDimension(R.dimen.local_edit_panel_padding));
				layout.setPadding(0, 0, padding, 0);
			} else {
				if (hideMoreButton) {
					layout.setPadding(0, 0, 0, 0);
				} else {
					layout.setPadding(0, 0, padding, 0);
				}
			}
		}

		public void setHighlighted(boolean valid) {
			ViewUtils.applyEnabledAlpha(titleView, valid);
			ViewUtils.applyEnabledAlpha(subtitleView, valid);
		}
	}

	public static Context getContext(TrackListAdapter adapter) {
		return adapter.context;
	}

	public static MimeIconMap setMimeHelper(TrackListAdapter adapter, MimeIconMap mimeIconMap) {
		adapter.mimeHelper = mimeIconMap;
		return mimeIconMap;
	}

	@Override
	public int getTrackIdkey() {
		// Returns the same view id as getPlaystateViewId, so the single track-id tag set in
		// getView serves both.
		return R.id.name;
	}

	public void setListView(HeadersListView listView) {
		this.listView = listView;
	}

	public void setSlideActionListener(DragSortListView.SlideActionListener slideListener) {
		this.slideListener = slideListener;
	}

	@Override
	public void setPlaystate(long audioid, boolean playing) {
		// Only stores the state; visible rows show it once they are bound again.
		playingId = audioid;
		this.playing = playing;
	}

	@Override
	public int getPlaystateViewId() {
		return R.id.name;
	}

	public static DragSortListView getListView(TrackListAdapter adapter) {
		return adapter.listView;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public void setHideMoreButton(boolean hideMoreButton) {
		this.hideMoreButton = hideMoreButton;
	}

	public static TrackMoreMenu getTrackMoreMenu(TrackListAdapter adapter) {
		return adapter.trackMoreMenu;
	}

	public static AllTracksFragment getFragment(TrackListAdapter adapter) {
		return adapter.fragment;
	}

	public static LocalSongMoreFragmentPopupWindow getPopupWindow(TrackListAdapter adapter) {
		return adapter.popupWindow;
	}


}
