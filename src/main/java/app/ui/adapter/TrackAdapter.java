/*
 * Binds a list of Track objects to tablet list rows showing title, artist and album, raw play
 * time, a MIME icon, checked and edit state, and a play indicator. getView recycles rows through
 * TrackViewHolder and files each row's EditableLayout under its track id, so setItemChecked can
 * update a visible row without a rebind. The checked set lives in the AllTracksFragment: the
 * adapter reads and writes it through that fragment and then notifies checkChangedListener.
 * setPlaystate only stores the playing id and flag, which getView applies on the next bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.data2.MimeIconMap;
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
import com.mitara.music.utils.PlaystateSwitcher;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends BaseActivityAdapter implements PlaystateSwitcher.AttrProvider, AssistAdapter {
    public final LayoutInflater inflater;
    public final List<Track> tracks;
    /**
     * Written only by setPlaystate and read only by getView, so rows already on screen keep their
     * old play indicator until they are bound again.
     */
    public long playingTrackId;
    public boolean playing;
    public final MimeIconMap mimeIconMapper;

    public final AllTracksFragment fragment;

    /**
     * Maps a track id to the EditableLayout of the row last bound to it. Because getView removes a
     * layout's old entry before adding the new one, each layout appears under at most one id.
     */
    public LongSparseArray<EditableLayout> layoutsById = new LongSparseArray<EditableLayout>();
    public AllTracksFragment.OnCheckItemChangedListener checkChangedListener;

    public ModeChanger modeChanger;
    public TrackMoreMenu trackMoreMenu;
    public DragSortListView listView;
    public LocalSongMoreFragmentPopupWindow moreWindow;

    /**
     * Keeps the caller's list by reference, so replaceTracks and outside edits to it show up in
     * getCount. The fragment must be non-null because its edit-mode changer is read here once.
     */
    public TrackAdapter(Context ctx, List<Track> tracks, AllTracksFragment fragment,DragSortListView listView) {
        this.inflater = LayoutInflater.from(ctx);
        this.tracks = tracks;
        this.fragment = fragment;
        this.modeChanger = this.fragment.getEditModeChanger();
        ctx.getResources().getDimension(R.dimen.small_art_icon_width);

        this.mimeIconMapper = new MimeIconMap();

        this.listView = listView;
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Track getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row =  convertView;
        TrackViewHolder holder = null;
        final Track track = tracks.get(position);
        long trackId = track.getTrackId();

        // A fresh row is inflated and gets a new holder, while a recycled row brings back the
        // holder stored in its tag by an earlier call.
        if (row == null) {
            row = inflater.inflate(R.layout.track_list_item_tablet, null);
            holder = new TrackViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (TrackViewHolder) row.getTag();
        }
        //设置选中项目状态
        if (fragment.isTrackChecked(track)) {
            holder.editableLayout.setChecked(true);
        } else {
		    holder.editableLayout.setChecked(false);
	    }

	    //设置编辑状态
	    if((modeChanger != null && modeChanger.isEditing()) || fragment.hasFirstState()){
		    // Edit state applies while the mode changer reports editing or the fragment has a
		    // first state. The content view is disabled then, so its click handler cannot fire.
		    holder.editableLayout.setEditState(true);
		    holder.contentView.setEnabled(false);
	    }else{
		    holder.editableLayout.setEditState(false);
		    holder.contentView.setEnabled(true);
	    }

	    // Entries are added per bound track. A recycled row's layout is first removed from
	    // the id it showed before.
	    int staleIndex = this.layoutsById.indexOfValue(holder.editableLayout);
	    if (staleIndex >= 0) {
		    this.layoutsById.removeAt(staleIndex);
	    }
	    this.layoutsById.put(trackId, holder.editableLayout);

	    if(isSongFromCloudMusic(track)){
		    holder.titleView.setExtraPaddingEnabled(true);
	    } else {
		    holder.titleView.setExtraPaddingEnabled(false);
	    }
	    // The tag key is the id that getTrackIdkey returns, which is also the playstate view id,
	    // so the title view carries its own track id.
	    holder.titleView.setTag(R.id.track_item_title,trackId);
	    // Only the playing track's title gets setChecked with the playing flag. Every other title
	    // hides the play image, which also clears a recycled row that showed the playing track
	    // before.
	    if (playingTrackId == trackId) {
		    holder.titleView.setChecked(playing);//设置播放图标
	    }else {
		    holder.titleView.setShowingPlayImage(false);//不播放的时候不显示播放图标
	    }

	    // In first-state mode the check box shows playlist membership. A track already in the
	    // playlist with id getStateId is checked and locked, and the others follow
	    // isTrackInPlaylist.
	    if (fragment.hasFirstState()) {
		    holder.editableLayout.setEditState(true);
		    if (isSongInPlayList(fragment.getStateId(), track)) {
			    holder.checkBox.setCheckedAndEnabled(true, false);
		    } else {
			    holder.checkBox.setChecked(fragment.isTrackInPlaylist(track));
		    }
	    }
	    holder.contentView.setVisibility(View.VISIBLE);

	    holder.durationView.setText(String.valueOf(track.getPlayTime()));
	    holder.titleView.setText(track.getTrackName());
	    holder.artistView.setText(MusicUtils2.getDisplayArtist(track.getArtistName()) + " - " + track.getAlbumName());

        // -1 means the map has no icon for this MIME type, so the icon view is hidden instead of
        // showing a stale one.
        int id = this.mimeIconMapper.getMimeIcon(track.getMimeType());
        if (id == -1) {
            holder.mimeIcon.setVisibility(View.GONE);
        }
        else {
            holder.mimeIcon.setBackgroundResource(id);
            holder.mimeIcon.setVisibility(View.VISIBLE);
        }
	    final TrackViewHolder myholder = holder;
	    (holder.contentView).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Taps that land during a drag are ignored, so reordering does not also open the
			    // menu.
			    if (listView.isDragging()) {
				    return;
			    }
			    Bundle bundle = new Bundle();
			    bundle.putParcelable("song", track);
			    bundle.putInt("position",position);
			    // The dialog, anchored to this row's content view, is used when
			    // isExtDisplayActivity holds and isNotTabletMain does not. Otherwise a popup
			    // titled with the track name opens.
			    if (MusicUtils2.isExtDisplayActivity(activity) && !MusicUtils2.isNotTabletMain(activity)) {
				    MusicUtils2.showMoreDialog(trackMoreMenu, activity, fragment, bundle, (View)(myholder.contentView), listView,true);
			    }else{
				    MusicUtils2.showMorePopup(moreWindow, fragment, bundle, listView, track.getTrackName(), true);
			    }
		    }
	    });
	    holder.setSelectionMode(MusicUtils2.isTrackValid(track));
	    return row;
    }


    @Override
    public boolean isSongFromCloudMusic(Track track){
        if(track!=null){
            return MusicUtils.isExcluded(track.getPath());
        }
        return false;
    }
    @Override
    public boolean isSongInPlayList(long playlistId, Track track) {
        if(track!=null){
            return MusicUtils.isInPlaylist(track.getTrackId(),playlistId);
        }
        return false;
    }

    public void setOnCheckItemChangedListener(AllTracksFragment.OnCheckItemChangedListener listener) {
        this.checkChangedListener = listener;

        if (this.checkChangedListener != null) {
            this.checkChangedListener.onChanged();
        }
    }

    @Override
    public int getPlaystateViewId() {
        return R.id.track_item_title;
    }

    @Override
    public int getTrackIdkey() {
        return R.id.track_item_title;
    }

    @Override
    public void setPlaystate(long playingId, boolean playing) {
        playingTrackId = playingId;
        this.playing = playing;
    }

    /**
     * Does nothing, and notifies nobody, for a position past the list end or for a track that
     * MusicUtils.hasTrackRecord reports.
     */
    public void setItemChecked(int position, boolean checked) {
	    Track track = getTrackAt(position);
	    if (null == track) {
		    return;
	    }
	    if (MusicUtils.hasTrackRecord(SmartisanApplication.getApplication(),String.valueOf(track.getTrackId()))) {
		    return;
	    }

	    EditableLayout editableLayout = layoutsById.get(track.getTrackId());

	    // The layout is null while no row currently shows that track.
	    if(checked == false){
		    fragment.uncheckTrack(track);
		    if (editableLayout != null) {
			    editableLayout.setChecked(false);
		    }
	    }else{
		    fragment.checkTrack(track);
		    if (editableLayout != null) {
			    editableLayout.setChecked(true);
		    }
	    }

	    if (checkChangedListener != null) {
		    checkChangedListener.onChanged();
	    }
    }
    public boolean isItemChecked(int position) {
	    Track track = getTrackAt(position);
	    return fragment.isTrackChecked(track);
    }

    public void toggleItemChecked(int position) {
	    Track track = getTrackAt(position);
	    // The new value is the inverse of the fragment's current check and goes through
	    // setItemChecked with its skip rules. The listener is then notified again.
	    boolean toggled = !fragment.isTrackChecked(track);
	    this.setItemChecked(position, toggled);
	    if (null != this.checkChangedListener) {
		    this.checkChangedListener.onChanged();
	    }
    }
    /**
     * Returns null for a null list or for a position at or past the end. Positions must not be
     * negative, since those reach List.get.
     */
    public final Track getTrackAt(int pos) {
	    Track track = null;
	    if (this.tracks != null && pos < this.tracks.size()) {
		    track = this.tracks.get(pos);
	    }
	    return track;
    }

    /**
     * Edits the list in place, so the list must be modifiable and stays shared with the
     * constructor's caller. The adapter is not notified here.
     */
    public void replaceTracks(ArrayList<Track> toReplace) {
        this.tracks.clear();
        this.tracks.addAll(toReplace);
    }

    public class TrackViewHolder {
        public TrackViewHolder(View view) {
            
            titleView = (StretchTextView) view.findViewById(R.id.track_item_title);
            artistView = (TextView) view.findViewById(R.id.track_item_artist);
            durationView = (TextView) view.findViewById(R.id.track_item_length);
            checkBox = (CustomCheckBox)view.findViewById(R.id.check_box_selectable);
            editableLayout = (EditableLayout) view.findViewById(R.id.selectable_layout_selectable);
            mimeIcon = (ImageView) view.findViewById(R.id.track_item_mime);
            contentView = (ImageView) view.findViewById(R.id.track_item_content);
        }
        public void setSelectionMode(boolean valid){
            ViewUtils.applyEnabledAlpha(titleView, valid);
            ViewUtils.applyEnabledAlpha(artistView, valid);
        }
        public StretchTextView titleView;
        public TextView artistView;
        public TextView durationView;
        public CustomCheckBox checkBox;
        public EditableLayout editableLayout;
        public ImageView mimeIcon;
        public ImageView contentView;
    }
}
