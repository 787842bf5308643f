/*
 * Shows tracks grouped into scored sections, each one a header with a star count followed by its
 * tracks, while the owning fragment holds the check state. The sections live in one list that
 * setSections refills in place, and both header and child rows are built from it. Each child row's
 * EditableLayout is registered in layouts under its track id, so setTrackChecked can update a
 * visible row and notify checkListener. Child rows also show a rating bar set from the track's
 * score, the play state stored by setPlaystate, and a format icon. The more button maps a section
 * and child index to a flat list position before it opens a dialog or popup.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.data2.MimeIconMap;
import app.music.adapter.BaseResultAdapter;
import app.music.tablet.popup.TrackMoreMenu;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.ViewUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.adapters.AssistAdapter;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.AllTracksFragment;
import com.mitara.music.fragments.LocalSongMoreFragmentPopupWindow;
import com.mitara.music.ui.widgets.CustomCheckBox;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.EditableLayout;
import com.mitara.music.ui.widgets.ModeChanger;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.AsyncLoadResDrawable;
import com.mitara.music.utils.PlaystateSwitcher;

import java.util.ArrayList;

public class TrackSectionAdapter extends BaseResultAdapter implements AssistAdapter, PlaystateSwitcher.AttrProvider {

	/**
	 * Held by reference from the constructor, so setSections clears and refills the caller's own
	 * list object.
	 */
	public final ArrayList<Section> sections;
	public final LayoutInflater inflater;
	/**
	 * Maps a track id to the edit layout of the child row showing it now; getChildView moves a
	 * row's entry on each bind and setTrackChecked reads it.
	 */
	public LongSparseArray<EditableLayout> layouts = new LongSparseArray<>();
	public final AllTracksFragment fragment;
	public ModeChanger modeChanger;
	public AllTracksFragment.OnCheckItemChangedListener checkListener;
	public final MimeIconMap mimeHelper;
	public DragSortListView listView;
	/**
	 * Shown in a header whose section score is 0 or less.
	 */
	public final String emptyText;
	public TrackMoreMenu trackMoreMenu;
	public LocalSongMoreFragmentPopupWindow popupWindow;
	public long playingId;
	public boolean playing;

	public TrackSectionAdapter(Context context, ArrayList<Section> sections,
			AllTracksFragment fragment, DragSortListView listView) {
		super(listView);
		this.inflater = LayoutInflater.from(context);
		this.sections = sections;
		this.fragment = fragment;
		this.emptyText = context.getResources().getString(R.string.nostar);
		this.listView = listView;
		modeChanger = this.fragment.getEditModeChanger();
		Resources resources = context.getResources();
		int headerPadding = (int) resources.getDimension(R.dimen.song_snap_padding);
		mimeHelper = new MimeIconMap();
	}

	// Counts the tracks of all sections before the given one, plus the child index
	public final int computeFlatPosition(int section, int child) {
		// The walk stops at the first section whose trackCount equals the target's, not at the
		// target index. Example: with sections of 3 and 2 tracks scored 5 and 4, section 1 and
		// child 1, index 0 adds 3 and index 1 matches and adds 1, giving 4.
		int position = 0;
		int sectionsSize = sections.size();
		for (int i = 0; i < sectionsSize || i == section; i++) {
			Section current = sections.get(i);
			Section expected = sections.get(section);
			if (current.trackCount == expected.trackCount) {
				position += child;
				break;
			} else {
				position += current.tracks.size();
			}
		}
		return position;
	}

	public boolean isTrackChecked(int groupPosition, int childPosition) {
		Track track = getTrack(groupPosition, childPosition);
		return fragment.isTrackChecked(track);
	}
	
	public void toggleChecked(int groupPosition, int childPosition) {
		Track track = getTrack(groupPosition, childPosition);
		setTrackChecked(groupPosition, childPosition, !fragment.isTrackChecked(track));
		if (checkListener != null) {
			checkListener.onChanged();
		}
	}
	
	public final Track getTrack(int groupPosition, int childPosition) {
		// Negative indexes give null; indexes past the end still throw from the list.
		if (groupPosition < 0 || childPosition < 0) {
			return null;
		}
		ArrayList<Track> list = sections.get(groupPosition).tracks;
		return list.get(childPosition);
	}
	
	@Override
	public View getSectionHeaderView(int groupPosition, View view, ViewGroup parent) {
		final TextView headerView;
		if (view == null) {
			view = inflater.inflate(R.layout.activity_section_header, null);
			// The header background is loaded only once, when the header view is first inflated.
			AsyncLoadResDrawable.load(view, R.drawable.header_background);
			headerView = (TextView) view.findViewById(R.id.header_text);
			view.setTag(headerView);
		} else {
			headerView = (TextView) view.getTag();
		}
		
		// The header shows the section's score (trackCount), not tracks.size(). A score of 0 or
		// less shows emptyText. Example: 4 gives "4" followed by the plural word for stars.
		final int count = (int) sections.get(groupPosition).trackCount;
		if (count > 0) {
			String text = count + " " + fragment.getResources().getQuantityString(R.plurals.Stars, count);
			headerView.setText(text);
		} else {
			headerView.setText(emptyText);
		}
		
		// Headers are made non-clickable on every bind.
		view.setClickable(false);
		return view;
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

	public void setOnCheckItemChangedListener(AllTracksFragment.OnCheckItemChangedListener listener) {
		this.checkListener = listener;
		if (checkListener != null) {
			checkListener.onChanged();
		}
	}

	@Override
	public void setPlaystate(long audioid, boolean playing) {
		this.playingId = audioid;
		this.playing = playing;
	}

	@Override
	public int getPlaystateViewId() {
		return R.id.name;
	}

	@Override
	public int getTrackIdkey() {
		return R.id.name;
	}

	@Override
	public Object getChildItem(int groupPosition, int childPosition) {
		// Only a negative child index gives null here; the group index is not checked.
		if (childPosition < 0) {
			return null;
		}
		return sections.get(groupPosition).tracks.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0.
		return 0;
	}

	@Override
	public int getChildCount(int groupPosition) {
		return sections.get(groupPosition).tracks.size();
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			View view, ViewGroup parent) {
		// The track is read directly, so a bad group or child index throws here rather than giving
		// null as getTrack does for negatives.
		final Track track = sections.get(groupPosition).tracks.get(childPosition);
		final long _id = track.getTrackId();
		final SectionTrackHolder holder;
		// A holder is built only when a new row is inflated; recycled rows reuse the holder in
		// their tag.
		if (view == null) {
			view = inflater.inflate(R.layout.common_list_item, null);
			holder = new SectionTrackHolder(view);
			view.setTag(holder);
		} else {
			holder = (SectionTrackHolder) view.getTag();
		}

		if (fragment.isTrackChecked(track)) {
			holder.layout.setChecked(true);
		} else {
			holder.layout.setChecked(false);
		}
		
		// Rows in edit state, either while editing or in first-state mode, also disable the more
		// button, and other rows enable it again.
		if (modeChanger != null && modeChanger.isEditing() || fragment.hasFirstState()) {
			holder.layout.setEditState(true);
			getMoreButton(holder).setEnabled(false);
		} else {
			holder.layout.setEditState(false);
			getMoreButton(holder).setEnabled(true);
		}
		
		// Drops the entry of the track this recycled row showed before, so each layout is
		// registered under at most one track id.
		int staleIndex = layouts.indexOfValue(holder.layout);
		if (staleIndex >= 0) {
			layouts.removeAt(staleIndex);
		}
		layouts.put(_id, holder.layout);
		
		if (isSongFromCloudMusic(track)) {
			holder.titleView.setExtraPaddingEnabled(true);
		} else {
			holder.titleView.setExtraPaddingEnabled(false);
		}
		
		holder.titleView.setTag(getPlaystateViewId(), Long.valueOf(_id));
		if (playingId == _id) {
			holder.titleView.setChecked(playing);
		} else {
			holder.titleView.setShowingPlayImage(false);
		}
		
		// In first-state mode, a track already in the playlist with the fragment's state id is
		// shown checked and disabled; other tracks mirror the fragment's playlist check.
		if (fragment.hasFirstState()) {
			holder.layout.setEditState(true);
			long playlistID = fragment.getStateId();
			if (isSongInPlayList(playlistID, track)) {
				holder.checkBox.setCheckedAndEnabled(true, false);
			} else {
				holder.checkBox.setChecked(fragment.isTrackInPlaylist(track));
			}
		}
		
		// The more button and rating bar are shown on every bind, and the rating progress is the
		// track score cast to int.
		getMoreButton(holder).setVisibility(View.VISIBLE);
		holder.ratingBar.setVisibility(View.VISIBLE);
		holder.ratingBar.setProgress((int) track.getScore());
		holder.titleView.setText(track.getTrackName());
		holder.artistView.setText(MusicUtils2.getDisplayArtist(track.getArtistName()));
		
		int mimeIcon = mimeHelper.getMimeIcon(track.getMimeType());
		if (mimeIcon == -1) {
			holder.formatIcon.setVisibility(View.GONE);
		} else {
			holder.formatIcon.setBackgroundResource(mimeIcon);
			holder.formatIcon.setVisibility(View.VISIBLE);
		}

		getMoreButton(holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListView(TrackSectionAdapter.this).isSliding()) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putParcelable("song", track);
				// Adds one row per section header up to and including this one: flat position 4 in
				// section 1 gives 4 + 1 + 1 = 6.
				int position = getFlatPosition(TrackSectionAdapter.this, groupPosition, childPosition) + groupPosition + 1;
				bundle.putInt("position", position);
				// An anchored dialog is used on a valid external display without the phone layout;
				// otherwise the popup is shown with the track name.
				if (MusicUtils2.isValidExtDisplay(hostContext) && ! MusicUtils2.isPhoneLayout(hostContext)) {
					MusicUtils2.showMoreDialog(getTrackMoreMenu(TrackSectionAdapter.this), hostContext, getFragment(TrackSectionAdapter.this), bundle, getMoreButton(holder), getListView(TrackSectionAdapter.this), true);
				} else {
					MusicUtils2.showMorePopup(getPopupWindow(TrackSectionAdapter.this), getFragment(TrackSectionAdapter.this), bundle, getListView(TrackSectionAdapter.this), track.getTrackName(), true);
				}
			}
		});
		
		// Title and artist get the enabled or disabled alpha according to whether the helper
		// reports the track as valid.
		holder.setHighlighted(MusicUtils2.isTrackValid(track));
		return view;
	}

	/**
	 * Does nothing for a missing track, for a track that has a record, or for a track whose row
	 * is not bound now. Otherwise the fragment and the row are updated together, then the
	 * listener is notified.
	 */
	public void setTrackChecked(int groupPosition, int childPosition, boolean checked) {
		Track track = getTrack(groupPosition, childPosition);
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

	/**
	 * Refills the shared list in place without notifying the list view; passing this adapter's own
	 * list leaves it empty, because it is cleared before the copy.
	 */
	public void setSections(ArrayList<Section> sections) {
		this.sections.clear();
		this.sections.addAll(sections);
	}
	
	public static class Section {
		/**
		 * The section's score, shown in its header and compared by computeFlatPosition; it is kept
		 * apart from tracks.size().
		 */
		public long trackCount;
		public ArrayList<Track> tracks;
		
		public Section(long trackCount, ArrayList<Track> tracks) {
			this.trackCount = trackCount;
			this.tracks = tracks;
		}
	}

	@Override
	public int getSectionCount() {
		return sections.size();
	}

	public class SectionTrackHolder {
		public StretchTextView titleView;
		public TextView artistView;
		public CustomCheckBox checkBox;
		public RatingBar ratingBar;
		public EditableLayout layout;
		public ImageView formatIcon;
		public ImageView moreButton;

		public SectionTrackHolder(View view) {
			titleView = (StretchTextView) view.findViewById(R.id.name);
			artistView = (TextView) view.findViewById(R.id.singer);
			checkBox = (CustomCheckBox) view.findViewById(R.id.checkbox);
			ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
			layout = (EditableLayout) view.findViewById(R.id.edit_layout);
			formatIcon = (ImageView) view.findViewById(R.id.format_mark);
			moreButton = (ImageView) view.findViewById(R.id.more);
		}

		public void setHighlighted(boolean valid) {
			ViewUtils.applyEnabledAlpha(titleView, valid);
			ViewUtils.applyEnabledAlpha(artistView, valid);
		}
	}

	/**
	 * Static bridge that the more-button listener uses to reach computeFlatPosition.
	 */
	public static int getFlatPosition(TrackSectionAdapter adapter, int section, int child) {
		return adapter.computeFlatPosition(section, child);
	}

	public static DragSortListView getListView(TrackSectionAdapter adapter) {
		return adapter.listView;
	}

	public static ImageView getMoreButton(SectionTrackHolder holder) {
		return holder.moreButton;
	}

	public static TrackMoreMenu getTrackMoreMenu(TrackSectionAdapter adapter) {
		return adapter.trackMoreMenu;
	}

	public static AllTracksFragment getFragment(TrackSectionAdapter adapter) {
		return adapter.fragment;
	}

	public static LocalSongMoreFragmentPopupWindow getPopupWindow(TrackSectionAdapter adapter) {
		return adapter.popupWindow;
	}

}
