/*
 * Binds one SongInfo to a song row and keeps the row current while bound: play image, quality
 * badge, text highlight, cover art and download progress. bind first calls unbind, which clears
 * every RxJava subscription and pending handler message. It then starts new observers that are
 * given a Handler on one background HandlerThread shared by all holders. Play-state broadcasts
 * update the title's play image. For a remote song not yet on disk, one song-state load is
 * followed by watching the download item URI for changes. Play-state and song-state results are
 * checked against the bound song's id before they touch the views.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.music.tablet.popup.SongActionPopup;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.Logger;
import app.music.util.RxUtils;
import app.music.util.ViewUtils;
import app.cloud.bean.SongInfo;
import app.data.downloaditem.DownloadItemContract;
import app.data2.BroadcastObservables;
import app.data2.ImageLoaderConfig;
import app.data2.ShareHelper2;
import app.data2.UriObservables;
import app.download.SongStateLoader;
import app.ui.base.ViewHolder;
import app.ui.holders.SizedImageViewAware;
import app.util.NonNullChecks;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.SongState;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.SongActionFragmentPopupWindow;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.ImageGetter;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class TrackItemHolder extends ViewHolder implements View.OnClickListener {
    public static final IntentFilter PLAY_STATE_FILTER = new IntentFilter("com.mitara.music.playstatechanged");

    /**
     * Shared by all holders and started by the static block at class load, before any constructor
     * asks for its looper. HandlerThread.getLooper returns null for a thread not yet started.
     */
    public static HandlerThread observerThread = new HandlerThread("SongHolderObserver");

    static {
        observerThread.start();
    }
    public static DisplayImageOptions albumLogoOptions;
    public static DisplayImageOptions generatedCoverOptions;

    public static ImageLoader imageLoader;

    static {
        // Runs at class load, so the application instance must already exist to read the cover
        // size.
        int cellSize = (int) SmartisanApplication.getApplication().getResources().getDimension(R.dimen.adapter_cover_size);
        imageLoader = ImageLoader.getInstance();
        int coverSize = cellSize;
        albumLogoOptions = ImageGetter.buildSquareOptions(R.drawable.default_cover,R.drawable.default_cover, coverSize);

        // These options serve the generated album-art keys in bind: memory cache only, view reset
        // before loading, RGB_565 decoding, exact scaling, and the default cover for an empty or
        // failed key.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        builder.showImageOnFail(R.drawable.default_cover);
        builder.showImageForEmptyUri(R.drawable.default_cover);
        builder.extraForDownloader(ImageGetter.uriProcessor);
        generatedCoverOptions = builder.build();
    }

    public ImageButton moreButton;
    public ImageView albumCover;
    public ImageView qualityBadge;
    public StretchTextView titleView;
    public TextView artistView;
    public MusicDownloadView downloadView;


    /**
     * Last values seen in a play-state broadcast. They outlive rebinds, so bind can set the play
     * image for a new song before any further broadcast.
     */
    public boolean playing;
    public long playingSongId;
    /**
     * Built per broadcast: trackId and playing come from the intent extras, songId from the song
     * bound at subscribe time, and playingId from the local track lookup, left 0 when no branch
     * resolves it.
     */
    public static class PlayStateInfo {
        public long trackId;
        public boolean playing;
        public long songId;
        public long playingId;
    }
    public ColorStateList normalTextColor;
    public ColorStateList highlightTextColor;
    public boolean forceHighlight;
    public ImageView playingIndicator;
    public FragmentController controller;
    public CompositeSubscription subscriptions = new CompositeSubscription();
    public Handler handler;

    public TrackItemHolder(FragmentController controller, View itemView, ImageView qual, StretchTextView title, TextView artist, ImageButton more, MusicDownloadView downloadIcon, ImageView playingIndicator) {
        this(controller, itemView, null, qual, title, artist, more, downloadIcon, playingIndicator);
    }

    public TrackItemHolder(FragmentController controller, View itemView, ImageView logo, ImageView qual, StretchTextView title, TextView artist, ImageButton more, MusicDownloadView downloadIcon, ImageView playingIndicator) {
        super(itemView);

        this.controller = controller;
        this.qualityBadge = qual;
        this.albumCover = logo;
        this.titleView = title;
        this.artistView = artist;
        this.downloadView = downloadIcon;
        this.moreButton = more;
        if(controller != null){
            this.normalTextColor = controller.getResources().getColorStateList(R.color.track_item_text_color);
            this.highlightTextColor = controller.getResources().getColorStateList(R.color.audio_item_highlight_text_color);
        }
        this.playingIndicator = playingIndicator;

        // Each holder gets its own Handler on the shared thread, so removeCallbacksAndMessages in
        // unbind drops only this holder's work.
        Looper looper = observerThread.getLooper();
        NonNullChecks.requireNonNull(looper);
        handler = new Handler(looper);
    }

    /**
     * Call before the view shows another song, so callbacks for the old song stop touching these
     * views.
     */
    public void unbind() {
        subscriptions.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public SongInfo song;
    public void bind(final SongInfo song) {
        // A null song is ignored and leaves the previous binding, subscriptions included, in
        // place.
        if (song == null) {
            return;
        }

        downloadView.cancelAnimation();

        // Unbinding before this.song changes stops old observers, whose callbacks read this.song,
        // from acting on the new song.
        unbind();
        this.song = song;

        updateDownloadState();//图标
        updateQualityBadge();
        if (albumCover != null) {
            // An empty logo falls back to a generated key from album name, artist and album id,
            // sized by the loader config. Otherwise a thumbnail URL of the logo is loaded.
            if (TextUtils.isEmpty(this.song.getAlbumLogo())) {
                String key = ImageGetter.buildAlbumArtKey(song.getAlbumName(), song.getArtistName(), song.getAlbumId(), 0L);
                int baseSize = ImageLoaderConfig.getInstance().getBaseSize();
                int cellSize = ImageLoaderConfig.getInstance().getCellSize();

                imageLoader.displayImage(key, new SizedImageViewAware(albumCover, true, baseSize, cellSize), generatedCoverOptions);
            } else {
                String uri = MusicUtils.getThumbUrl220(this.song.getAlbumLogo());
                imageLoader.displayImage(uri, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(albumCover, false), albumLogoOptions);
            }
        }


        if (this.song.getSongId() == playingSongId) {
            titleView.setShowingPlayImage(playing);
        } else {
            titleView.setShowingPlayImage(false);
        }

        titleView.setText(this.song.getSongName());

        String artist = this.song.getSingers();
        if (TextUtils.isEmpty(artist)) {
            artist = this.song.getArtistName();
        }
        artistView.setText(MusicUtils2.getDisplayArtist(artist));
        moreButton.setOnClickListener(this);

        this.observePlayState();

        song.checkFileExist();
        // Unplayable songs hide the download view, and local songs show the finished icon. Remote
        // songs already on disk or marked as download songs show the play icon. Only the remaining
        // remote songs start observing the download state.
        if (ShareHelper2.isPlayable(this.song)) {
            if (song.isLocalSong()) {
                showLocalDownloadIcon();
            } else {
                if (song.isFileExist() || song.isDownloadSong()) {
                    showDownloading();
                } else {
                    observeSongState(this.song);
                }
            }
        } else {
            downloadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        // The action opens 100 ms after the tap and reads the song field at that point, so a
        // rebind in that gap shows the newly bound song.
        ViewUtils.disableBriefly(v);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                args.putSerializable("song", song);
                // The bottom popup is used only with a fragment whose activity passes
                // isExtDisplayActivity and fails isNotTabletMain. Otherwise a dialog fragment is
                // shown through the controller, which must then be non-null.
                if (fragment != null && MusicUtils2.isExtDisplayActivity(fragment.getActivity()) && !MusicUtils2.isNotTabletMain(fragment.getActivity())) {
                    SongActionPopup.create(fragment.getActivity(), fragment, args, v, false, controller).showOnBottom();
                } else {
                    SongActionFragmentPopupWindow actionFragment = new SongActionFragmentPopupWindow();
                    actionFragment.setArguments(args);
                    actionFragment.setFragmentController(controller);
                    actionFragment.show(controller.getFragmentManager(), song.getSongName());
                }
            }
        }, 100);
    }

    public final void observePlayState() {
        // Captured at subscribe time. The map step compares this id to the broadcast, while the
        // subscriber compares it to whatever song is bound when the result arrives.
        final SongInfo song = this.song;

        Subscription subscription = BroadcastObservables.observeBroadcasts(titleView.getContext(), TrackItemHolder.PLAY_STATE_FILTER, handler)
                .filter(new Func1<Intent, Boolean>() {
                    @Override
                    public Boolean call(Intent intent) {
                        return intent != null;
                    }
                })
                .map(new Func1<Intent, PlayStateInfo>() {
                    @Override
                    public PlayStateInfo call(Intent intent) {
                        final PlayStateInfo info = new PlayStateInfo();
                        info.trackId = intent.getLongExtra("id", -1);
                        info.playing = intent.getBooleanExtra("playing", false);
                        info.songId = song.getSongId();
                        boolean resourceAvailable = MusicUtils2.isSongAvailableOffline(song);
                        // playingId comes from the file path when the file exists. Otherwise it is
                        // looked up by song id, album and name when the resource is available
                        // offline and either isNetResource is false or isUseLocalBackUp is true.
                        if (song.isFileExist()) {
                            info.playingId = MusicUtils2.parseTrackIdFromPath(song.getPath());
                        } else if (!MusicUtils2.isNetResource() && resourceAvailable) {
                            info.playingId = MusicUtils2.findTrackId(info.songId, TrackItemHolder.this.song.getAlbumName(), TrackItemHolder.this.song.getSongName());
                        } else if (resourceAvailable && MusicUtils2.isUseLocalBackUp()) {
                            info.playingId = MusicUtils2.findTrackId(info.songId, TrackItemHolder.this.song.getAlbumName(), TrackItemHolder.this.song.getSongName());
                        }
                        return info;
                    }
                })
                .compose(RxUtils.<PlayStateInfo>applySchedulers())
                .subscribe(new Action1<PlayStateInfo>() {
                    @Override
                    public void call(PlayStateInfo state) {

                        // Stored for every broadcast, before the song check, so later binds of
                        // other songs see the latest play state.
                        TrackItemHolder.this.playingSongId = state.trackId;
                        TrackItemHolder.this.playing = state.playing;
                        long songId = TrackItemHolder.this.song.getSongId();

                        if (state.songId != songId) {
                            return;
                        }
                        // The play image shows when the broadcast id equals the song id or its
                        // resolved local track id. Example: song 7 resolved to local track 120; a
                        // broadcast with id 120 and playing true calls setChecked(true), while id
                        // 99 hides the image.
                        if (TrackItemHolder.this.playingSongId != songId && TrackItemHolder.this.playingSongId != state.playingId) {
                            titleView.setShowingPlayImage(false);
                        } else {
                            titleView.setChecked(TrackItemHolder.this.playing);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        subscriptions.add(subscription);
    }

    public void observeSongState(final SongInfo song) {
        Subscription subscription = loadSongState(song, SmartisanApplication.getApplication())
                .compose(RxUtils.<SongState>applySchedulers()).subscribe(new Subscriber<SongState>() {
                    @Override
                    public void onNext(SongState state) {
                        if (isUnsubscribed()) {
                            return;
                        }

                        TrackItemHolder.this.onSongStateChanged(state, false);
                        // A hidden download view has its sweep reset to 0, so it does not reappear
                        // at an old angle.
                        if (downloadView.getVisibility() == View.GONE) {
                            downloadView.setSweepAngleNow(0.0F);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (isUnsubscribed()) {
                            return;
                        }
                        // Once the single load completes, the holder moves on to watching the
                        // download table for later changes.
                        TrackItemHolder.this.observeFileExistence(song);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                         Logger.error(" throwable " );
                    }
                });

        subscriptions.add(subscription);
    }

    public final void observeFileExistence(final SongInfo song) {
        final Context context = SmartisanApplication.getApplication();
        // Every change notification on the download item URI reloads the state.
        // distinctUntilChanged drops a state equal to the previous one, and debounce passes a
        // state only after one second without a newer one, so a burst of progress updates reaches
        // the views as one animated step.
        Subscription subscription = UriObservables.observeUri(context, DownloadItemContract.DOWNLOAD_ITEM_URI, handler)
                .flatMap(new Func1<Boolean, Observable<SongState>>() {
                    @Override
                    public Observable<SongState> call(Boolean changed) {
                        return loadSongState(song, context);
                    }
                })
                .distinctUntilChanged()
                .debounce(1L, TimeUnit.SECONDS)
                .compose(RxUtils.<SongState>applySchedulers())
                .subscribe(new Action1<SongState>() {
                    @Override
                    public void call(SongState state) {
                        onSongStateChanged(state, true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                         // On failure the file is checked directly at its display path. If it
                         // exists, the row switches to the play icon as if the download had
                         // finished.
                         Logger.error(" throwable " + throwable);
                        String path = MusicUtils2.getSongDisplayPath(song);
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            TrackItemHolder.this.song.setFileExist(true);
                            TrackItemHolder.this.showDownloading();
                            TrackItemHolder.this.setMoreRotated(false, true);
                        }
                    }
                });

        subscriptions.add(subscription);
    }


    public final void updateDownloadState() {
        int listenRole = ShareHelper2.getListenUpgradeRole(song);//是否有播放权限
        boolean isPlaying = listenRole == 3;

        // An existing file is highlighted only when the song is neither playable nor a net song. A
        // missing net song with restore success 0 is faded on title, artist, badge and indicator,
        // and its highlight is left unchanged. Otherwise a missing net song is highlighted unless
        // flag 4 is set with listen role 0 or 3. A missing non-net song is highlighted.
        if (song.isFileExist()) {
            boolean canPlay = ShareHelper2.isPlayable(song);
            if (canPlay || (!canPlay && song.isNetSong())) {
                setTextHighlight(false);
            } else {
                setTextHighlight(true);
            }
        } else {
            if (song.isNetSong()) {
                boolean gray = song.getRestoreSuccess() == 0;
                ViewUtils.applyEnabledAlpha(titleView, !gray);
                ViewUtils.applyEnabledAlpha(artistView, !gray);
                ViewUtils.applyEnabledAlpha(qualityBadge, !gray);
                ViewUtils.applyEnabledAlpha(playingIndicator, !gray);
                if (!gray) {
                    boolean partHighlight = song.hasFlag(4) && (listenRole == 0 || isPlaying);
                    setTextHighlight(!partHighlight);
                }
            } else {
                setTextHighlight(true);
            }
        }

        // The indicator shows only for listen role 3, whatever the file state.
        if (playingIndicator != null) {
            playingIndicator.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    public final void updateQualityBadge() {
        // Super quality is checked first, so a song with both flags shows only that badge.
        if (song.hasSuperQuality()) {
            qualityBadge.setVisibility(View.VISIBLE);
            qualityBadge.setBackgroundResource(R.drawable.actionbar_soundquality);
        } else if (song.hasHighQuality()) {
            qualityBadge.setVisibility(View.VISIBLE);
            qualityBadge.setBackgroundResource(R.drawable.actionbar_hifi_edition);
        } else {
            qualityBadge.setVisibility(View.GONE);
        }
    }

    public final void setMoreRotated(boolean rotated, boolean animate) {
        float rotation = 0;
        if (rotated) {
            rotation = 90;
        }
        // Returning when already at the target angle keeps repeated calls from restarting the 300
        // ms animation.
        if (moreButton.getRotation() == rotation) {
            return;
        }
        if (animate) {
            moreButton.animate().rotation(rotation).setDuration(300).start();
        } else {
            moreButton.setRotation(rotation);
        }
    }

    public final void setProgressIndicator(int progress, boolean animate) {
        downloadView.setVisibility(View.VISIBLE);
        // The image is cleared so only the progress sweep shows, and progress is passed straight
        // through as the sweep value.
        downloadView.setImageBitmap(null);
        if (animate) {
            downloadView.setSweepAngle(progress);
        } else {
            downloadView.setSweepAngleNow(progress);
        }

    }

    public final void setTextHighlight(boolean highlight) {
        // Highlighting applies the disabled alpha to title and artist and swaps the title to the
        // highlight color.
        if (forceHighlight) {
            highlight = true;
        }
        ViewUtils.applyEnabledAlpha(this.titleView, !highlight);
        ViewUtils.applyEnabledAlpha(this.artistView, !highlight);
        if (highlight) {
            titleView.setTextColor(highlightTextColor);
        } else {
            titleView.setTextColor(normalTextColor);
        }
    }

    public final void showLocalDownloadIcon() {
        downloadView.setVisibility(View.VISIBLE);
        downloadView.setSweepAngleNow(360.0F);
        downloadView.setImageResource(R.drawable.download_finished);
    }

    public final void hideDownloadView() {
        downloadView.setVisibility(View.GONE);
    }

    public final void showDownloading() {
        downloadView.setVisibility(View.VISIBLE);
        downloadView.setSweepAngleNow(360.0F);
        downloadView.setImageResource(R.drawable.download_play);
    }

    public final Observable<SongState> loadSongState(final SongInfo song, final Context context) {
        // Cold: each subscription runs SongStateLoader on the subscribing thread, copies the
        // song's own state onto the result, emits it once and completes.
        return Observable.create(new Observable.OnSubscribe<SongState>() {
            @Override
            public void call(Subscriber<? super SongState> subscriber) {
                try {
                    SongState songState = SongStateLoader.loadState(context, song);
                    songState.setSongState(song.getSongState());
                    subscriber.onNext(songState);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    subscriber.onError(throwable);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public void setForceHighlight(boolean forceHighlight) {
        this.forceHighlight = forceHighlight;
    }

    public final void onSongStateChanged(SongState songState, boolean animate) {
        // Ignores states for any song other than the bound one, since a load may finish after a
        // rebind.
        if (song == null || song.getSongId() != songState.getSongId()) {
            return;
        }

        // Both values are truncated to int. Example: state 2 with progress 45 shows a 45 sweep and
        // rotates the more button to 90 degrees.
        int state = (int) songState.getState();
        int progress = (int) songState.getProgress();
        if (songState.isFileExist()) {
            setTextHighlight(false);
            showDownloading();
            setMoreRotated(false, animate);
        } else {
            switch (state) {
                case 1:
                case 2:
                case 4:
                    setProgressIndicator(progress, animate);
                    setMoreRotated(true, animate);
                    break;
                // State 8 also records the file as existing on the song, then shows the same
                // result as an existing file.
                case 8:
                    song.setFileExist(true);

                    setTextHighlight(false);
                    showDownloading();
                    setMoreRotated(false, animate);
                    break;
                default:
                    hideDownloadView();
                    setMoreRotated(false, animate);
                    break;
            }
        }

    }

}
