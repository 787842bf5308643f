/*
 * Shows an online artist's page: a list header with logo, name, area, style, introduction and
 * collect/share buttons, a song list, and a footer with a horizontal row of albums. An
 * ArtistPresenter is created in onCreate, attached as the view in onViewCreated, and asked to
 * reload the artist on every onStart. It fills the views by calling back through the
 * ArtistDetailView methods such as showLoading, showArtistInfo, showArtistStyle, showSongList,
 * showAlbumList and onCollected. Clicks on header rows, songs and album cards go either to the
 * presenter or to Navigator. The scroll listener saves the list position, onStart restores it, and
 * onStop releases the presenter and recycles the adapter's holders.
 */
package com.mitara.music.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.music.util.ListEmptyView;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.SmartisanCompat;
import app.ui.adapter.OnlineSongAdapter;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.SongInfo;
import app.cloud.bean.Style;
import app.cloud.bean.StyleGroup;
import app.data2.Navigator;
import app.data2.ShareHelper2;
import app.presenter.ArtistPresenter;

import com.android.internal.widget.LinearLayoutManager;
import com.android.internal.widget.RecyclerView;
import com.mitara.music.R;
import com.mitara.music.adapters.MoreAlbumAdapter;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.cloudservice.response.SongsResponse;
import com.mitara.music.mvp.views.ArtistDetailView;
import com.mitara.music.ui.widgets.BackgroundListView;
import com.mitara.music.utils.ImageGetter;

import java.util.List;
import java.util.Objects;

import mitara.widget.TitleBar;

/**
 * This one object is the presenter's view and also the click listener for header rows, buttons,
 * song rows and album cards, so all click routing passes through it.
 */
public class ArtistDetailFragment extends AnimationFragment
        implements ArtistDetailView, MoreAlbumAdapter.OnRecyclerItemClickListener,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public OnlineSongAdapter listAdapter;
    public RecyclerView albumRecyclerView;
    public MoreAlbumAdapter moreAlbumAdapter;
    public ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;
    public BackgroundListView songListView;

    public ListEmptyView loadingHelper;
    public TitleBar titleBar;
    public ImageView backButton;
    public View footerView;
    public ImageView artistLogo;
    public TextView artistNameText;
    public TextView areaText;
    public TextView styleText;
    public ImageButton collectButton, shareButton;
    public TextView descriptionText, songsTitleText;
    public RelativeLayout descriptionLayout, addSongsLayout, moreLayout;

    /**
     * Adapter position of the first visible row, header included, taken when scrolling last went
     * idle. Together with savedTopOffset it is handed to setSelectionFromTop in onStart. Both
     * start at 0, so the first start shows the top of the list.
     */
    public int savedFirstPosition;
    public int savedTopOffset;

    /**
     * Read from the "online_artist_id" argument, or -1 when it is absent. It is passed to every
     * presenter refresh, to navigation and to sharing.
     */
    public long artistId;
    /**
     * Set only in showArtistInfo. Clicks that forward it before the artist has loaded pass null.
     */
    public String artistName;
    public ArtistPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageLoader();
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        artistId = getArguments().getLong("online_artist_id", -1);
        presenter = new ArtistPresenter();
        presenter.init();
    }

    /**
     * Called from onViewCreated, so the presenter is attached only after the fragment's view
     * exists. The show callbacks write into header and list fields assigned during
     * initContentView.
     */
    public final void bindPresenter() {
        presenter.attachView(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPresenter();
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // The outer frame is inflated first, then its content_container is filled by
        // initContentView.
        View contentView = inflater.inflate(R.layout.artist_detail_fragment, container, false);
        ViewGroup contentContainer = (ViewGroup) contentView.findViewById(R.id.content_container);
        initContentView(inflater, contentContainer);
        return contentView;
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the whole container.
        View view = inflater.inflate(R.layout.artist_detail_layout, container, true);
        songListView = (BackgroundListView) view.findViewById(R.id.listView6);

        // Header and footer are inflated without a parent because the ListView adopts them through
        // addHeaderView and addFooterView.
        View headerView = inflater.inflate(R.layout.artist_logo_style_group, null, false);
        footerView = inflater.inflate(R.layout.footer_more_album, null, false);
        // This must run before the setMaxTextSize calls below, which read the areaText and
        // styleText fields assigned here.
        initHeaderViews(headerView);
        initFooterViews(footerView);

        // The header takes list position 0. onItemClick and onItemLongClick subtract the header
        // count to get a song index.
        songListView.addHeaderView(headerView);
        songListView.addFooterView(footerView);
        songListView.setDividerHeight(0);
        songListView.setOnItemClickListener(this);
        // In compact mode long-press is not registered, so no song menu opens.
        if (!isCompactMode(getActivity())) {
            songListView.setOnItemLongClickListener(this);
        }
        // The adapter must be set before ListEmptyView wraps songListView.
        initListView();

        LinearLayout loadingView = (LinearLayout) view.findViewById(R.id.loadingView);
        loadingHelper = new ListEmptyView(songListView, loadingView, getActivity());
        SmartisanCompat.setMaxTextSize(areaText,
                getResources().getDimension(R.dimen.artist_area_text_size));
        SmartisanCompat.setMaxTextSize(styleText,
                getResources().getDimension(R.dimen.artist_style_text_size));

        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        // Back icon from the system theme resources
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        bindInsets(songListView, null);
    }

    public final void initHeaderViews(View headerView) {
        artistLogo = (ImageView) headerView.findViewById(R.id.artistLogo);
        artistNameText = (TextView) headerView.findViewById(R.id.artistName);
        areaText = (TextView) headerView.findViewById(R.id.areaText);
        styleText = (TextView) headerView.findViewById(R.id.styleText);
        collectButton = (ImageButton) headerView.findViewById(R.id.collect_artist);
        shareButton = (ImageButton) headerView.findViewById(R.id.share_artist);
        descriptionText = (TextView) headerView.findViewById(R.id.descriptionText);
        songsTitleText = (TextView) headerView.findViewById(R.id.songs_title_text);

        descriptionLayout = (RelativeLayout) headerView.findViewById(R.id.layout_introduction);
        addSongsLayout = (RelativeLayout) headerView.findViewById(R.id.layout_add_songs);
        descriptionLayout.setOnClickListener(this);
        addSongsLayout.setOnClickListener(this);
        artistNameText.setSelected(true);

        shareButton.setOnClickListener(this);
        // Stays disabled until the presenter calls enableFavoriteBtn.
        collectButton.setEnabled(false);
        collectButton.setOnClickListener(this);
    }

    public final void initFooterViews(View footerView) {
        albumRecyclerView = (RecyclerView) footerView.findViewById(R.id.recyclerView);
        moreLayout = (RelativeLayout) footerView.findViewById(R.id.layout_more_album);
        moreLayout.setOnClickListener(this);
        initAlbumRecycler();
    }

    public final void initAlbumRecycler() {
        moreAlbumAdapter = new MoreAlbumAdapter(getActivity());
        moreAlbumAdapter.setOnRecyclerItemClickListener(this);
        albumRecyclerView.setAdapter(moreAlbumAdapter);

        // Horizontal and not reversed, so albums run left to right across the footer.
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumRecyclerView.setLayoutManager(mLayoutManager);
    }

    public final void initListView() {
        songListView.setHeaderBackground(getResources().getDrawable(R.drawable.detail_item_bg));
        listAdapter = new OnlineSongAdapter(getActivity(), getFragmentController());
        listAdapter.setFragment(this);
        songListView.setAdapter(listAdapter);
        // scrollListener is a field initializer, so it already exists when the view is built.
        songListView.setOnScrollListener(scrollListener);
        setupTouchListener(songListView, listAdapter);
    }

    public final void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        int defaultBg = R.drawable.default_artist_bg;
        int roundUpBg = R.drawable.default_round_up_album_bg;
        // Truncating the dimension drops any fraction, so 7.5 px becomes a radius of 7.
        int round = (int) getResources().getDimension(R.dimen.default_album_round_radius);
        displayOptions = ImageGetter.buildSquareOptions(defaultBg, roundUpBg, round);
    }

    @Override
    public void showError() {
        // The retry click reloads the same artistId through the presenter.
        loadingHelper.showError(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.refreshArtist(artistId);
            }
        });
    }

    @Override
    public void showLoading() {
        loadingHelper.showLoading();
    }

    @Override
    public void hideLoading() {
        loadingHelper.hideAll();
    }

    @Override
    public void showAlbumList(List<AlbumInfo> albumInfoList) {
        // An empty list hides the "more albums" row. Nothing in this method makes it visible
        // again.
        if (albumInfoList.size() <= 0) {
            moreLayout.setVisibility(View.GONE);
        }
        moreAlbumAdapter.setAlbums(albumInfoList);
    }

    @Override
    public void showArtistInfo(Artist2 artist2) {
        artistName = artist2.getArtistName();
        String logoHttpUrl = MusicUtils.getThumbUrl400(artist2.getArtistLogo());
        // Passing true lets the image loader use the view's actual size when decoding the logo.
        ImageViewAware imageAware = new ImageViewAware(artistLogo, true);
        imageLoader.displayImage(logoHttpUrl, imageAware, displayOptions);
        String displayName = MusicUtils2.getDisplayArtist(artistName);
        artistNameText.setText(displayName);
        areaText.setText(artist2.getArea());
        String introduction = artist2.getDescription();

        // TextUtils.isEmpty treats both null and "" as no introduction, which hides the
        // introduction row and its text.
        if (TextUtils.isEmpty(introduction)) {
            descriptionLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
            // The description is parsed as HTML, so its markup is rendered rather than shown as
            // text.
            descriptionText.setText(Html.fromHtml(introduction));
        }

        // The title bar shows the same display name as the header.
        titleBar.setCenterText(displayName);
    }

    @Override
    public void showArtistStyle(StyleGroup stylegroup) {
        // getStyleName returns "" rather than null when there is no style, so a missing style
        // clears the text.
        String styleName = getStyleName(stylegroup);
        if (styleName != null) {
            styleText.setText(styleName);
        }
    }

    @Override
    public void showSongList(SongsResponse.Songs songInfos) {
        List<SongInfo> songInfoList = songInfos.songs;

        // The header title is always the same string resource, whatever the song count.
        String allSongsText = getString(R.string.album_add_all_songs);
        songsTitleText.setText(allSongsText);
        // The response's song list is handed to the adapter as it is.
        listAdapter.setSongs(songInfoList);
    }

    // Remembers the list position so it can be restored in onStart
    public final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The position is saved only when scrolling stops, but the offset is updated on every
            // state change.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                savedFirstPosition = songListView.getFirstVisiblePosition();
            }
            if (songListView.getChildCount() > 0) {
                View firstView = songListView.getChildAt(0);
                // Child 0 is the first visible row, and its top is negative when the row is partly
                // scrolled off. For example, -40 restores that row 40 px above the list's top
                // edge.
                savedTopOffset = firstView != null ? firstView.getTop() : 0;
            }
        }

        @Override
        public void onScroll(
                AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The artist is reloaded on every start, including a return from another page.
        presenter.refreshArtist(artistId);
        // Restores the position and offset saved by scrollListener.
        songListView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.release();
        // A zero-distance smooth scroll stops any fling in progress, so the list is still before
        // its holders are recycled.
        songListView.smoothScrollBy(0, 0);
        listAdapter.recycleHolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.clearData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_more_album:
                presenter.openAlbums();
                break;
            case R.id.layout_add_songs:
                // Both this and the introduction row pass artistName, which is null until
                // showArtistInfo has run.
                Navigator.openHotSongs(getFragmentController(), artistId, artistName);
                break;
            case R.id.layout_introduction:
                Navigator.openArtistInfo(getFragmentController(), artistId, artistName);
                break;
            case R.id.share_artist:
                ShareHelper2.getInstance().shareArtist(
                        Objects.requireNonNull(getActivity()), artistName, artistId);
                break;
            case R.id.collect_artist:
                presenter.toggleCollect();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onRecyclerItemLongClick(View v, AlbumInfo themeInfo) {
        // The presenter's return value decides whether the long press is consumed.
        return presenter.showAlbumMenu(v, themeInfo);
    }

    @Override
    public void onRecyclerItemClick(AlbumInfo model) {
        presenter.openAlbumDetail(model);
    }

    @Override
    public void startAlbumDetailFragment(AlbumInfo album) {
        // The album detail page is opened with both the album id and the artist id.
        Navigator.openAlbumDetail(getFragmentController(),
                album.getAlbumId(), album.getArtistId());
    }

    @Override
    public void startNetAlbumsFragment(long artistId, String artistLogo) {
        Bundle bundle = new Bundle();
        // Uses the same "online_artist_id" key this fragment reads, together with the logo and the
        // display name.
        bundle.putLong("online_artist_id", artistId);
        bundle.putString("avatar", artistLogo);
        bundle.putString("artist", MusicUtils2.getDisplayArtist(artistName));
        // The parent fragment must be a FragmentController, or this cast throws
        // ClassCastException.
        FragmentController controller = (FragmentController) getParentFragment();

        NetAlbumsFragment fragment = new NetAlbumsFragment();
        fragment.setArguments(bundle);
        controller.addFragmentToStack(fragment);
    }

    /**
     * Only the first style is used. For a list [Rock, Pop] this returns "Rock", and a null group
     * or an empty or null list returns "".
     */
    public final String getStyleName(StyleGroup stylegroup) {
        if (stylegroup == null) {
            return "";
        }

        List<Style> styleList = stylegroup.getStyleList();

        if (styleList == null || styleList.isEmpty()) {
            return "";
        }

        return styleList.get(0).getStyleName();
    }

    @Override
    public void onCollected(boolean bCollected) {
        // Only the button's background changes to show the collected state. Enabling is handled
        // separately by enableFavoriteBtn.
        if (bCollected) {
            collectButton.setBackgroundResource(R.drawable.btn_artist_collected);
        } else {
            collectButton.setBackgroundResource(R.drawable.btn_artist_collect);
        }
    }

    @Override
    public void enableFavoriteBtn() {
        collectButton.setEnabled(true);
    }

    @Override
    public void startMusicTabletMain(Intent intent) {
        super.startMusicTabletMain(intent);
        // The task id is captured before the tablet activity starts, and that task is removed
        // afterwards. Page type 1 and the artist id tell the new activity what to open.
        if (canHandleIntent(intent)) {
            Logger.log("ArtistDetail startMusicTabletMain...");
            int taskId = getActivity().getTaskId();
            Intent newIntent = MusicUtils2.createMusicTabletIntent(getActivity());
            newIntent.putExtra("extra_page_type", 1);
            newIntent.putExtra("extra_artist_id", artistId);
            getActivity().startActivity(newIntent);
            MusicUtils2.removeTask(getActivity(), taskId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // With one header, a tap at list position 3 becomes song index 2, and a tap on the header
        // itself becomes -1.
        int realIndex = index;
        if (songListView.getHeaderViewsCount() != 0) {
            realIndex = index - songListView.getHeaderViewsCount();
        }
        presenter.playSong(realIndex);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same header offset as onItemClick, so menus and playback refer to the same song
        // index.
        int realIndex = position;
        if (songListView.getHeaderViewsCount() != 0) {
            realIndex = position - songListView.getHeaderViewsCount();
        }
        return presenter.showSongMenu(view, realIndex);
    }
}
