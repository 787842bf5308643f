/*
 * Shows one online album: a header with cover, names, style and year, action buttons, the album's
 * songs, and a footer listing other albums by the same artist. onCreate reads the album and artist
 * ids from the arguments and creates the two presenters, onViewCreated attaches them to this view,
 * and onStart asks the album presenter to load, which later calls back into showLoading,
 * hideLoading, showError or showAlbumInfo. The album field is set only by bindAlbumInfo, and click
 * handlers that read it check for null because they can run before loading finishes. A collected
 * flag, from TrackRepository and from metachanged broadcasts, decides whether the hosting
 * SearchActivity shows its play bar. onStop releases both presenters and unregisters the broadcast
 * receiver.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.music.util.RxUtils;
import app.music.util.ViewUtils;
import app.music.util.ListEmptyView;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.SmartisanCompat;
import app.music.util.MusicUtils2;
import app.ui.adapter.CdSongAdapter;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Style;
import app.cloud.bean.StyleGroup;
import app.data2.TrackRepository;
import app.data2.Navigator;
import app.data2.ShareHelper2;
import app.presenter.AlbumDetailPresenter;
import app.presenter.DownloadPresenter;

import com.android.internal.widget.LinearLayoutManager;
import com.android.internal.widget.RecyclerView;
import com.mitara.music.R;
import com.mitara.music.activities.SearchActivity;
import com.mitara.music.adapters.MoreAlbumAdapter;
import com.mitara.music.base.DownloadFragment;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.AlbumDetailView;
import com.mitara.music.utils.ImageGetter;
import com.mitara.widget.smartList.HeadersListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import mitara.app.MenuDialog;
import mitara.app.MenuDialogListAdapter;
import mitara.widget.TitleBar;

public class AlbumDetailFragment extends DownloadFragment implements AlbumDetailView,
        MoreAlbumAdapter.OnRecyclerItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener
        , OnGotPickerResultListener, AdapterView.OnItemLongClickListener {
    public AlbumDetailPresenter presenter;
    public DownloadPresenter downloadPresenter;
    /**
     * Both ids default to -1 when their argument keys are missing; onStart, showError,
     * openAlbumInfo, share and the tablet intent all reuse them, and removeCurrentAlbum compares
     * against albumId.
     */
    public long albumId, artistId;

    public HeadersListView songListView;

    public ImageButton shareButton;
    public TextView albumNameText;
    public TextView artistNameText;
    public TextView infoText;
    public TextView moreAlbumTitle;
    public ImageView coverImage;
    public CdSongAdapter listAdapter;
    public RecyclerView moreAlbumList;
    public MoreAlbumAdapter moreAlbumAdapter;
    public View rootView;
    public View footerView;
    public TitleBar titleBar;
    public ImageView backImage;
    public ImageButton playAllButton;
    public ImageButton favoriteButton;
    public String albumName;
    public String artistName;
    public TextView playText;
    public TextView addText;
    /**
     * Null until the presenter delivers the album through showAlbumInfo; the share menu row, the
     * cover click, the play_all_button case and onGot depend on it.
     */
    public AlbumInfo album;
    /**
     * Null means no receiver is registered; registerMetaReceiver, onStop and the receiver itself
     * keep this so a second registration is never made.
     */
    public MetaChangedReceiver metaReceiver;
    /**
     * True once TrackRepository reports tracks or a metachanged broadcast carries a track; while
     * false, tapping a song starts listening for that broadcast.
     */
    public boolean collected;
    public ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;
    public ListEmptyView loadingView;

    public MenuDialog menuDialog;

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.base_layout, container, false);
        initContentView(inflater, (ViewGroup)root.findViewById(R.id.base_content));
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageLoader();
        initMenuDialog();
        Bundle bundle = getArguments();
        // getLong returns -1 when the key is absent, so a missing id is passed on as -1 rather
        // than failing here.
        albumId = bundle.getLong("online_album_id", -1L);
        artistId = bundle.getLong("online_artist_id", -1L);
        presenter = new AlbumDetailPresenter();
        presenter.create();
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.create();
        Activity activity = getActivity();
        // Makes this fragment the activity's picker listener so a chosen playlist id arrives in
        // onGot; onDestroy clears it again.
        if (activity instanceof OnGotPickerResult) {
            ((OnGotPickerResult) activity).setOnGotPickerResultListener(this);
        }

        // Runs asynchronously; collected stays false until the subscriber fires.
        loadCollectedState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaching here, after the layout exists, lets presenter callbacks touch the header and
        // list views without null checks.
        bindPresenters();
    }

    public final void bindPresenters() {
        presenter.attachView(this);
        downloadPresenter.attachView(this);
    }

    public final void registerMetaReceiver() {
        // The null check keeps this idempotent: repeated song taps before playback starts register
        // only one receiver.
        if (metaReceiver == null) {
            IntentFilter f = new IntentFilter();
            f.addAction("com.mitara.music.metachanged");
            metaReceiver = new MetaChangedReceiver();
            if (attachedActivity != null) {
                attachedActivity.registerReceiver(metaReceiver, f);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions count the header rows, while the presenter indexes songs from zero.
        // With one header, tapping list row 3 plays song 2.
        if(songListView.getHeaderViewsCount() != 0){
            position -= songListView.getHeaderViewsCount();
        }

        if (!collected) {
            // While nothing is collected, listen for track changes so the play bar can appear as
            // soon as playback produces a track.
            registerMetaReceiver();
        }
        presenter.playSongAt(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(songListView.getHeaderViewsCount() != 0){
            position -= songListView.getHeaderViewsCount();
        }
        // A long press on the header gives a negative position; returning false leaves the event
        // unconsumed.
        if (position >= 0) {
            return presenter.onSongLongClick(view, position);
        }
        return false;
    }

    /**
     * Menu rows and listeners are paired by index. Row 0 shows the add-to-playlist text and runs
     * shareAlbumListener; row 1 runs playAlbumListener. Add to both lists in the same order.
     */
    public final void initMenuDialog() {
        // Built in onCreate, so it exists before any click on more_button can call show().
        menuDialog = new MenuDialog(getActivity());
        menuDialog.setTitle(R.string.title_album);

        List<String> items = new ArrayList<>();
        items.add(getString(R.string.action_add_to_playlist));
        items.add(getString(R.string.play_all));

        List<View.OnClickListener> listeners = new ArrayList<>();
        View.OnClickListener shareAlbumListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter.hasSongs(true)) {
                    ShareHelper2.openPlayList(
                            album.getSongs(),
                            getActivity(),
                            AlbumDetailFragment.this
                    );
                }
            }
        };
        View.OnClickListener playAlbumListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter.hasSongs(true)) {
                    presenter.playAlbumSongs();
                }
            }
        };
        listeners.add(shareAlbumListener);
        listeners.add(playAlbumListener);

        MenuDialogListAdapter adapter = new MenuDialogListAdapter(getActivity(), items, listeners);

        menuDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Re-registers on each show, so the playlist picker opened from this menu reports
                // back to this fragment even if the activity's listener was replaced after
                // onCreate.
                registerPickerListener();
            }
        });
        menuDialog.setAdapter(adapter);
    }

    public final void registerPickerListener() {
        Activity activity = getActivity();
        if (activity instanceof OnGotPickerResult) {
            ((OnGotPickerResult) activity).setOnGotPickerResultListener(this);
        }
    }

    public final void initImageLoader() {
        int defaultResId = R.drawable.default_cd_ico;
        // getDimension returns pixels as a float; the cast truncates it to the whole-pixel radius
        // used for the cover.
        int radius = (int) getResources().getDimension(R.dimen.cd_cover_radius);
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageGetter.buildSquareOptions(R.drawable.default_cd,defaultResId, radius);
    }

    @Override
    public void onStop() {
        super.onStop();

        // A zero-distance smooth scroll stops any running fling before the adapter's holders are
        // recycled.
        songListView.smoothScrollBy(0, 0);
        listAdapter.recycleHolders();
        // Released here and reloaded in onStart, so the presenters do not deliver results while
        // the fragment is stopped.
        presenter.release();
        downloadPresenter.release();

        if (metaReceiver != null) {
            if (attachedActivity != null) {
                attachedActivity.unregisterReceiver(metaReceiver);
            }
            // Cleared so the next song tap can register a fresh receiver.
            metaReceiver = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, which fills the screen again after onStop has released the
        // presenter.
        presenter.loadAlbum(albumId, artistId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.resetSubject();
        downloadPresenter.onDestroy();

        Activity activity = getActivity();
        if (activity instanceof OnGotPickerResult) {
            ((OnGotPickerResult) activity).setOnGotPickerResultListener(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (menuDialog != null && menuDialog.isShowing()) {
            // The dialog is tied to the activity rather than to the view, so it is dismissed here
            // when the view goes away.
            menuDialog.dismiss();
        }
    }

    @Override
    public void initContentView(LayoutInflater inflater, final ViewGroup container) {
        rootView = inflater.inflate(R.layout.sm_content, container, true);
        // Header and footer are inflated without a parent because the list view adds them itself
        // as header and footer rows.
        View headerView = inflater.inflate(R.layout.header_albums, null, false);
        footerView = inflater.inflate(R.layout.footer_more_albums, null, false);
        LinearLayout loadingContainer = (LinearLayout) rootView.findViewById(R.id.albums_loading);
        initHeaderViews(headerView);
        initMoreAlbumView(footerView);
        songListView = (HeadersListView) rootView.findViewById(R.id.listviewcd);
        // Swaps between the list and the loading container for the loading, error and content
        // states driven by the presenter.
        loadingView = new ListEmptyView(songListView, loadingContainer, getActivity());

        songListView.addHeaderView(headerView);
        songListView.addFooterView(footerView);

        listAdapter = new CdSongAdapter(getActivity(), getFragmentController());
        listAdapter.setFragment(this);
        songListView.setAdapter(listAdapter);
        songListView.setOnItemClickListener(this);
        // Long-press menus are wired only outside compact mode; in compact mode onItemLongClick is
        // never called.
        if (!isCompactMode(getActivity())) {
            songListView.setOnItemLongClickListener(this);
        }

        songListView.setHeaderBackground(getResources().getDrawable(R.drawable.header_background));

        // Takes the list and its adapter together, so it runs after setAdapter.
        setupTouchListener(songListView, listAdapter);

        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        backImage = titleBar.addLeftImageView(33685676);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressActivityBack();
            }
        });

        bindInsets((ViewGroup)songListView, null);
    }

    @Override
    public void onRecyclerItemClick(AlbumInfo album) {
        presenter.showAlbumDetail(album);
    }

    @Override
    public boolean onRecyclerItemLongClick(View view, final AlbumInfo album) {
        return presenter.onAlbumLongClick(view, album);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_album_artist:
                presenter.playAlbumSongs();
                break;
            case R.id.track_count_text:
                presenter.addAlbumSongsToPlaylist();
                break;
            case R.id.play_album_artist_detail:
                openAlbumInfo();
                break;
            case R.id.play_all_button:
                if (album != null) {
                    // Downloads every song of the loaded album; before the album arrives the tap
                    // does nothing.
                    downloadPresenter.downloadSongs(album.getSongs(), null, 1);
                }
                break;
            case R.id.star_button:
                // Disabled until the presenter calls enableFavoriteBtn, so a second tap cannot
                // start another toggle while one is still pending.
                favoriteButton.setEnabled(false);
                presenter.toggleFavorite();
                break;
            case R.id.more_button:
                menuDialog.show();
                break;
            case R.id.share_button: {
                ShareHelper2 shareHelper = ShareHelper2.getInstance();
                Activity activity = attachedActivity;
                // Throws a NullPointerException if the fragment is no longer attached when share
                // is tapped.
                Objects.requireNonNull(activity);
                // Uses the names from bindAlbumInfo, which are null until the album has loaded.
                shareHelper.shareAlbum(activity, artistName, albumName, albumId);
                break;
            }
            case R.id.more_album:
                presenter.openArtist();
                break;
            default:
                break;
        }
    }

    public final void initHeaderViews(View headerView) {
        shareButton = (ImageButton) headerView.findViewById(R.id.share_button);
        coverImage = (ImageView) headerView.findViewById(R.id.album_cover);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (album == null) {
                    return;
                }
                // Opens the full-size image rather than the cover-sized URL that bindAlbumInfo
                // displays.
                String srcUrl = MusicUtils.getOriginalImageUrl(album.getAlbumLogo());
                DialogFragment dialogFragment = new LoadPicDialog();
                Bundle bundle = new Bundle();
                bundle.putString("image_url", srcUrl);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getFragmentManager(), "showAlbumInfo Dialog");
                // Briefly disabling the cover keeps a quick double tap from opening two dialogs.
                ViewUtils.disableBriefly(v);
            }
        });
        albumNameText = (TextView) headerView.findViewById(R.id.album_name);
        artistNameText = (TextView) headerView.findViewById(R.id.artist_name);
        infoText = (TextView) headerView.findViewById(R.id.song_count_text);
        playAllButton = (ImageButton) headerView.findViewById(R.id.play_all_button);
        headerView.findViewById(R.id.play_album_artist_detail).setOnClickListener(this);
        headerView.findViewById(R.id.more_button).setOnClickListener(this);
        playText = (TextView)headerView.findViewById(R.id.play_album_artist);
        addText = (TextView)headerView.findViewById(R.id.track_count_text);
        playText.setOnClickListener(this);
        addText.setOnClickListener(this);
        playAllButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        favoriteButton = (ImageButton) headerView.findViewById(R.id.star_button);
        favoriteButton.setOnClickListener(this);
        // Starts disabled; the presenter enables it through enableFavoriteBtn.
        favoriteButton.setEnabled(false);
        SmartisanCompat.setMaxTextSize(artistNameText, getResources().getDimension(R.dimen.text_size_13));
        SmartisanCompat.setMaxTextSize(infoText, getResources().getDimension(R.dimen.text_size_12));
    }

    public final void initMoreAlbumView(View footerView) {
        moreAlbumTitle = (TextView) footerView.findViewById(R.id.more_album_title);
        moreAlbumList = (RecyclerView) footerView.findViewById(R.id.more_album_list);
        View moreAlbum = footerView.findViewById(R.id.more_album);
        moreAlbum.setOnClickListener(this);
        Activity activity = getActivity();
        Objects.requireNonNull(activity);
        // Lays the other albums out in one horizontal row inside the list footer.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        Activity adapterActivity = getActivity();
        Objects.requireNonNull(adapterActivity);
        moreAlbumAdapter = new MoreAlbumAdapter(adapterActivity);
        moreAlbumAdapter.setOnRecyclerItemClickListener(this);
        moreAlbumList.setAdapter(moreAlbumAdapter);
        moreAlbumList.setLayoutManager(linearLayoutManager);
    }

    public final void openAlbumInfo() {
        Bundle bundle = new Bundle();
        // Uses the same argument key that onCreate reads, so the album id reaches the info
        // fragment.
        bundle.putLong("online_album_id", albumId);
        Fragment fragment = new AlbumInfoFragment();
        fragment.setArguments(bundle);
        getFragmentController().addFragmentToStack(fragment);
    }

    @Override
    public void showLoading() {
        loadingView.showLoading();
    }

    @Override
    public void hideLoading() {
        loadingView.hideAll();
    }

    @Override
    public void showError() {
        loadingView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry repeats the original request with the same ids, and the presenter
                // calls back into the same show methods.
                presenter.loadAlbum(albumId, artistId);
            }
        });
    }

    @Override
    public void showAlbumInfo(AlbumInfo album, StyleGroup albumStyle, List<AlbumInfo> moreAlbumInfos) {
        // Enables or dims play, add and play_all_button from whether the presenter already holds
        // songs; the addSongs callback below may change play_all_button again.
        updatePlayButtons(presenter.hasSongs(true));
        // Must run before showMoreAlbums so the album being shown is not listed among its own
        // artist's other albums; the list is changed in place and the return value is not needed.
        removeCurrentAlbum(moreAlbumInfos);
        listAdapter.setCdInfo(album);
        bindAlbumInfo(album, albumStyle);
        showMoreAlbums(moreAlbumInfos, album.getArtistName());

        presenter.addSongs(album.getSongs(), new Action1<Boolean>() {
            @Override
            public void call(Boolean playAllEnabled) {
                // Enabled state and alpha follow the presenter's result: true gives 1.0, false
                // gives 0.3.
                playAllButton.setEnabled(playAllEnabled);
                if (playAllEnabled) {
                    playAllButton.setAlpha(1.0F);
                } else {
                    playAllButton.setAlpha(0.3F);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error, play_all_button is left fully enabled rather than dimmed.
                playAllButton.setEnabled(true);
                playAllButton.setAlpha(1.0F);
            }
        });
    }

    public final void updatePlayButtons(boolean enabled) {
        playText.setEnabled(enabled);
        addText.setEnabled(enabled);
        playAllButton.setEnabled(enabled);
        // 1.0 alpha when enabled and 0.3 when disabled, the same pair the addSongs callback uses.
        playText.setAlpha(enabled ? 1.0F : 0.3F);
        addText.setAlpha(enabled ? 1.0F : 0.3F);
        playAllButton.setAlpha(enabled ? 1.0F : 0.3F);
        ColorStateList nColor = getResources().getColorStateList(R.color.cd_header_text_color_n);
        ColorStateList dColor = getResources().getColorStateList(R.color.cd_header_text_color_d);
        playText.setTextColor(enabled ? nColor : dColor);
        addText.setTextColor(enabled ? nColor: dColor);
    }

    public final void showMoreAlbums(List<AlbumInfo> moreAlbums, String artistName) {
        // An empty list, including one emptied by removeCurrentAlbum, removes the footer row
        // instead of showing an empty strip.
        if (moreAlbums.size() > 0) {
            moreAlbumAdapter.setAlbums(moreAlbums);
            moreAlbumTitle
                    .setText(getString(R.string.online_small_album_other_artist_album,
                            artistName));
        } else {
            songListView.removeFooterView(footerView);
        }
    }

    public final void bindAlbumInfo(AlbumInfo album, StyleGroup albumStyle) {
        this.album = album;
        albumName = album.getAlbumName();
        artistName = album.getArtistName();
        String logoUrl = MusicUtils.getCoverUrl(album.getAlbumLogo());
        // The ImageViewAware wrapper targets coverImage with the square, rounded options from
        // initImageLoader.
        imageLoader.displayImage(logoUrl,
                new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(coverImage, true), displayOptions);
        albumNameText.setText(albumName);
        // Selecting the text view lets a long album name scroll as a marquee, if the layout
        // enables that.
        albumNameText.setSelected(true);
        titleBar.setCenterText(albumName);
        artistNameText.setText(artistName);
        // The 1000L literal makes the product a long, so a large publish time cannot overflow int
        // before getYear sees it.
        int publishYear = MusicUtils.getYear(album.getPublishTime() * 1000L);

        // A missing style gives an empty string from getStyleText, so the text still formats with
        // just the year.
        String infoString = getActivity().getResources().getString(
                R.string.online_cd_detail_countandstyle_extrainfo,
                getStyleText(albumStyle), String.valueOf(publishYear));

        infoText.setText(infoString);
    }

    @Override
    public void startAlbumDetailFragment(AlbumInfo album) {
        Navigator.openAlbumDetail(getFragmentController(),
                album.getAlbumId(), album.getArtistId());
    }

    @Override
    public void startArtistDetailFragment(long artistId) {
        Navigator.openArtistDetail(getFragmentController(), artistId);
    }

    @Override
    public void startMusicTabletMain(Intent intent) {
        super.startMusicTabletMain(intent);
        // Relaunches into the tablet main screen with this album's ids, then removes the task it
        // came from, whose id is read before the new activity starts.
        if (canHandleIntent(intent)) {
            Logger.log("AlbumDetail startMusicTabletMain...");
            int taskId = getActivity().getTaskId();
            Intent i = MusicUtils2.createMusicTabletIntent(getActivity());
            i.putExtra("extra_page_type", 2);
            i.putExtra("extra_artist_id", artistId);
            i.putExtra("extra_album_id", albumId);
            getActivity().startActivity(i);
            MusicUtils2.removeTask(getActivity(), taskId);
        }
    }

    @Override
    public void enableFavoriteBtn() {
        favoriteButton.setEnabled(true);
    }

    @Override
    public void onCollected(boolean collected) {
        if (collected) {
            // A collected album shows the unfavorite drawable, so the button offers the opposite
            // action.
            favoriteButton.setBackgroundResource(R.drawable.btn_unfavorite);
        } else {
            favoriteButton.setBackgroundResource(R.drawable.btn_favorite);
        }
    }

    public final List<AlbumInfo> removeCurrentAlbum(List<AlbumInfo> moreAlbumInfos) {
        // Removes every entry whose id equals albumId. Stepping i back after a removal rechecks
        // the element that shifted into that slot: for [current, current, other], both current
        // entries go and other stays.
        for (int i = 0; i < moreAlbumInfos.size(); i++) {
            if (moreAlbumInfos.get(i).getAlbumId() == albumId) {
                moreAlbumInfos.remove(i--);
            }
        }
        return moreAlbumInfos;
    }

    public final String getStyleText(StyleGroup albumType) {
        if (albumType == null) {
            return "";
        }
        // Only the first style is shown; a null group, null list or empty list gives an empty
        // string.
        List<Style> music = albumType.getStyleList();
        if (music == null || music.isEmpty()) {
            return "";
        }
        return music.get(0).getStyleName();
    }

    public final void loadCollectedState() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // TrackRepository is queried on the schedulers from applySchedulers, and the
                // result is handled in the subscriber.
                subscriber.onNext(TrackRepository.hasTracks());
            }
        }).compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean collected) {
                        AlbumDetailFragment.this.collected = collected;
                        // Stores the result and passes it to SearchActivity, as the receiver does
                        // when playback changes later.
                        notifySearchActivity(collected);
                    }
                });
    }

    @Override
    public void onGot(long playlistId) {
        // Ignores ids of zero or below and results that arrive before the album is loaded;
        // otherwise the album's songs are downloaded into the chosen playlist.
        if(playlistId > 0 && album != null){
            downloadPresenter.downloadSongs(album.getSongs(), playlistId);
        }
    }

    // Stops listening once a track is available.
    public final class MetaChangedReceiver extends BroadcastReceiver {

        public MetaChangedReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only metachanged broadcasts are handled; any other action is ignored.
            if ("com.mitara.music.metachanged".equals(action)) {
                Track track = MusicUtils2.getTrackFromIntent(intent);

                // Writes the fragment's collected field, so a later song tap skips registration
                // once a track has been seen.
                collected  = track != null;
                notifySearchActivity(collected);
                if(collected){
                    if(attachedActivity != null){
                        // The receiver unregisters itself and clears the field only when an
                        // activity is attached; otherwise it stays registered until onStop.
                        attachedActivity.unregisterReceiver(metaReceiver);
                        metaReceiver = null;
                    }
                }
            }
        }
    }

    public final void notifySearchActivity(boolean collected) {
        Activity activity = getActivity();
        // Only a SearchActivity host has a play bar to toggle; the instanceof test also rejects a
        // null activity.
        if (activity != null && activity instanceof SearchActivity) {
            SearchActivity searchActivity = (SearchActivity) activity;
            searchActivity.setPlayBarVisible(collected);
        }
    }
}
