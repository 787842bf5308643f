/*
 * Lists local tracks for a TracksFragment. getView reuses a holder per row and fills title,
 * artist, duration and a mime-type icon, then reflects three kinds of state: the play state stored
 * by setPlaystate, the fragment's edit mode and checked tracks, and the ActivityState's idle or
 * playing mode. The side icon opens a more menu whose form depends on the activity given to
 * setActivity, which stays null until that call. Each bind also starts an Rx check of whether the
 * track's file exists and dims the row's text when the track is not valid or not available; the
 * result is dropped if the row has since been bound to another track.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.data2.MimeIconMap;
import app.music.tablet.popup.TrackMoreMenu;
import app.music.util.FileUtils;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.ViewUtils;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.adapters.AssistAdapter;
import com.mitara.music.base.MoreActionDialogListener;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.LocalSongMoreFragmentPopupWindow;
import com.mitara.music.fragments.TracksFragment;
import com.mitara.music.ui.widgets.EditableListViewItem;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.PlaystateSwitcher;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class TrackListAdapter2 extends BaseAdapter implements AssistAdapter, PlaystateSwitcher.AttrProvider {

    /**
     * Written by setPlaystate and read by getView; only the row whose track id equals
     * playingTrackId shows the play state.
     */
    protected boolean isPlaying;
    protected long playingTrackId;

    private final List<Track> tracks;
    private final TracksFragment fragment;

    private final LayoutInflater inflater;
    private final MimeIconMap mimeIconMapper;

    /**
     * Caches a row's child views; setHighlighted applies the availability flag to the alpha of the
     * title and artist.
     */
    public static class TrackViewHolder {
        public final EditableListViewItem listItem;
        private final StretchTextView titleView;
        private final ImageView sideIconView;
        private final ImageView mimeIconView;
        private final TextView artistView;
        private final TextView durationView;

        public TrackViewHolder(View convertView) {
            this.listItem = (EditableListViewItem) convertView.findViewById(R.id.list_item);
            this.titleView = (StretchTextView) convertView.findViewById(R.id.text1);
            this.artistView = (TextView) convertView.findViewById(R.id.text2);
            this.durationView = (TextView) convertView.findViewById(R.id.duration);
            this.mimeIconView = (ImageView) convertView.findViewById(R.id.mime_icon);
            this.sideIconView = (ImageView) convertView.findViewById(R.id.side_icon);
        }

        private void setHighlighted(boolean highlight) {
            ViewUtils.applyEnabledAlpha(titleView, highlight);
            ViewUtils.applyEnabledAlpha(artistView, highlight);
        }
    }

    private TrackMoreMenu trackMoreMenu;
    private MoreActionDialogListener moreActionListener;
    private ActivityState activityState;

    private LocalSongMoreFragmentPopupWindow popupWindow;
    private Activity activity;
    private ListView listView;

    public TrackListAdapter2(Context context, List<Track> items, TracksFragment fragment,
                             ActivityState activityState) {
        this.inflater = LayoutInflater.from(context);
        this.tracks = items;
        this.fragment = fragment;
        this.activityState = activityState;

        mimeIconMapper = new MimeIconMap();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Track getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are adapter positions, not track ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TrackViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.track_list_item_layout, null);
            holder = new TrackViewHolder(convertView);
            convertView.setTag(holder);

            holder.listItem.initViews();

            // Asks the fragment on every query, so an existing row follows later edit-mode
            // changes.
            holder.listItem.setModeProvider(new EditableListViewItem.ModeProvider() {
                @Override
                public boolean isEditMode() {
                    return fragment.isEditMode();
                }
            });

            // The delete checkbox does not take taps itself; its state is set from getView through
            // setChecked.
            holder.listItem.getCb_del().setClickable(false);
        } else
        holder = (TrackViewHolder) convertView.getTag();

        final Track track = tracks.get(position);
        holder.listItem.applyMargins();

        if (isSongFromCloudMusic(track)) {
            holder.titleView.setExtraPaddingEnabled(true);
        } else {
            holder.titleView.setExtraPaddingEnabled(false);
        }

        // Stores the track id under the same key returned by getPlaystateViewId and getTrackIdkey;
        // the existence callback below compares against it.
        holder.titleView.setTag(R.id.text1, track.getTrackId());

        // The playing track shows isPlaying; every other row has its play image hidden, clearing
        // state left on a recycled row.
        if (playingTrackId == track.getTrackId()) {
            holder.titleView.setChecked(isPlaying);
        } else {
            holder.titleView.setShowingPlayImage(false);
        }

        String track_name = track.getTrackName();

        holder.titleView.setText(track_name);

        String artist_name = track.getArtistName();
        holder.artistView.setText(MusicUtils2.getDisplayArtist(artist_name));
        // Durations are in milliseconds; for example 215000 becomes 215 seconds before formatting.
        String duration = MusicUtils2.formatDuration(track.getDuration() / 1000L);
        holder.durationView.setText(duration);

        // The more icon shows only outside edit mode while the activity is idle; otherwise the
        // row's checkbox mirrors the fragment's checked tracks and the icon is hidden.
        if (!fragment.isEditMode() && activityState.isIdle()) {
            holder.sideIconView.setVisibility(View.VISIBLE);
        } else {
            if (fragment.isTrackChecked(position, track)) {
                holder.listItem.setChecked(true);
            } else {
                holder.listItem.setChecked(false);
            }
            holder.sideIconView.setVisibility(View.GONE);
        }

        // While the activity is in playing mode, a checked track stays checked, a track in the
        // playlist at the ActivityState position is checked through setCheckedAnimated, and the
        // rest are unchecked, overriding the step above.
        if (activityState.isPlaying()) {
            if (fragment.isTrackChecked(position, track)) {
                holder.listItem.setChecked(true);
            } else if (isSongInPlayList(activityState.getPosition(), track)) {
                holder.listItem.setCheckedAnimated(true, false);
            } else {
                holder.listItem.setChecked(false);
            }
        }

        int mimeIconId = mimeIconMapper.getMimeIcon(track.getMimeType());

        // A result of -1 means the mime type has no icon, so the view is hidden.
        if (mimeIconId == -1) {
            holder.mimeIconView.setVisibility(View.GONE);
        } else {
            holder.mimeIconView.setBackgroundResource(mimeIconId);
            holder.mimeIconView.setVisibility(View.VISIBLE);
        }

        final TrackViewHolder finalHolder = holder;

        holder.sideIconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putParcelable("song", track);
                args.putInt("position", position);

                // An external-display activity for which isNotTabletMain is false gets the more
                // dialog anchored at the side icon; others get the more popup titled with the
                // track name.
                if (MusicUtils2.isExtDisplayActivity(activity)
                        && !MusicUtils2.isNotTabletMain(activity)) {
                    MusicUtils2.showMoreDialog(trackMoreMenu, activity, fragment, args,
                            finalHolder.sideIconView, moreActionListener, false);
                } else {
                    MusicUtils2.showMorePopup(popupWindow, fragment, args,
                            moreActionListener, track.getTrackName(), false);
                }
            }
        });

        Observable<Boolean> rxPopupCheck = Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> t) {
                // Emits whether the track's file exists, delivered through the schedulers from
                // RxUtils.applySchedulers.
                t.onNext(((FileUtils) null).isExistingFile(track.getPath()));
            }
        });
        rxPopupCheck.compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Action1<Boolean>() {

            @Override
            public void call(Boolean t) {
                // The row may have been recycled for another track before the result arrives; a
                // tag that no longer matches this track id means the result is ignored.
                Object boundId = finalHolder.titleView.getTag(R.id.text1);
                if (boundId == null || !boundId.equals((Object) track.getTrackId())) {
                    return;
                }
                // Full alpha only for a valid track that is a network resource or has an existing
                // file; for example a valid local track whose file was deleted gets t false and is
                // dimmed.
                finalHolder.setHighlighted(MusicUtils2.isTrackValid(track)
                        && (track.isNetResource() || t));
            }
        });

        return convertView;
    }

    /**
     * A track counts as cloud music when MusicUtils excludes its path, and a null track never
     * does; getView uses this to turn on the title's extra padding.
     */
    @Override
    public boolean isSongFromCloudMusic(Track track) {
        if (track != null) {
            return MusicUtils.isExcluded(track.getPath());
        }
        return false;
    }

    /**
     * Delegates to MusicUtils with the track id; a null track is never in a playlist.
     */
    @Override
    public boolean isSongInPlayList(long playlistId, Track track) {
        if (track != null) {
            return MusicUtils.isInPlaylist(track.getTrackId(), playlistId);
        }
        return false;
    }

    @Override
    public int getPlaystateViewId() {
        return R.id.text1;
    }

    @Override
    public void setPlaystate(long id, boolean isplaying) {
        playingTrackId = id;
        isPlaying = isplaying;
    }

    @Override
    public int getTrackIdkey() {
        return R.id.text1;
    }

    public void setMoreActionListener(MoreActionDialogListener moreActionListener) {
        this.moreActionListener = moreActionListener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void bindListView(ListView listView) {
        this.listView = listView;
    }
}
