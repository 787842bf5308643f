/*
 * Shows a now-playing header made of three rows: a title row, an optional row with a track count
 * or empty message and a clear button, and a row with the current track's name, artist, album art,
 * favorite checkbox and rating bar. A PlayingPresenter created in onCreate is attached in
 * onViewCreated and asked for the current track. It answers through display, showError or
 * showLoading, which show or hide the whole root view. The host wires clearing through
 * setOnClearListener and drives the extra row through showClearAction, hideClearRow and reload.
 */
package com.mitara.music.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.data2.ImageLoaderConfig;
import app.data2.TrackQuery;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.presenter.PlayingPresenter;
import app.ui.holders.SizedImageViewAware;

import com.mitara.music.R;
import com.mitara.music.activities.PlaybackActivity;
import com.mitara.music.adapters.NowPlayingAdapter;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.FackPlayingView;
import com.mitara.music.utils.ImageGetter;

public class FakePlayingSongFragment extends Fragment implements View.OnClickListener ,FackPlayingView {

    private ImageLoader imageLoader;
    /**
     * Options used when a track has no album logo URL; unlike imageOptions they pass
     * ImageGetter.uriProcessor to the downloader as an extra.
     */
    private DisplayImageOptions fallbackImageOptions;

    private Context context;
    /**
     * Receives the clear requests from the clear button; it must be set before that button is
     * tapped, because the click handler calls it directly.
     */
    private NowPlayingAdapter.OnClearListener clearListener;

    private View rootView;
    private TextView headerTitle;
    private TextView countText;
    private ImageButton clearButton;
    private View clearRow;
    private View songRow;
    private ImageView albumArt;
    private TextView trackName;
    private TextView artistName;
    private CheckBox favoriteCheckBox;
    private RatingBar ratingBar;
    /**
     * Strings read from resources in onCreate so that initViews and showClearAction can use them
     * once the view is built.
     */
    private String headerLabel;
    private String countLabel;
    private String emptyLabel;

    private PlayingPresenter presenter;

    @Override
    public void display(Track track) {
        // The root stays hidden after showError or showLoading until a call arrives here. It is
        // made visible even for a null track, in which case showTrack leaves the rows as they
        // were.
        rootView.setVisibility(View.VISIBLE);
        Logger.log("FakePlayingSongFragment display track:" + track);
        showTrack(track);
    }

    private void initViews() {
        // Each row is an included layout, so its children are looked up inside that row; the
        // header and the count row both use the line1 id for their text.
        View header = rootView.findViewById(R.id.header_row);
        headerTitle = (TextView) header.findViewById(R.id.line1);
        headerTitle.setText(headerLabel);
        header.setBackgroundResource(R.drawable.tablet_list_header);
        clearRow = rootView.findViewById(R.id.line_action);
        countText = (TextView) clearRow.findViewById(R.id.line1);
        clearButton = (ImageButton) clearRow.findViewById(R.id.edit_button);
        clearRow.setBackgroundResource(R.drawable.tablet_list_header);
        songRow = rootView.findViewById(R.id.three_line);
        albumArt = (ImageView) songRow.findViewById(R.id.album_art);
        trackName = (TextView) songRow.findViewById(R.id.track_name);
        artistName = (TextView) songRow.findViewById(R.id.line2);
        favoriteCheckBox = (CheckBox) songRow.findViewById(R.id.add_playlist_button);
        ratingBar = (RatingBar) songRow.findViewById(R.id.track_rating_bar);
        songRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the track row only sends a broadcast with a fixed action; whatever
                // receives that broadcast decides what happens next.
                getActivity().sendBroadcast(new Intent("com.mitara.music_back_to_playback"));
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.presenter = new PlayingPresenter();
        // Labels are loaded here, before onCreateView, because initViews sets the header text as
        // soon as the view is inflated.
        headerLabel = getResources().getString(R.string.header_playing);
        countLabel = getResources().getString(R.string.tracks_count);
        emptyLabel = getResources().getString(R.string.no_song_playing);
        initImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout depends on the host: a PlaybackActivity gets the floating header variant, and
        // any other activity gets the regular one.
        rootView = inflater.inflate(
                getActivity() instanceof  PlaybackActivity ? R.layout.fake_playing_header_floating : R.layout.fake_playing_header,
                container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached only once the views exist, because loadCurrentTrack may call
        // back into display, which touches rootView and the row views.
        attachPresenter();
        presenter.loadCurrentTrack();
    }

    public void setOnClearListener(NowPlayingAdapter.OnClearListener listener) {
        this.clearListener = listener;
    }

    @Override
    public void showError() {
        // Errors and loading both collapse the whole header with GONE, so it takes no space until
        // display runs.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {

    }

    private void bindFavorite(final Track track) {
        // The presenter gets the checkbox before the listener is set. An OnClickListener is used
        // so that only user taps, not checked-state changes made in code, reach favorite or
        // removeTrack.
        presenter.addToPlaylist(track, favoriteCheckBox);
        favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when the click is delivered: a tap that
                // checks the box favorites the track, and a tap that clears it removes the track.
                if(favoriteCheckBox.isChecked()) {
                    presenter.favorite(track, favoriteCheckBox);
                } else {
                    presenter.removeTrack(track, favoriteCheckBox);
                }
            }
        });
    }

    private void showTrack(final Track track) {
        // A null track leaves the previous content in place.
        if(track == null) return;
        trackName.setText(track.getTrackName());
        artistName.setText(track.getArtistName());
        // Tracks with an album logo URL use the plain options. An empty or null logo switches to
        // the key from ImageGetter.getTrackAlbumKey together with the fallback options.
        DisplayImageOptions options = this.imageOptions;
        String imgUrl = track.getAlbumLogo();
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = ImageGetter.getTrackAlbumKey(track);
            options = this.fallbackImageOptions;
        }
        // The art is requested at base size by cell size from ImageLoaderConfig, wrapped in
        // SizedImageViewAware for albumArt.
        int width = ImageLoaderConfig.getInstance().getBaseSize();
        int height = ImageLoaderConfig.getInstance().getCellSize();
        imageLoader.displayImage(imgUrl, new SizedImageViewAware(albumArt, true, width, height), options);
        songRow.setBackgroundResource(R.drawable.bg_filled_now_tracker_list);
        bindFavorite(track);
        // A network track gets a disabled rating bar; a local one gets an enabled bar.
        boolean isUrl = track.isNetResource();
        bindRating(ratingBar, isUrl);
    }

    /**
     * Options for tracks that have an album logo URL; they are built in initImageLoader with the
     * same placeholders and size as the fallback set.
     */
    private DisplayImageOptions imageOptions;
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        int size = ImageLoaderConfig.getInstance().getBaseSize();
        // Both option sets use poster_default for the loading and failure images and the base size
        // from ImageLoaderConfig; only this one adds the downloader extra.
        fallbackImageOptions = ImageGetter.buildSquareOptions(R.drawable.poster_default, R.drawable.poster_default,
                size, new ImageGetter.DisplayConfig() {
                    @Override
                    public DisplayImageOptions.Builder config(DisplayImageOptions.Builder builder) {
                        builder.extraForDownloader(ImageGetter.uriProcessor);
                        return builder;
                    }
                });
        imageOptions = ImageGetter.buildSquareOptions(R.drawable.poster_default, R.drawable.poster_default,
                size);
    }

    private void attachPresenter() {
        presenter.attachView(this);
    }

    private void bindRating(final RatingBar ratingBar, boolean isUrl) {
        // The score is read and written for the audio id that MusicUtils2 reports, not for an id
        // taken from the Track being shown.
        final long audioId = MusicUtils2.getAudioId();
        ratingBar.setRating(0);
        int trackScore = TrackQuery.getTrackScore(context, audioId);
        // Scores map to stars as follows: a negative score gives 0 stars and a disabled bar, 0 to
        // 5 is shown as is, and anything above 5 shows 0. For example, a score of 3 shows three
        // stars and a score of 7 shows none.
        if (trackScore < 0) {
            ratingBar.setRating(0);
            ratingBar.setEnabled(false);
        } else {
            ratingBar.setEnabled(true);
            if (trackScore >= 0 && trackScore <= 5) {
                ratingBar.setRating(trackScore);
            } else {
                ratingBar.setRating(0);
            }
        }
        // This runs after the score checks, so the final enabled state follows isUrl alone: true
        // disables the bar and false enables it.
        if (isUrl) {
            ratingBar.setEnabled(false);
        } else {
            ratingBar.setEnabled(true);
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // fromUser filters out the setRating calls made above, so only a user's change
                // reaches the presenter. The rating is truncated to a whole number, so 3.5 is sent
                // as 3.
                if (fromUser) {
                    presenter.setRating(context, (int) rating, audioId);
                }
            }
        });
    }

    public void reload() {
        // Asks the presenter for the current track again; the result arrives through display or
        // showError.
        presenter.loadCurrentTrack();
    }

    public void showClearAction(final boolean showCount, int count) {
        if(showCount) {
            // With showCount the row reads the count label, a colon and the count formatted by
            // MusicUtils2; otherwise it shows the no-song-playing text.
            String formatCount = MusicUtils2.getSongCountText(getActivity(), 0, count, true);
            countText.setText(countLabel + ": " +formatCount);
        } else {
            countText.setText(emptyLabel);
        }
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showCount is captured when the row is set up, so a button shown with a count
                // passes 2 to clear and one shown without a count passes 3.
                if(showCount) {
                    clearListener.clear(2);
                } else {
                    clearListener.clear(3);
                }
            }
        });
        clearRow.setVisibility(View.VISIBLE);
    }

    public void hideClearRow() {
        clearRow.setVisibility(View.GONE);
        // After the extra row is hidden, the current track is loaded again so the song row is
        // refreshed.
        presenter.loadCurrentTrack();
    }
}
