/*
 * Builds one list out of the play history, the current track and the upcoming queue, with a header
 * per section. updateTracks and refreshData store the lists, then compute addedBoundary (the
 * leading run of added tracks in the queue) and, from it, extraRows. getItemViewType maps each
 * position to a history, now-playing, added, count, clear or upcoming row from those values, and
 * getItem and the get*View methods reverse the same arithmetic to reach list indexes. Holders
 * bound to cloud tracks are kept in activeHolders until releaseHolders unbinds them. The
 * now-playing row's rating bar is kept for refreshRating, and the count and clear rows report taps
 * through OnClearListener.
 */
package com.mitara.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.cloud.bean.SongInfo;
import app.data2.ImageLoaderConfig;
import app.data2.ShareHelper2;
import app.data2.TrackQuery;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.presenter.NowPlayingPresenter;
import app.ui.adapter.SongInfoHolder;
import app.ui.holders.SizedImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.mitara.music.R;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.ImageGetter;
import com.mitara.widget.smartList.HeadersAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class NowPlayingAdapter extends BaseAdapter implements HeadersAdapter {
    public LayoutInflater inflater;
    /**
     * Shown in reverse: the last element sits at position 0 and the first sits just above the
     * now-playing row.
     */
    public List<Track> playedTracks = new ArrayList<Track>();
    public List<Track> upcomingTracks = new ArrayList<Track>();

    public final String historyHeaderText;
    public final String upcomingHeaderText;
    public final String countLabelFormat;
    public final String clearLabelText;
    /**
     * Filled by bindNetTrack so releaseHolders can unbind every cloud-bound holder; being a set, a
     * recycled holder that is bound again is stored once.
     */
    public HashSet<SongInfoHolder> activeHolders = new HashSet<SongInfoHolder>();

    public final ImageLoader imageLoader;
    /**
     * Used when a track has no album logo and its album key is loaded instead; these options add
     * ImageGetter.uriProcessor as the downloader extra. thumbnailOptions is used when a logo URL
     * exists.
     */
    public final DisplayImageOptions coverOptions;
    public final DisplayImageOptions thumbnailOptions;
    public Context context;
    public FragmentController fragmentController;
    public NowPlayingPresenter nowPlayingPresenter;
    /**
     * Rating bar of the most recently bound now-playing row, used by refreshRating; set back to
     * null whenever the data is replaced, so refreshRating skips it until that row is bound again.
     */
    public RatingBar ratingBar;

    /**
     * Number of leading tracks in upcomingTracks that are marked as added, from
     * computeAddedBoundary.
     */
    public int addedBoundary;
    /**
     * Rows beyond the tracks and the now-playing row: 0 for an empty queue, 1 for a single count
     * or clear row, 2 for both a count row and a clear row.
     */
    public int extraRows;
    public boolean compactLayout = false;

    /**
     * Receives 2 from the count row and 3 from the clear row, the same numbers getItemViewType
     * uses for added and upcoming rows.
     */
    public interface OnClearListener {
        void clear(int type);
    }

    public NowPlayingAdapter(Context context, NowPlayingPresenter nowPlayingPresenter,
                             OnClearListener clearListener) {
        this.context = context;
        this.nowPlayingPresenter = nowPlayingPresenter;
        inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();

        int pixel = (int) this.context.getResources().getDimension(R.dimen.default_cover_size);
        this.context.getResources().getDrawable(R.drawable.default_album_cover1);
        coverOptions = ImageGetter.buildSquareOptions(R.drawable.default_album_cover1,
                R.drawable.default_album_cover1, pixel,
                new ImageGetter.DisplayConfig() {
            @Override
            public DisplayImageOptions.Builder config(DisplayImageOptions.Builder builder) {
                builder.extraForDownloader(ImageGetter.uriProcessor);
                return builder;
            }
        });

        thumbnailOptions = ImageGetter.buildSquareOptions(R.drawable.default_album_cover1,
                R.drawable.default_album_cover1, pixel);


        historyHeaderText = this.context.getResources().getString(R.string.header_history);
        upcomingHeaderText = this.context.getResources().getString(R.string.header_coming_up);
        countLabelFormat = this.context.getResources().getString(R.string.header_count);
        clearLabelText = this.context.getResources().getString(R.string.header_clear_all);
        this.clearListener = clearListener;
    }

    @Override
    public int getCount() {
        // The 1 is the now-playing row. Example: with 2 played, 5 upcoming and extraRows 2, this
        // gives 10 rows. With nothing played and nothing queued, extraRows is 0 and count is 1, so
        // the list shows no rows unless a track is playing.
        int count = playedTracks.size() + upcomingTracks.size() + 1 + extraRows;
        if (count == 1 && MusicUtils2.getPlayingTrack() == null) {
            return 0;
        } else {
            return count;
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the section, so all history rows share one header and the now-playing
        // row and queue share the other.
        return sectionOf(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder2 holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_header, null);
            holder = new HeaderViewHolder2();
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.actionButton = (ImageButton) convertView.findViewById(R.id.action_button);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder2) convertView.getTag();
        }
        bindHeader(position, holder.label, holder.actionButton);
        convertView.setBackgroundResource(R.drawable.list_item_background_genre);
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                // Reverses the history order; with 3 played tracks, position 0 gives index 2.
                int p = playedTracks.size() - position - 1;
                if (p >= 0 && p < playedTracks.size()) {
                    return playedTracks.get(p);
                } else {
                    return null;
                }
            }
            case 3: {
                // Skips the history, the now-playing row and every extra row. Example: with 2
                // played and extraRows 2, position 7 gives 7 - 2 - 1 - 2 = 2.
                int p = position - playedTracks.size() - 1 - extraRows;
                if (p >= 0 && p < upcomingTracks.size()) {
                    return upcomingTracks.get(p);
                } else {
                    return null;
                }
            }
            case 2: {
                // Added rows start right after the count row; with 2 played, position 4 gives
                // upcoming index 0.
                int p = position - playedTracks.size() - 2;
                if (p >= 0 && p < upcomingTracks.size()) {
                    return upcomingTracks.get(p);
                } else {
                    return null;
                }
            }
            // Now-playing, count and clear rows have no item.
            default:
                return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type per row kind returned by getItemViewType.
        return 6;
    }

    // View types: 0 history, 1 now playing, 2 added, 3 upcoming, 4 added count, 5 clear.
    @Override
    public int getItemViewType(int position) {
        int count = playedTracks.size();
        if (position < count) {
            return 0;
        }
        if (position == count) {
            return 1;
        }
        // The first row after now playing is the count row when the queue starts with added
        // tracks, and the clear row otherwise.
        if (position == count + 1) {
            return addedBoundary > 0 ? 4
                    : 5;
        }
        switch (extraRows) {
            // extraRows is 0 only for an empty queue, and getCount then ends at the now-playing
            // row, so later positions do not occur.
            case 0:
            default:
                return 3;
            case 2:
                // Order here is count row, addedBoundary added rows, clear row, then the rest.
                // With 2 played and a boundary of 2, positions 4 and 5 are added rows, 6 is the
                // clear row and 7 onward are upcoming.
                if (position < count + 2 + addedBoundary) {
                    return 2;
                }
                if (position == count + 2 + addedBoundary) {
                    return 5;
                }
                return 3;
            case 1:
                // With one extra row the boundary is either 0 or the whole queue, so all the
                // remaining rows are of one kind.
                return addedBoundary > 0 ? 2
                        : 3;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                convertView = getHistoryView(position, convertView);
                break;
            case 1:
                convertView = getNowPlayingView(position, convertView);
                break;
            case 3:
                convertView = getUpcomingView(position, convertView);
                break;
            case 2:
                convertView = getAddedView(position, convertView);
                break;
            case 4:
                convertView = getCountView(convertView);
                break;
            case 5:
                convertView = getClearView(convertView);
                break;
        }

        return convertView;
    }

    public void setFragmentController(FragmentController fragmentController) {
        this.fragmentController = fragmentController;
        // Only rows inflated after this call use the chosen layout; a recycled now-playing view
        // keeps the layout it was created with.
        compactLayout = fragmentController != null
                && MusicUtils2.isExtDisplayActivity(fragmentController.getActivity());
    }

    public final View getHistoryView(int position, View convertView) {
        SongInfoHolder holder;
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.list_item_now_playing_history, null);
            holder = createViewHolder(convertView);
            holder.setFragmentController(fragmentController);
            convertView.setTag(holder);
        } else {
            holder = (SongInfoHolder) convertView.getTag();
        }
        // Same reversed index as getItem, so position 0 shows the last played track.
        int p = playedTracks.size() - position - 1;
        Track track = playedTracks.get(p);
        // find whether the track has already downloaded.
        String saveFile = MusicUtils2.findCloudFilePath(track.getAlbumName(), track.getTrackId(), track.getTrackName());
        // When the cloud track already has a file on disk, the Track object in playedTracks is
        // switched to a local track with that path, so this bind and later binds go through
        // bindLocalTrack.
        if(!TextUtils.isEmpty(saveFile) && new File(saveFile).exists()){
            track.setNetResource(false);
            track.setRadioSource(false);
            track.setPath(saveFile);
        }
        if (track.isNetResource()) {
            bindNetTrack(holder, track);
        } else {
            bindLocalTrack(holder, track);
        }

        return convertView;
    }

    public final View getUpcomingView(int position, View convertView) {
        TrackViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_now_playing_upcoming, null);
            holder = new TrackViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TrackViewHolder) convertView.getTag();
        }
        // Skips history, the now-playing row and all extra rows; this matches the index used for
        // upcoming rows in getItem.
        int index = position - playedTracks.size() - 1 - extraRows;

        Track track = upcomingTracks.get(index);
        bindTrackInfo(convertView, holder, track);

        return convertView;
    }

    public final View getAddedView(int position, View convertView) {
        TrackViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_now_playing_upcoming, null);
            holder = new TrackViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TrackViewHolder) convertView.getTag();
        }
        // Added rows follow the now-playing row and the count row, hence the 2.
        int index = position - playedTracks.size() - 2;

        Track track = upcomingTracks.get(index);
        bindTrackInfo(convertView, holder, track);
        return convertView;
    }

    public final View getClearView(View convertView) {

        HeaderViewHolder2 holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_queue_add_all, null);
            holder = new HeaderViewHolder2();
            holder.label = (TextView)convertView.findViewById(R.id.label);
            holder.actionButton = (ImageButton)convertView.findViewById(R.id.action_button);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder2) convertView.getTag();
        }
        holder.label.setText(clearLabelText);
        holder.actionButton.setVisibility(View.VISIBLE);
        // Passes 3, the number getItemViewType uses for upcoming rows.
        holder.actionButton.setOnClickListener(new ClearClickListener(3));
        convertView.setBackgroundResource(R.drawable.list_item_background);
        return convertView;
    }

    /**
     * The position field holds the number passed to clearListener.clear; a tap does nothing when
     * no listener was given to the constructor.
     */
    public class ClearClickListener implements View.OnClickListener{
        public int position;
        public ClearClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(clearListener != null){
                clearListener.clear(position);
            }
        }
    }

    public final View getNowPlayingView(int position, View convertView) {
        CheckableTrackViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    compactLayout ? R.layout.now_playing_current_list_item_compact
                            : R.layout.now_playing_current_list_item, null);
            holder = new CheckableTrackViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CheckableTrackViewHolder) convertView.getTag();
        }

        Track track = MusicUtils2.getPlayingTrack();
        // With no playing track the row is returned without binding.
        if (track == null) {
            return convertView;
        }
        holder.title.setText(track.getTrackName());
        holder.subtitle.setText(MusicUtils2.getDisplayArtist(track.getArtistName()));

        String imageUrl = track.getAlbumLogo();
        // A track without a logo loads its album key with coverOptions, which carry the downloader
        // extra; a track with a logo loads the logo with thumbnailOptions.
        DisplayImageOptions displayOptions = coverOptions;
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = ImageGetter.getTrackAlbumKey(track);
        } else {
            displayOptions = thumbnailOptions;
        }
        int size = ImageLoaderConfig.getInstance().getBaseSize();
        int cellSize = ImageLoaderConfig.getInstance().getCellSize();
        imageLoader.displayImage(imageUrl, new SizedImageViewAware(holder.cover, true, size, cellSize), displayOptions);
        convertView.setBackgroundResource(R.drawable.list_item_background_current);
        bindCheckListener(holder, track);
        // Kept so refreshRating can update this bar later without a rebind.
        ratingBar = holder.trackRatingBar;
        // loadRating reads the current audio id itself rather than taking it from this track.
        loadRating(holder.trackRatingBar, track.isNetResource());
        track.getTrackName();
        return convertView;
    }

    public final void bindLocalTrack(SongInfoHolder holder, Track track) {

        holder.bindTrack(track);
        holder.moreButton.setVisibility(View.VISIBLE);
        holder.downloadView.setVisibility(View.VISIBLE);
    }

    public final SongInfoHolder createViewHolder(View convertView) {
        ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
        StretchTextView songName = (StretchTextView) convertView.findViewById(R.id.name);
        TextView authorName = (TextView) convertView.findViewById(R.id.item_secondline);
        ImageButton moreButton = (ImageButton) convertView.findViewById(R.id.more_button);
        MusicDownloadView downloadView = (MusicDownloadView) convertView.findViewById(R.id.download_progress);
        // The context is cast to Activity, so history rows can only be created when the adapter
        // was built with an Activity.
        SongInfoHolder holder = new SongInfoHolder((Activity)context,
                convertView, cover, songName, authorName, moreButton, downloadView);
        return holder;
    }
    /**
     * Bind a cloud track to a holder and keep the holder so it can be released later.
     */
    public final void bindNetTrack(SongInfoHolder holder, Track track) {
        SongInfo info = ShareHelper2.toSongInfo(track);
        // Recorded before binding so releaseHolders can undo the bind.
        activeHolders.add(holder);
        holder.bind(info);
        holder.moreButton.setVisibility(View.VISIBLE);
        holder.downloadView.setVisibility(View.VISIBLE);
    }

    public void refreshData(){
        ratingBar = null;
        // The boundary must be computed before updateExtraRows, which reads it.
        addedBoundary = computeAddedBoundary();
        updateExtraRows();
        notifyDataSetChanged();
    }

    public void refreshRating(){
        // Stays a no-op after refreshData or updateTracks until getNowPlayingView binds a new bar.
        if(ratingBar == null){
            return;
        }
        Track playingTrack = MusicUtils2.getPlayingTrack();
        if(playingTrack == null){
            return;
        }
        loadRating(ratingBar, playingTrack.isNetResource());
    }

    /**
     * Binds added and upcoming rows; unlike the now-playing row, the subtitle is the album name
     * and not the artist.
     */
    public final void bindTrackInfo(View convertView, TrackViewHolderBase holder, Track track) {
        holder.title.setText(track.getTrackName());
        holder.subtitle.setText(track.getAlbumName());

        String imageUrl = track.getAlbumLogo();
        DisplayImageOptions displayOptions = coverOptions;
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = ImageGetter.getTrackAlbumKey(track);
        } else {
            displayOptions = thumbnailOptions;
        }
        int size = ImageLoaderConfig.getInstance().getBaseSize();
        int cellSize = ImageLoaderConfig.getInstance().getCellSize();
        imageLoader.displayImage(imageUrl, new SizedImageViewAware(holder.cover, true, size, cellSize), displayOptions);
        convertView.setBackgroundResource(R.drawable.list_item_background_current);
    }

    public final View getCountView(View convertView) {
        HeaderViewHolder2 holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_queue_add_all, null);
            holder = new HeaderViewHolder2();
            holder.label = (TextView)convertView.findViewById(R.id.label);
            holder.actionButton = (ImageButton)convertView.findViewById(R.id.action_button);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder2) convertView.getTag();
        }
        holder.actionButton.setVisibility(View.VISIBLE);
        // The label is the count format followed by the song-count text for the addedBoundary
        // added tracks.
        holder.label.setText(countLabelFormat + ": "
                + MusicUtils2.getSongCountText(context, 0, addedBoundary, true));
        // Passes 2, the number getItemViewType uses for added rows.
        holder.actionButton.setOnClickListener(new ClearClickListener(2));
        convertView.setBackgroundResource(R.drawable.list_item_background);
        return convertView;
    }

    public void releaseHolders() {
        if (activeHolders != null && activeHolders.size() > 0) {
            for (SongInfoHolder holder : activeHolders) {
                // Every holder bound by bindNetTrack since the last release is unbound, and the
                // set is emptied so none is unbound twice.
                holder.unbind();
            }
            activeHolders.clear();
        }
    }

    public final void bindCheckListener(final CheckableTrackViewHolder holder, final Track track) {
        // The presenter is called at bind time with the check box before the click handler is set.
        nowPlayingPresenter.addToPlaylist(track, holder.checkBox);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isChecked already reflects the new state after the tap has toggled the box.
                if (holder.checkBox.isChecked()) {
                    nowPlayingPresenter.favorite(track, holder.checkBox);
                } else {
                    nowPlayingPresenter.toggleTrackChecked(track, holder.checkBox);
                }
            }
        });
    }

    /**
     * The actual amount of extra rows we show in the list
     *
     * @return 0,1,2
     */
    public int getExtraRows() {
        return extraRows;
    }

    /**
     * The score is looked up by the current audio id, captured once here and reused by the rating
     * listener below.
     */
    public final void loadRating(final RatingBar ratingBar, boolean isNet){
        final long audioId = MusicUtils2.getAudioId();
        // Cleared first so a recycled bar does not show the previous track's rating while the
        // score loads.
        ratingBar.setRating(0f);
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onNext(TrackQuery.getTrackScore(context, audioId));
            }
        }).compose(RxUtils.<Integer>applySchedulers()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // A negative score means no rating: 0 and disabled. A score from 0 to 5 is shown
                // as is. A higher score is shown as 0, with the bar still enabled.
                if(integer < 0){
                    ratingBar.setRating(0f);
                    ratingBar.setEnabled(false);
                } else {
                    ratingBar.setEnabled(true);
                    if(integer >= 0 && integer <= 5) {
                        ratingBar.setRating((float)integer);
                    } else {
                        ratingBar.setRating(0f);
                    }
                }
            }
        });
        // Set right away from isNet; if the score callback runs after this line, its setEnabled
        // call replaces this value.
        ratingBar.setEnabled(!isNet);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user changes are forwarded, so the setRating calls above do not trigger the
                // presenter.
                if(fromUser) {
                    // The cast drops any fraction, so a rating of 3.5 is passed as 3.
                    nowPlayingPresenter.openPlaylist(context, (int)rating, audioId);
                }
            }
        });
    }

    /**
     * Holder for the now-playing row, adding the favorite check box and the rating bar to the base
     * views.
     */
    public class CheckableTrackViewHolder extends TrackViewHolderBase {
        public CheckBox checkBox;
        public RatingBar trackRatingBar;

        public CheckableTrackViewHolder(View convertView) {
            cover = (ImageView) convertView.findViewById(R.id.cover);
            title = (TextView) convertView.findViewById(R.id.name);
            subtitle = (TextView) convertView.findViewById(R.id.item_secondline);
            checkBox = (CheckBox) convertView.findViewById(R.id.img_favority);
            trackRatingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
        }
    }

    public class TrackViewHolder extends TrackViewHolderBase {

        public TrackViewHolder(View convertView) {
            cover = (ImageView) convertView.findViewById(R.id.cover);
            title = (TextView) convertView.findViewById(R.id.name);
            subtitle = (TextView) convertView.findViewById(R.id.item_secondline);
            ImageView extraIcon = (ImageView) convertView.findViewById(R.id.extra);
        }
    }

    /**
     * Fields are filled by the subclass constructors, so bindTrackInfo can take either holder.
     */
    public class TrackViewHolderBase {
        public ImageView cover;
        public TextView title;
        public TextView subtitle;
    }

    /**
     * Shared by section headers, count rows and clear rows, which all use a label and an action
     * button.
     */
    public static class HeaderViewHolder2 {
        public TextView label;
        public ImageButton actionButton;
    }

    /**
     * Return the head section index of a position.
     */
    public final int sectionOf(int position) {
        // The now-playing row and every queue row fall in section 1, so one coming-up header
        // covers them.
        if (position < playedTracks.size()) {
            return 0;
        }
        return 1;
    }

    public final void bindHeader(int position, TextView label, ImageButton actionButton) {
        String headerText = "";
        // Both sections hide the action button, so a header never offers an action.
        switch (sectionOf(position)) {
            case 0:
                actionButton.setVisibility(View.GONE);
                headerText = historyHeaderText;
                break;
            case 1:
                actionButton.setVisibility(View.GONE);
                headerText = upcomingHeaderText;
                break;
        }
        label.setText(headerText);
    }

    public final int computeAddedBoundary() {
        // Example: added, added, not added gives 2; a queue made only of added tracks gives its
        // size.
        int count = upcomingTracks.size();
        // The run ends at the first non-added track, or at the end of the queue; an empty queue
        // or a first track that is not added gives 0.
        for (int i = 0; i < count; i++) {
            Track track = upcomingTracks.get(i);
            if (!track.isAddedSong()) {
                return i;
            }
        }
        return count;
    }

    public void updateExtraRows() {
        // Needs addedBoundary already computed for the current queue. With 5 upcoming: a boundary
        // of 2 gives 2 rows, a boundary of 0 or 5 gives 1 row, and an empty queue gives 0.
        int count = upcomingTracks.size();
        if (count == 0) {
            extraRows = 0;
        } else if (addedBoundary > 0 && addedBoundary < count) {
            extraRows = 2;
        } else {
            extraRows = 1;
        }
    }

    public boolean updateTracks(final List<Track> played, final List<Track> upcoming) {
        // List.equals compares element by element with Track.equals, so a new list with equal
        // tracks counts as unchanged.
        boolean trackChanged = !(playedTracks.equals(played));
        boolean upcomingChanged = !(upcomingTracks.equals(upcoming));
        // Assigned before computeAddedBoundary, which reads this field.
        upcomingTracks = upcoming;
        int newBoundary = computeAddedBoundary();
        boolean addedBoundaryChanged = addedBoundary != newBoundary;
        ratingBar = null;
        // The caller's lists are kept as they are, not copied, so the caller should not change
        // them without calling this method or refreshData again.
        playedTracks = played;
        addedBoundary = newBoundary;
        updateExtraRows();
        notifyDataSetChanged();
        // True when either list or the added boundary differs from before.
        return trackChanged || upcomingChanged || addedBoundaryChanged;
    }

    public int getAddedBoundary() {
        return addedBoundary;
    }

    /**
     * Set only by the constructor and may be null.
     */
    public OnClearListener clearListener;
}
