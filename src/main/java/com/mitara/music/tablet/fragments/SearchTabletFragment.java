/*
 * Tablet search page whose text comes from the host MusicTabletMain activity through the
 * SearchTextChangeListener callback, which is registered in onResume and removed in onPause. Each
 * text change goes to localSearchPresenter, which fills a sectioned result list, keeps the keyword
 * history and opens detail or "more" pages. netSearchPresenter feeds a second, single-section list
 * that can load further pages. Both presenters call back into this fragment through the SearchView
 * and SearchMoreView methods. Those callbacks switch which of three panes is visible: the history
 * page, the sectioned result list, or the single-section list, with a shared loading/empty view.
 */
package com.mitara.music.tablet.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.NonNullChecks;
import app.music.util.ViewUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.ui.adapter.MixedMediaAdapter;
import app.cloud.bean.SongInfo;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.data2.Navigator;
import app.data2.ValueHolder;
import app.data2.SearchResult2;
import app.data2.ShareHelper2;
import app.presenter.SearchMorePresenter;
import app.presenter.SearchPresenter;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.adapters.SearchResultAdapter;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.AlbumTrackFragment;
import com.mitara.music.fragments.ArtistAlbumsFragment;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.LocalSearchMoreFragment;
import com.mitara.music.fragments.NetSearchMoreFragment;
import com.mitara.music.mvp.views.SearchMoreView;
import com.mitara.music.mvp.views.SearchView;
import com.mitara.music.tablet.activities.MusicTabletMain;
import com.mitara.music.tablet.base.SearchTextChangeListener;
import com.mitara.music.ui.widgets.PinnedHeaderListView;
import com.mitara.music.ui.widgets.SearchFlowLayout;
import com.mitara.music.ui.widgets.XListView;

import java.util.ArrayList;
import java.util.List;

import mitara.widget.ButtonGroup;

/**
 * Acts as the view for both presenters, as the click and long-click target of the result lists and
 * as the activity's search text listener, so most public methods here are callbacks rather than
 * entry points.
 */
public class SearchTabletFragment extends AnimationFragment implements SearchView, SearchMoreView, SearchResultAdapter.OnMoreClickListener,
        AdapterView.OnItemLongClickListener, SearchTextChangeListener, View.OnClickListener {
    public LayoutInflater layoutInflater;
    public SearchResultAdapter searchResultAdapter;
    public SearchPresenter localSearchPresenter;
    public MixedMediaAdapter searchMoreAdapter;
    public SearchMorePresenter netSearchPresenter;
    public View headerView;
    public ButtonGroup contentTypeGroup;
    public PinnedHeaderListView resultListView;
    public XListView moreListView;
    public View footerView;
    public ProgressBar loadingProgress;
    public View loadingView;
    public TextView emptyText;
    public View resultPage;
    public View historyPage;
    public TextView contentTypeText;
    /**
     * Current keyword, later passed to searches, "more" pages and adapters; it may become null
     * when the arguments lack the key, which the TextUtils.isEmpty check in onResume tolerates.
     */
    public String searchWord = "";
    public String[] contentTypeNames;
    /**
     * Index into contentTypeNames when the header label is set; Bundle.getInt yields 0 when the
     * argument is absent.
     */
    public int searchContentType = 0;
    public SearchFlowLayout historyLayout;
    public ImageView clearButton;
    public View historyHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenters exist from onCreate onward, before any views, because inflateLayout attaches
        // them and the lifecycle callbacks below forward to them.
        localSearchPresenter = new SearchPresenter();
        localSearchPresenter.onCreate();

        netSearchPresenter = new SearchMorePresenter();
        netSearchPresenter.onCreate();

        // The starting keyword and content type are only stored here; the search itself runs in
        // onResume.
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchWord = bundle.getString("search_key_extra");
            searchContentType = bundle.getInt("search_content_type_extra");
            Logger.log("onCreate mSearchWord:" + searchWord + " , " + searchContentType);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        localSearchPresenter.onStart();
        netSearchPresenter.onStart();
        // The adapters are created in initResultViews, so the layout must already be inflated when
        // onStart runs or these calls throw.
        searchResultAdapter.notifyDataSetChanged();
        searchMoreAdapter.notifyDataSetChanged();
        setPadding(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A zero-distance smooth scroll stops any fling still running before the adapters drop
        // their holders below.
        resultListView.smoothScrollBy(0, 0);
        moreListView.smoothScrollBy(0, 0);
        searchResultAdapter.releaseHolders();
        searchMoreAdapter.clearHolders();
        localSearchPresenter.onStop();
        netSearchPresenter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localSearchPresenter.onDestroy();
        netSearchPresenter.onDestroy();
    }

    /**
     * Passing null unregisters the fragment; on any host other than MusicTabletMain nothing is
     * registered, so text changes never reach onTextChange.
     */
    public final void setTextChangeListener(SearchTextChangeListener listener) {
        Activity activity = getActivity();
        if (activity instanceof MusicTabletMain) {
            ((MusicTabletMain) activity).setSearchListener(listener);
        }
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // Presenters get their view here, before any widget exists, so a presenter callback
        // arriving before initViews finishes would touch null fields.
        localSearchPresenter.attachView(this);
        netSearchPresenter.attachView(this);
        Activity activity = getActivity();
        contentTypeNames = activity.getResources().getStringArray(R.array.search_type_list);
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.search_fragment_layout_tablet, container, false);
        // The header must exist before initViews, because initResultViews adds it to moreListView;
        // inflated without a parent, so its own layout params are not applied against a container.
        headerView = inflater.inflate(R.layout.search_result_header_layout, null);
        initHeaderView(headerView);
        initViews(view);
        return view;
    }

    public static void forwardSearch(SearchTabletFragment searchFragment, String keyword) {
        searchFragment.submitSearch(keyword);
    }

    /**
     * Routes a keyword through the activity's search box so the activity's search handling runs
     * and, while registered, calls back into onTextChange; the history entry is saved even when
     * the host is not MusicTabletMain.
     */
    public final void submitSearch(String keyword) {
        if (getActivity() instanceof MusicTabletMain) {
            ((MusicTabletMain) getActivity()).setSearchText(keyword);
            ((MusicTabletMain) getActivity()).onSearch(keyword);
        }
        localSearchPresenter.saveSearchHistory(keyword);
    }

    public final void initViews(View parentView) {
        initResultViews(parentView);
        initHistoryView(parentView);
    }

    public final void initHistoryView(View parentView) {
        historyPage = parentView.findViewById(R.id.tab_history_page);
        historyLayout = (SearchFlowLayout) historyPage.findViewById(R.id.history_layout);
        clearButton = (ImageView) historyPage.findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(this);
        historyHeader = historyPage.findViewById(R.id.history_header_layout);
    }

    public final void initResultViews(View parentView) {
        resultPage = parentView.findViewById(R.id.result_page);
        resultListView = (PinnedHeaderListView) resultPage.findViewById(R.id.search_result_list);
        moreListView = (XListView) resultPage.findViewById(R.id.search_more_list);
        loadingView = resultPage.findViewById(R.id.loading_view);
        emptyText = (TextView) loadingView.findViewById(R.id.empty_text);
        loadingProgress = (ProgressBar) loadingView.findViewById(R.id.loading_progress);
        // footerView below is inflated with layoutInflater, which inflateLayout sets before
        // calling initViews.
        searchResultAdapter = new SearchResultAdapter(getActivity(), getFragmentController(), this);
        searchResultAdapter.setFragment(this);
        resultListView.setNeedConfigureHeader(false);
        resultListView.setAdapter(searchResultAdapter);
        resultListView.setOnItemClickListener(resultItemClickListener);
        resultListView.setOnItemLongClickListener(this);
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        searchMoreAdapter = new MixedMediaAdapter(getActivity(), getFragmentController());
        searchMoreAdapter.setFragment(this);
        footerView = layoutInflater.inflate(R.layout.xiami_footer, moreListView, false);
        moreListView.setAdapter(searchMoreAdapter);
        moreListView.setOnItemClickListener(moreItemClickListener);
        moreListView.setOnItemLongClickListener(itemLongClickListener);
        // The header is added as not selectable, and it shifts every adapter position in this list
        // by one, which the click listeners undo.
        moreListView.addHeaderView(headerView, null, false);
        moreListView.addFooterView(footerView, null, false);
        // The footer starts collapsed; setPullLoadEnable, showNoMoreResult and loadMoreError
        // collapse it again whenever loading more is turned off.
        ViewUtils.setHeightZero(footerView);
        moreListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public boolean allowToLoadMore(Context context) {
                // A manual load-more is refused with a toast when there is no network; automatic
                // loading is allowed only on Wi-Fi.
                if (!MusicUtils.isNetworkAvailable(context)) {
                    MusicUtils2.showToast(context, context.getString(R.string.net_error));
                    return false;
                }
                return true;
            }

            @Override
            public boolean allowToLoadMoreAutomatical(Context context) {
                return MusicUtils.isOnWifi(context);
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        moreListView.setOnXScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onXScrolling(View view) {
            }
        });
        contentTypeGroup = (ButtonGroup) parentView.findViewById(R.id.content_type_group);
        // The content type buttons are never shown on this page; the type comes from the activity
        // through onTextChange.
        contentTypeGroup.setVisibility(View.GONE);
    }

    public final void initHeaderView(View headerView) {
        contentTypeText = (TextView) headerView.findViewById(R.id.content_type);
        View subTitleLayout = headerView.findViewById(R.id.sub_title_layout);
        subTitleLayout.setVisibility(View.GONE);
    }

    @Override
    public void setPadding(boolean needPadding) {
    }

    /**
     * Handles taps on the sectioned list; header taps are ignored, and an item tap reaches
     * localSearchPresenter 500 ms later on the UI thread, with the section and in-section position
     * captured at tap time.
     */
    public final PinnedHeaderListView.SectionItemClickListener resultItemClickListener = new PinnedHeaderListView.SectionItemClickListener() {
        @Override
        public void onSectionItemClick(AdapterView<?> parent, final View view, final int section, final int position, long id) {
            ViewUtils.setItemClickListenerDelayed(parent, this);
            resultListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    localSearchPresenter.onResultClick(section, position);
                }
            }, 500);
        }

        @Override
        public void onHeaderItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    public final AdapterView.OnItemClickListener moreItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ViewUtils.setItemClickListenerDelayed(parent, this);
            // Positions from the list include the header view
            if (moreListView.getHeaderViewsCount() != 0) {
                position = position - moreListView.getHeaderViewsCount();
            }
            // Example: with one header view, a tap on list row 3 opens adapter item 2; the true
            // flag is passed through to the presenter unchanged.
            netSearchPresenter.openItem(position, true);
        }
    };

    public final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {
            if (moreListView.getHeaderViewsCount() != 0) {
                position = position - moreListView.getHeaderViewsCount();
            }
            // A long press on the header row maps to -1 (row 0 minus one header), so it is not
            // consumed and no menu is shown.
            if (position == -1) {
                return false;
            }
            return netSearchPresenter.showItemMenu(view, position);
        }
    };

    public final void loadMore() {
        netSearchPresenter.loadMore();
    }


    @Override
    public void showNoMoreResult(String tip) {
        MusicUtils2.showToast(getActivity(), tip);
        // Turning off pull loading and collapsing the footer ends paging for the current result
        // set until load-more is enabled again.
        moreListView.setPullLoadEnable(false);
        ViewUtils.setHeightZero(footerView);
    }

    @Override
    public void loadMoreError() {
        moreListView.setPullLoadEnable(false);
        ViewUtils.setHeightZero(footerView);
    }

    @Override
    public void showLoadingMore() {
        //do nothing
    }

    @Override
    public void dismissLoadingMore() {
        //do nothing
    }

    @Override
    public void onSourceTypeChanged(int toSourceType) {
        //do nothing
    }

    @Override
    public void hideLoading() {
        //do nothing
    }

    @Override
    public void onContentTypeChanged(int type) {
        // The type indexes the string array directly, so a value outside the array's range throws.
        contentTypeText.setText(contentTypeNames[type]);
    }

    @Override
    public FragmentController getFragmentController() {
        // Every navigation below goes through the parent fragment; this cast throws if the parent
        // is not a FragmentController, and the result is null if there is no parent.
        return (FragmentController) getParentFragment();
    }

    @Override
    public void playSong(ValueHolder songHolder) {
        // The holder flag selects the payload type: true means an online SongInfo, false a local
        // Track; a flag that does not match the value fails at the cast.
        if (songHolder.getFlag()) {
            playOnlineSong((SongInfo) songHolder.getValue());
        } else {
            playLocalSong((Track) songHolder.getValue());
        }
    }

    @Override
    public void setPullLoadEnable(boolean isEnable) {
        moreListView.setPullLoadEnable(isEnable);
        // Enabling leaves the footer height as it is; only disabling collapses it here.
        if (!isEnable) {
            ViewUtils.setHeightZero(footerView);
        }
    }

    @Override
    public void enterCollectDetail(MusicCollection collection) {
        Navigator.openCollectionDetail(getFragmentController(), collection.getCollectionId());
    }

    @Override
    public void enterNetSearchMore(int searchContentType, String title, String searchWord) {
        Bundle bundle = new Bundle();
        bundle.putString("leftKey", title);
        // Source type 1 marks the online "more" page; enterLocalSearchMore builds the same bundle
        // with 0 and a different fragment class.
        bundle.putInt("search_source_type", 1);
        bundle.putInt("search_content_type",
                searchContentType);
        bundle.putString("key", searchWord);
        FragmentController controller = (FragmentController) getParentFragment();
        NetSearchMoreFragment fragment = new NetSearchMoreFragment();
        fragment.setArguments(bundle);
        controller.addFragmentToStack(fragment);
    }

    @Override
    public void enterLocalSearchMore(int searchContentType, String title, String searchWord) {
        Bundle bundle = new Bundle();
        bundle.putString("leftKey", title);
        bundle.putInt("search_source_type", 0);
        bundle.putInt("search_content_type",
                searchContentType);
        bundle.putString("key", searchWord);
        FragmentController controller = (FragmentController) getParentFragment();
        LocalSearchMoreFragment fragment = new LocalSearchMoreFragment();
        fragment.setArguments(bundle);
        controller.addFragmentToStack(fragment);
    }

    @Override
    public void enterAlbumDetail(ValueHolder valueHolder) {
        if (valueHolder.getFlag()) {
            enterOnlineAlbumDetail((AlbumInfo) valueHolder.getValue());
        } else {
            enterLocalAlbumDetail((Album) valueHolder.getValue());
        }
    }

    @Override
    public void enterArtistDetail(ValueHolder artistHolder) {
        if (artistHolder.getFlag()) {
            enterOnlineArtistDetail((Artist2) artistHolder.getValue());
        } else {
            enterLocalArtistDetail((Artist) artistHolder.getValue());
        }
    }

    @Override
    public void enterOnlineAlbumDetail(AlbumInfo albumInfo) {
        Navigator.openAlbumDetail(getFragmentController(), albumInfo.getAlbumId(), albumInfo.getArtistId());
    }

    @Override
    public void enterOnlineArtistDetail(Artist2 artist2) {
        Navigator.openArtistDetail(getFragmentController(), artist2.getArtistId());
    }

    @Override
    public void enterLocalAlbumDetail(Album album) {
        Bundle bundle = new Bundle();
        bundle.putString("leftKey", getString(R.string.tab_albums));
        // Track type 0 with the albums tab title; openOnlyAlbum opens the same fragment with type
        // 1, the artists tab title and the artist's id and album artist.
        bundle.putInt("album_track_type", 0);
        bundle.putParcelable("album_entity", album);
        FragmentController controller = (FragmentController) getParentFragment();
        Fragment fragment = new AlbumTrackFragment();
        fragment.setArguments(bundle);
        controller.addFragmentToStack(fragment);
    }

    @Override
    public void enterLocalArtistDetail(Artist artist) {
        // An artist with several albums opens the album list; otherwise the tracks of the single
        // album open directly.
        if (artist.isHasMoreAlbum()) {
            openArtistAlbums(artist);
        } else {
            openOnlyAlbum(artist);
        }
    }

    public final void openArtistAlbums(Artist artist) {
        Bundle bundle = new Bundle();
        bundle.putString("artist", artist.getArtistName());
        bundle.putParcelable("artist_entity", artist);
        FragmentController controller = (FragmentController) getParentFragment();
        Fragment fragment = new ArtistAlbumsFragment();
        fragment.setArguments(bundle);
        controller.addFragmentToStack(fragment);
    }

    public final void openOnlyAlbum(Artist artist) {
        Album album = artist.getOnlyAlbum();
        Bundle bundle = new Bundle();
        bundle.putString("leftKey", getString(R.string.tab_artists));
        bundle.putInt("album_track_type", 1);
        bundle.putParcelable("album_entity", album);
        bundle.putLong("artist_id", artist.getArtistId());
        bundle.putString("album_artist", artist.getAlbumArtist());
        FragmentController controller = (FragmentController) getParentFragment();
        Fragment fragment = new AlbumTrackFragment();
        fragment.setArguments(bundle);
        controller.addFragmentToStack(fragment);
    }

    @Override
    public void onMoreClicked(final int section) {
        resultListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // searchWord is read when the runnable runs, 500 ms after the tap, so a text
                // change within that delay changes which keyword the "more" page gets.
                localSearchPresenter.openSearchMore(section, searchWord);
            }
        }, 500);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        int section = searchResultAdapter.getSectionForPosition(position);
        int pos = searchResultAdapter.getPositionInSection(position);
        // The adapter converts the flat list position into section and in-section position; -1
        // means there is no item to act on, so the press is not consumed.
        if (pos == -1) {
            return false;
        }
        return localSearchPresenter.showResultMenu(view, section, pos);
    }

    @Override
    public void playLocalSong(Track song) {
        ArrayList<Track> trackList = new ArrayList<>();
        trackList.add(song);
        // Each play call builds a one-element list and starts at index 0, so only the chosen song
        // is queued.
        MusicUtils2.playTracksFrom(SmartisanApplication.getApplication(), trackList, 0);
    }

    @Override
    public void playOnlineSong(SongInfo song) {
        List<SongInfo> list = new ArrayList<>();
        list.add(song);
        ShareHelper2.getInstance().playSongs(list, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        localSearchPresenter.onResume();
        netSearchPresenter.onResume();
        setTextChangeListener(this);
        // Every resume repeats the first-page search for the stored keyword, whether it came from
        // the arguments or from the last text change, and hands the keyword to both presenters.
        if (!TextUtils.isEmpty(searchWord)) {
            localSearchPresenter.searchFirstPage(searchWord, searchContentType);
            localSearchPresenter.setKeyword(searchWord);
            netSearchPresenter.setKeyword(searchWord);
        }
    }

    @Override
    public void onTextChange(String text, int searchContentType) {
        Logger.log("onTextChange text:" + text + " mSearchWord:" + searchWord + " searchContentType:" + searchContentType);
        // Both fields are updated before the search so later "more" pages, load-more and adapter
        // highlighting use the new keyword and type.
        searchWord = text;
        this.searchContentType = searchContentType;
        localSearchPresenter.searchFirstPage(searchWord, this.searchContentType);
        localSearchPresenter.setKeyword(text);
        netSearchPresenter.setKeyword(text);
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        // Throws if the fragment is already detached; otherwise the soft keyboard is kept hidden
        // after leaving the page.
        NonNullChecks.requireNonNull(activity);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Unregistering here means text typed while this page is paused no longer triggers
        // searches in it.
        setTextChangeListener(null);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void showLoading(boolean isGreenDog) {
        searchResultAdapter.clearGroups();
        loadingView.setVisibility(View.VISIBLE);
        // The flag only decides whether the spinner shows; the loading text is set but stays
        // hidden either way.
        if (isGreenDog) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.GONE);
        }
        historyPage.setVisibility(View.GONE);
        resultPage.setVisibility(View.VISIBLE);
        resultListView.setVisibility(View.GONE);
        emptyText.setText(R.string.loading);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void displaySearchHistory(List<String> keywordHistoryList) {
        // One layout params instance is shared by every history item added below.
        ViewGroup.MarginLayoutParams historyParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        historyLayout.removeAllViews();
        if (keywordHistoryList.isEmpty()) {
            historyHeader.setVisibility(View.GONE);
        } else {
            historyHeader.setVisibility(View.VISIBLE);
            for (final String s : keywordHistoryList) {
                Activity activity = getActivity();
                if (activity != null) {
                    TextView historyItem = new TextView(activity);
                    historyItem.setSingleLine(true);
                    historyItem.setEllipsize(TextUtils.TruncateAt.END);
                    historyItem.setText(s);
                    // Each keyword becomes a single-line, end-ellipsized chip; tapping it re-runs
                    // the search through the activity and saves the keyword to history again.
                    historyItem.setTextColor(0x66000000);
                    historyItem.setGravity(Gravity.CENTER);
                    historyItem.setTextSize(13.5f);
                    historyItem.setBackgroundResource(R.drawable.search_history_item_bg);
                    historyItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v instanceof TextView) {
                                String text = ((TextView) v).getText().toString();
                                forwardSearch(SearchTabletFragment.this, text);
                            }
                        }
                    });
                    historyLayout.addView(historyItem, historyParams);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.clear_btn == view.getId()) {
            localSearchPresenter.clearSearchHistory();
        }
    }

    @Override
    public void backToDefaultPage() {
        searchResultAdapter.clearGroups();
        // Results are cleared and history is reloaded before the history page is shown again.
        localSearchPresenter.loadSearchHistory();
        historyPage.setVisibility(View.VISIBLE);
        resultPage.setVisibility(View.GONE);
    }

    @Override
    public void showSearchResult(List<SearchResult2.Section> result) {
        moreListView.setVisibility(View.GONE);
        resultPage.setVisibility(View.VISIBLE);
        historyPage.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
        // The adapter gets the current keyword together with the sections.
        searchResultAdapter.setGroups(result, searchWord);
    }

    @Override
    public void showError(String tip) {
        // Any error is shown as the no-result state; the tip text is not displayed.
        showNoResult();
    }

    @Override
    public void showMoreResult(SearchResult2.Section result) {
        searchMoreAdapter.setData(result, searchWord, true);
    }

    @Override
    public void backToSearchPage() {
        historyPage.setVisibility(View.GONE);
        resultPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showResult(SearchResult2.Section result) {
        resultListView.setVisibility(View.GONE);
        moreListView.setVisibility(View.VISIBLE);
        resultPage.setVisibility(View.VISIBLE);
        historyPage.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        // The header label follows localSearchPresenter's search type and indexes contentTypeNames
        // directly, like onContentTypeChanged.
        int type = localSearchPresenter.getSearchType();
        contentTypeText.setText(contentTypeNames[type]);
        searchMoreAdapter.setData(result, searchWord, true);
    }

    @Override
    public void showNoResult() {
        resultPage.setVisibility(View.VISIBLE);
        historyPage.setVisibility(View.GONE);
        searchResultAdapter.clearGroups();
        resultListView.setVisibility(View.GONE);
        moreListView.setVisibility(View.GONE);
        // The loading view doubles as the empty state: spinner hidden and the no-result text
        // shown.
        loadingView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        emptyText.setText(R.string.search_no_result);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        super.initContentView(inflater, container);
    }
}
