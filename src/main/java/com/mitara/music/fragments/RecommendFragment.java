/*
 * Builds and runs the online-music recommendation page: a paging top banner with radio-button
 * dots, a single middle ad banner, a recommended-collection grid, daily and hot song lists, and a
 * promotion album grid. NetRecommendPresenter drives the content: the fragment attaches itself as
 * the presenter's view in onViewCreated, requests data through onRefresh, and the presenter pushes
 * lists back through the show* callbacks, which only fill adapters that bindViews creates. In
 * layout mode the content layout is inflated later through a delayed handler message, and a
 * broadcast receiver reloads data once network use is allowed. Otherwise views are bound directly
 * in onCreateView and data is refreshed on every onStart. Song actions coming from the adapters,
 * the presenter and the tablet context menu all end in the *Impl methods.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.music.util.TrackerReporter;
import app.music.util.PrefUtils;
import app.music.util.AdReporter;
import app.music.util.RxUtils;
import app.music.util.ToastManager;
import app.music.util.Id3EditNavigator;
import app.music.util.ViewUtils;
import app.music.util.ShareSongTask;
import app.music.util.Logger;
import app.music.util.MeRadioManager;
import app.music.util.MusicUtils2;
import app.ui.adapter.AlbumPreviewAdapter;
import app.ui.adapter.BannerAdapter;
import app.ui.adapter.ThumbnailGridAdapter;
import app.ui.adapter.ActivitySongAdapter;
import app.ui.adapter.TrackPreviewAdapter;
import app.cloud.bean.SongInfo;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.CachedBanner;
import app.account.CloudServiceProvider;
import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.Navigator;
import app.data2.ShareHelper2;
import app.data2.DownloadManager;
import app.data2.LoadingDialog;
import app.data2.UserSession;
import app.download.NetworkUtils;
import app.presenter.DownloadPresenter;
import app.presenter.NetRecommendPresenter;
import app.ui.touch.ListTouchListener;
import app.music.tablet.popup.BasePopupWindow;

import com.mitara.music.R;
import com.mitara.music.activities.PlaybackActivity;
import com.mitara.music.base.ChildFragment;
import com.mitara.music.base.ISetShowingPopupListener;
import com.mitara.music.cloudservice.Bean.BannerInterface;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.LoginView;
import com.mitara.music.mvp.views.NetRecommendView;
import com.mitara.music.tablet.base.OnNetMusicVoiceCommandListener;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;
import com.mitara.music.utils.ImageGetter;
import com.mitara.music.views.ExpandableGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import mitara.app.SmartisanProgressDialog;
import mitara.view.ViewPager;

/**
 * 推荐Fragment
 */
public class RecommendFragment extends ChildFragment implements NetRecommendView,
        AdapterView.OnItemClickListener, View.OnClickListener, LoginView,
        OnNetMusicVoiceCommandListener.CallBack, ISetShowingPopupListener {
    /**
     * Message code used to defer content inflation in layout mode; the handler below does not read
     * the code and inflates on any message, and onDestroy removes pending messages with this code.
     */
    protected static final int MSG_UI_INFLATE = 100;
    /**
     * Collects every collect or uncollect request subscription so onDestroy can unsubscribe them
     * together and no toast callback runs after the fragment is gone.
     */
    public CompositeSubscription collectSubscriptions;
    /**
     * Found in onCreateView from the container layout, so it exists before bindViews; in layout
     * mode inflateContentLayout replaces its child, and onStop reads its scroll offset to hand to
     * the presenter.
     */
    public ScrollView scrollContainer;
    /**
     * Loading overlay; in the error state it also becomes the tap target that retries the refresh.
     */
    public View loadingLayout;
    public View loadingSpinner;
    /**
     * Shared text view: showLoading puts the loading string in it, and showErrorState replaces
     * that with the failure and retry message.
     */
    public TextView errorText;

    /**
     * These views stay null until bindViews runs; in layout mode that happens only after the
     * handler message, which is why several callbacks below null-check them.
     */
    public ViewPager bannerPager;
    public FrameLayout middleBannerLayout;
    public ImageView middleBannerImage;
    public RadioGroup bannerIndicator;
    public ImageView bannerPlaceholder;
    public ExpandableGridView recommendGrid;
    public ListView dailySongList;
    public ListView hotSongList;
    public GridView promotionGrid;

    /**
     * Created at the end of bindViews; the presenter's show* callbacks write straight into them.
     */
    public BannerAdapter bannerAdapter;
    public ThumbnailGridAdapter recommendCollectionAdapter;
    public ActivitySongAdapter dailySongAdapter;
    public TrackPreviewAdapter hotSongAdapter;
    public AlbumPreviewAdapter promotionAdapter;

    public NetRecommendPresenter presenter;
    public DownloadPresenter downloadPresenter;
    /**
     * Created only in compact mode by initVoiceCommandListeners, so they stay null otherwise.
     */
    public ListTouchListener dailySongTouchListener;
    public ListTouchListener hotSongTouchListener;
    public SmartisanProgressDialog progressDialog;
    /**
     * Attached as the view of downloadPresenter, which reports download progress through it.
     */
    public LoadingDialog loadingDialog;
    /**
     * Non-null only while registered; unregisterRefreshReceiver resets it so a second unregister
     * is a no-op.
     */
    public RefreshReceiver refreshReceiver;
    /**
     * Most recent popup reported through setShowingPopup; it is dismissed when the page scrolls
     * and when the fragment is destroyed.
     */
    public BasePopupWindow showingPopup;
    /**
     * Created with the thread of the code that constructs the fragment; any message it receives
     * triggers a full content inflation.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            inflateContentLayout();
        }
    };

    /**
     * 刷新云音乐数据的广播
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // 重新加载数据子view
            loadData();
        }
    }

    /**
     * The composite exists from construction, so collectImpl and onDestroy can use it whether or
     * not views were ever bound.
     */
    public RecommendFragment() {
        collectSubscriptions = new CompositeSubscription();
    }

    /**
     * Needs bannerPager from bindViews and the presenter from onCreate; the presenter also keeps
     * the pager so it can act on it directly.
     */
    public final void initBannerAdapter() {
        bannerAdapter = new BannerAdapter(getActivity(), getFragmentController());
        bannerPager.setAdapter(bannerAdapter);
        presenter.setBannerPager(bannerPager);
    }


    /**
     * Gated by the network-use preference: with no activity or with network use disallowed,
     * nothing is requested and the scroll container becomes INVISIBLE, which keeps its layout
     * space but hides the content.
     */
    public final void loadData() {
        Activity activity = getActivity();
        if (activity == null || !PrefUtils.isNetFlowAllowed(activity)) {
            if (scrollContainer != null) {
                scrollContainer.setVisibility(View.INVISIBLE);
            }
            return;
        }
        Logger.log("RecommendFragment loadData ...");
        if (scrollContainer != null) {
            scrollContainer.setVisibility(View.VISIBLE);
        }
        presenter.onRefresh();
    }

    /**
     * Resumes whatever is queued in the playback service; if there is no service nothing happens,
     * and any exception from the call is printed and swallowed.
     */
    public final void playNow() {
        Logger.log("RecommendFragment playNow ...");
        try {
            if (MusicUtils2.service != null) {
                MusicUtils2.service.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The presenter builds and starts the radio queue; when it is ready it calls meRadioPlay back.
     */
    public final void playRecommendRadio() {
        Logger.log("RecommendFragment playRecommendRadio ...");
        presenter.startMeRadio(getActivity());
    }

    /**
     * In layout mode no separate playback screen is launched, so only the non-layout case opens
     * PlaybackActivity.
     */
    public final void startPlayDetailPage() {
        Logger.log("RecommendFragment startPlayDetailPage ...");
        if (!isLayoutMode(getActivity())) {
            PlaybackActivity.launch(getActivity(), true, true);
        }
    }

    public final void showRadioFragment() {
        getFragmentController().addFragmentToStack(new RadioFragment());
    }

    /**
     * The rank detail screen receives the cloud service's hot-song rank type under the "rank_type"
     * argument key.
     */
    public final void showRankDetail() { // 点击榜单
        FragmentController fragmentControl = getFragmentController();
        Fragment rankDetailFragment = new RankDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("rank_type", CloudServiceProvider.getCloudService().getHotSongRankType());
        rankDetailFragment.setArguments(bundle);
        fragmentControl.addFragmentToStack(rankDetailFragment);
    }

    /**
     * Looks up the dot at the given index and checks it by view id; callers pass bannerIndicator
     * itself, so the lookup and the check hit the same group. An index with no child gives null,
     * and the selection is left unchanged.
     */
    public final void checkBannerIndicator(RadioGroup indicator, int position) {
        View indicatorView = indicator.getChildAt(position);
        if (indicatorView != null) {
            bannerIndicator.check(indicatorView.getId());
        }
    }

    /**
     * The reference is cleared even when the activity is already gone and the unregister call is
     * skipped.
     */
    public final void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.unregisterReceiver(refreshReceiver);
            }
            refreshReceiver = null;
        }
    }

    /**
     * Switches the overlay from spinner to a failure message, e.g. "<loading_failed>,
     * <click_to_retry>". The retry listener removes itself after its first tap, so tapping
     * repeatedly starts only one refresh until the next error installs it again.
     */
    public final void showErrorState() {
        loadingSpinner.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(getString(R.string.loading_failed) + ", " + getString(R.string.click_to_retry));
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRefresh();
                loadingLayout.setOnClickListener(null);
            }
        });
    }

    /**
     * Playback decision: a song whose state is 0 and that has no local file needs flag 4; then
     * download role 0 plays it, role 3 plays it only when UserSession reports isUnsupported, and
     * any other role shows the download error mapped from that role. Without flag 4 a no_hq_show
     * toast appears. For example, role 3 with isUnsupported false shows the error for
     * mapErrorCode(3). Any other state, or an existing file, plays straight away.
     */
    @Override
    public void addToPlaylistImpl(SongInfo song) {
        if (song.getSongState() == 0
                && !song.isFileExist()) {
            if(song.hasFlag(4)) {
                int downloadRole = ShareHelper2.getDownloadUpgradeRole(song);
                if (downloadRole == 0 || (downloadRole == 3 && UserSession.getInstance().isUnsupported())) {
                    playSong(song);
                } else {
                    DownloadManager.showDownloadError(getActivity(), DownloadManager.mapErrorCode(downloadRole));
                }
            }else{
                ToastManager.getInstance().showMessageById(getActivity(), R.string.no_hq_show);
            }
        } else {
            playSong(song);
        }
    }

    /**
     * Runs the collect or uncollect request under RxUtils' scheduler composition and shows a toast
     * chosen by both the result and the collect flag: success with collect=false shows
     * cancel_collect_success.
     */
    @Override
    public void collectImpl(final SongInfo song, final boolean collect) {
        Subscription subscription = CollectionBackupManager.getInstance()
                .observeCollectSong(song, collect)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        // A false result counts as a failure and gets the same collect_fail toast
                        // as an error.
                        Logger.log("collectImpl success:" + success);
                        if (success) {
                            int messageId = collect ? R.string.collect_success
                                    : R.string.cancel_collect_success;
                            ToastManager.getInstance().showMessageById(getActivity(), messageId);
                        } else {
                            ToastManager.getInstance().showMessageById(getActivity(), R.string.collect_fail);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        Logger.log("collectImpl onCompleted ... ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error goes to the shared handler first, then the user still gets the
                        // failure toast.
                        ResponseErrorHandler.handleError(e);
                        ToastManager.getInstance().showMessageById(getActivity(),
                                R.string.collect_fail);

                    }
                });
        // Kept so onDestroy can unsubscribe it if the request is still running.
        collectSubscriptions.add(subscription);
    }

    /**
     * Tolerates being called when no dialog was ever shown, as happens on a login error before
     * showProgressDialog ran.
     */
    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Needs the same flag 4 as addToPlaylistImpl; the single song is wrapped in a list because the
     * download presenter takes a batch.
     */
    @Override
    public void downloadSongImpl(SongInfo song) {
        if(song.hasFlag(4)) {
            ArrayList<SongInfo> songList = new ArrayList<SongInfo>();
            songList.add(song);

            downloadPresenter.downloadSongs(songList);
        }else{
            ToastManager.getInstance().showMessageById(getActivity(), R.string.no_hq_show);
        }
    }

    /**
     * Reports to the presenter whether the middle banner is at least partly on screen;
     * getLocalVisibleRect fills the rect with the visible area and returns false when the view is
     * scrolled out. A layout not yet bound counts as not visible.
     */
    @Override
    public boolean getMiddleBannerLocalVisibleRect() {
        if (middleBannerLayout != null) {
            Rect rect = new Rect(0, 0, middleBannerLayout.getWidth(), middleBannerLayout.getHeight() / 2);
            return middleBannerLayout.getLocalVisibleRect(rect);
        }
        return false;
    }

    /**
     * Same visibility check for the top banner pager, used by the presenter for its exposure
     * handling.
     */
    @Override
    public boolean getTopBannerLocalVisibleRect() {
        if (bannerPager != null) {
            Rect rect = new Rect(0, 0, bannerPager.getWidth(), bannerPager.getHeight() / 2);
            return bannerPager.getLocalVisibleRect(rect);
        }
        return false;
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Layout-mode content setup, run from the handler message. The order matters: the loading
     * overlay is shown first, old content is removed so repeated calls do not stack copies,
     * bindViews creates the adapters that initVoiceCommandListeners needs, and loadData runs last
     * so the presenter's callbacks find the adapters ready.
     */
    public final void inflateContentLayout(){
        Logger.log("RecommendFragment inflateContentLayout...");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // When network use is disallowed the overlay is not shown, because loadData will hide the
        // content instead.
        if (PrefUtils.isNetFlowAllowed(activity)) {
            showLoading();
        }
        scrollContainer.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.net_music_main_landspace, null);
        scrollContainer.addView(contentView, params);
        bindViews(contentView);

        initVoiceCommandListeners();

        loadData();
    }

    /**
     * The collection grid's data comes from showRecommendCollection.
     */
    public final void initRecommendCollectionAdapter() {
        recommendCollectionAdapter = new ThumbnailGridAdapter(getActivity());
        recommendGrid.setAdapter(recommendCollectionAdapter);
    }

    /**
     * The adapter gets this fragment so its rows can call back into it.
     */
    public final void initDailySongAdapter() {
        dailySongAdapter = new ActivitySongAdapter(getActivity(), getFragmentController());
        dailySongAdapter.setFragment(this);
        dailySongList.setAdapter(dailySongAdapter);
    }

    /**
     * Like the daily list, the hot-song adapter gets the fragment for row callbacks;
     * releaseHolders in onStop is its matching cleanup.
     */
    public final void initHotSongAdapter() {
        hotSongAdapter = new TrackPreviewAdapter(getActivity(), getFragmentController());
        hotSongAdapter.setFragment(this);
        hotSongList.setAdapter(hotSongAdapter);
    }

    /**
     * Presenter callback once the recommend radio is prepared: open the playback screen where it
     * applies, then start playing.
     */
    @Override
    public void meRadioPlay() {
        startPlayDetailPage();
        playNow();
    }

    /**
     * Called from onViewCreated, after onCreateView has found the container views, so presenter
     * callbacks can reach this fragment.
     */
    public final void bindPresenter() {
        presenter.attachView(this);
    }

    public final void initPromotionAdapter() {
        promotionAdapter = new AlbumPreviewAdapter(getActivity());
        promotionGrid.setAdapter(promotionAdapter);
    }

    /**
     * Each button opens its screen and may log an event. buttonEntryType tags the entry button
     * (mine 0, mine radio 1, station 2, hot-song more 3, artist more 4) and -1 skips the extra
     * event; for example mine_radio_btn logs extra {"name":"1"}. The two more buttons share the
     * collection category screen, but only hot_song_more_btn sets a type.
     */
    @Override
    public void onClick(View v) {
        int buttonEntryType = -1;
        switch (v.getId()) {
            case R.id.hot_song_more_btn:
            case R.id.collection_rank_more_btn:
                showCollectCategory();
                TrackerReporter.getInstance().logEvent("A020016");
                if (v.getId() == R.id.hot_song_more_btn) {
                    buttonEntryType = 3;
                }
                break;
            case R.id.station_more_btn:
                showRadioFragment();
                buttonEntryType = 2;
                break;
            case R.id.daily_recommend_btn:
                showDailyRecommend();
                TrackerReporter.getInstance().logEvent("A020018");
                break;
            case R.id.mine_radio_btn:
                playMineRadio(v);
                buttonEntryType = 1;
                break;
            case R.id.mine_btn:
                showMine();
                buttonEntryType = 0;
                break;
            case R.id.netfm_more_btn:
                showNetArtistCategory();
                TrackerReporter.getInstance().logEvent("A020017");
                buttonEntryType = 4;
                break;
            case R.id.rank_more_btn:
                showRankDetail();
                TrackerReporter.getInstance().logEvent("A020022");
                break;
        }
        // A JSONException only drops this extra event; navigation has already happened.
        if (buttonEntryType >= 0) {
            try {
                JSONObject eventArgs = new JSONObject();
                eventArgs.put("name", "" + buttonEntryType);
                TrackerReporter.getInstance().logEventWithExtra("A020035", eventArgs.toString());
            } catch (JSONException e) {
            }
        }
    }

    /**
     * The network check comes first and applies only when the activity exists; a logged-out user
     * then gets no feedback. A synced account that already has a radio queue resumes that queue;
     * any other case asks the presenter to build the radio.
     */
    public final void playMineRadio(View v) {
        boolean isLogined = UserSession.getInstance().isLogined();
        Logger.log("RecommendFragment playMineRadio isLogIned:" + isLogined);
        Activity activity = getActivity();
        if (activity != null && !NetworkUtils.isNetworkAvailable(activity)) {
            ToastManager.getInstance().showMessage(activity,
                    getString(R.string.load_me_radio_failed_network));
            return;
        }
        if (!isLogined) {
            return;
        }
        if (MeRadioManager.getInstance().isAccountSynced()
                && MeRadioManager.getInstance().isQueueRadio()) {
            startPlayDetailPage();
            playNow();
        } else {
            playRecommendRadio();
        }
    }

    /**
     * The presenters are created here, before any view exists, because onCreateView, onViewCreated
     * and the receiver callback all use them; the loading dialog becomes the download presenter's
     * view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new NetRecommendPresenter();
        presenter.onBind();
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.onBind();
        loadingDialog = new LoadingDialog(getActivity());
        downloadPresenter.attachView(loadingDialog);
        registerRefreshReceiver();
    }

    /**
     * Chooses the container layout by mode and finds the overlay and scroll views present in both.
     * In non-layout mode the content is bound immediately; in layout mode inflation is deferred by
     * 0 ms when network use is allowed and by 500 ms when it is not.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (isLayoutMode(getActivity())) {
            view = inflater.inflate(R.layout.net_music_main_landspace_container, container, false);
        } else {
            view = inflater.inflate(R.layout.net_music_main_container, container, false);
        }
        scrollContainer = (ScrollView) view.findViewById(R.id.container_scrollview);
        loadingLayout = view.findViewById(R.id.layer_loading);
        loadingSpinner = view.findViewById(R.id.spinner_loading);
        errorText = (TextView) view.findViewById(R.id.tv_loading);
        if (!isLayoutMode(getActivity())) {
            bindViews(view);
        } else {
            handler.sendEmptyMessageDelayed(MSG_UI_INFLATE, PrefUtils.isNetFlowAllowed(getActivity()) ? 0L : 500L);
        }
        return view;
    }

    /**
     * Teardown mirrors setup: the pending inflate message is dropped so it cannot run on a
     * destroyed fragment, then the receiver, presenters and collect subscriptions are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isLayoutMode(getActivity())){
            handler.removeMessages(MSG_UI_INFLATE);
        }
        unregisterRefreshReceiver();
        presenter.onDestroy();
        if (downloadPresenter != null) {
            downloadPresenter.onDestroy();
            downloadPresenter.onUnbind();
        }
        collectSubscriptions.clear();
        // An open popup is dismissed before the reference is dropped.
        if (showingPopup != null) {
            if (showingPopup.isShowing()) {
                showingPopup.dismissPopup();
            }
            showingPopup = null;
        }
    }

    /**
     * The banner adapter may still hold a progress dialog tied to the views being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerAdapter != null) {
            bannerAdapter.dismissProgressDialog();
        }
    }

    /**
     * Reads the position as an index into the presenter's promotion albums, the same handling the
     * promotion grid's own listener uses.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onAlbumClick(position);
    }

    /**
     * Login succeeded: close the blocking dialog and go on with starting the recommend radio.
     */
    @Override
    public void onLoginCompleted() {
        dismissProgressDialog();
        playRecommendRadio();
    }

    /**
     * Only closes the dialog; the radio is not started.
     */
    @Override
    public void onLoginError(Throwable e) {
        dismissProgressDialog();
    }

    /**
     * Stale cookies are cleared on every resume while no user is logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!presenter.isLoggedIn()) {
            MusicUtils2.clearCookies();
        }
    }

    /**
     * Non-layout mode refreshes on every start; layout mode loads through inflateContentLayout and
     * the refresh receiver instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!isLayoutMode(getActivity())) {
            presenter.onRefresh();
        }
    }

    /**
     * Saves scroll offset and current banner page into the presenter before unbinding, so scrollTo
     * and setPage can restore them later. smoothScrollBy(0, 0) stops any fling still running, and
     * the adapters then release their row holders.
     */
    @Override
    public void onStop() {
        super.onStop();
        final float pagePosition = scrollContainer.getScrollY();
        if(bannerPager != null) {
            presenter.onBannerPageChanged(pagePosition, bannerPager.getCurrentItem());
        }
        presenter.onUnbind();
        if (hotSongList != null) {
            hotSongList.smoothScrollBy(0, 0);
        }
        if (dailySongList != null) {
            dailySongList.smoothScrollBy(0, 0);
        }
        if (hotSongAdapter != null) {
            hotSongAdapter.releaseHolders();
        }
        if (dailySongAdapter != null) {
            dailySongAdapter.recycleHolders();
        }
        if (bannerAdapter != null) {
            bannerAdapter.refresh();
        }
    }

    @Override
    public void onSuccessStart() {
        showProgressDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPresenter();
    }

    /**
     * Steps one page back with wrap-around; adding the count keeps the value non-negative, since %
     * of a negative int is negative in Java. With 5 banners, page 0 gives (0 - 1 + 5) % 5 = 4.
     */
    @Override
    public void refreshBannerBackWord() {
        if (bannerPager == null) {
            return;
        }
        int index = (bannerPager.getCurrentItem() - 1 + bannerAdapter.getCount()) % bannerAdapter.getCount();
        bannerPager.setCurrentItem(index);
    }

    /**
     * Steps one page forward with wrap-around; with 5 banners, page 4 gives (4 + 1) % 5 = 0.
     */
    @Override
    public void refreshBannerForward() {
        int index = (bannerPager.getCurrentItem() + 1) % bannerAdapter.getCount();
        bannerPager.setCurrentItem(index);
    }

    /**
     * Posted so the scroll runs after the pending layout pass, when the content has its height and
     * the saved offset can be reached.
     */
    @Override
    public void scrollTo(final float pagePosition) {
        scrollContainer.post(new Runnable() {
            @Override
            public void run() {
                scrollContainer.scrollTo(0, (int) pagePosition);
            }
        });
    }

    @Override
    public void setPage(int page) {
        if (bannerPager != null) {
            bannerPager.setCurrentItem(page);
        }
    }

    /**
     * Only the latest popup is kept; an earlier one that is still open is no longer tracked here.
     */
    @Override
    public void setShowingPopup(BasePopupWindow popupWindow) {
        Logger.log("RecommendFragment setShowingPopup popupWindow:" + popupWindow);
        showingPopup = popupWindow;
    }

    /**
     * The share task takes the song's id, names and album logo; execute gets an empty argument.
     */
    @Override
    public void shareImpl(SongInfo song) {
        long songId = song.getSongId();
        new ShareSongTask(getActivity(), songId, song.getSongName(), song.getArtistName(),
                song.getAlbumName(), song.getAlbumLogo()).execute("");
    }

    /**
     * An empty or null list shows the placeholder and hides the pager. Otherwise the dots are
     * rebuilt to the list size before the pager moves to initialPosition, so onPageSelected finds
     * a dot to check.
     */
    @Override
    public void showBanner(List<BannerInterface> banners, int initialPosition) {
        if (banners == null || banners.size() <= 0) {
            bannerPlaceholder.setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.GONE);
            return;
        }
        if (bannerPlaceholder != null) {
            bannerPlaceholder.setVisibility(View.GONE);
        }
        bannerPager.setVisibility(View.VISIBLE);
        int size = banners.size();
        bannerAdapter.setBanners(banners);
        setBannerIndicatorCount(size, initialPosition);
        bannerPager.setCurrentItem(initialPosition);
    }

    @Override
    public void showDailyRecommendSong(List<SongInfo> songs) {
        dailySongAdapter.setData(songs);
    }

    @Override
    public void showError() {
        showErrorState();
    }

    @Override
    public void showHotSongs(List<SongInfo> songs) {
        hotSongAdapter.setItems(songs);
    }

    /**
     * The overlay stays visible until the presenter calls hideLoading or showError.
     */
    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingSpinner.setVisibility(View.VISIBLE);
        errorText.setText(R.string.loading);
    }

    /**
     * Only the first banner is used, and it is cast to CachedBanner. A missing banner or empty
     * picture URL hides the whole layout, and the click listener is installed only when an image
     * will load.
     */
    @Override
    public void showMiddleAdBanner(List<BannerInterface> banners) {
        if (banners == null || banners.size() <= 0) {
            middleBannerLayout.setVisibility(View.GONE);
            return;
        }
        middleBannerLayout.setVisibility(View.VISIBLE);
        final CachedBanner banner = (CachedBanner) banners.get(0);
        if (banner == null || TextUtils.isEmpty(banner.getPicUrl())) {
            middleBannerLayout.setVisibility(View.GONE);
            return;
        }
        // Posted onto the image view's queue, so the load is queued behind pending UI work rather
        // than started inside this callback.
        middleBannerImage.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(banner.getPicUrl(), middleBannerImage, ImageGetter.buildDefaultOptions());
            }
        });
        middleBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the page opens; the activity check guards against
                // clicks that arrive after the fragment is detached.
                AdReporter.reportAdClick(banner.getCacheEntry());
                if (getActivity() != null) {
                    Navigator.openWebPage(getActivity(), banner.getUrl(), "");
                }
            }
        });
    }

    /**
     * A dialog already showing is reused rather than stacked. The new dialog cannot be cancelled
     * by back or outside taps, so it stays until onLoginCompleted or onLoginError dismisses it.
     */
    @Override
    public void showProgressDialog() {
        if (progressDialog != null
                && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new SmartisanProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void showPromotionAlbum(List<AlbumInfo> albums) {
        promotionAdapter.setAlbums(albums);
    }

    @Override
    public void showRecommendCollection(List<MusicCollection> collections) {
        recommendCollectionAdapter.setData(collections);
    }

    @Override
    public void startAlbumDetailFragment(long artistId, long albumId) {
        Navigator.openAlbumDetail(getFragmentController(), artistId, albumId);
    }

    /**
     * Only the collection id is used for navigation; userId is not passed on.
     */
    @Override
    public void startCollectDetailFragment(long collectId, long userId) {
        Navigator.openCollectionDetail(getFragmentController(), collectId);
    }

    @Override
    public void startRankListDetailFragment() {
        getFragmentController().addFragmentToStack(new RankListDetailFragment());
    }

    /**
     * Only layout mode with network use disallowed needs the receiver; an existing receiver object
     * is reused for the new registration.
     */
    public final void registerRefreshReceiver() {
        if (isLayoutMode(getActivity()) && !PrefUtils.isNetFlowAllowed(getActivity())) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mitara.music.ACTION_REFRESH_CLOUD_MUSIC");
            if (refreshReceiver == null) {
                refreshReceiver = new RefreshReceiver();
            }
            getActivity().registerReceiver(refreshReceiver, filter);
        }
    }

    /**
     * Compact mode only. Each song list gets one listener for both touch and generic motion, with
     * voice commands bound to that list's adapter, and this fragment receives mouse-button clicks
     * and context menu results. Must run after bindViews, because it reads the adapters.
     */
    public final void initVoiceCommandListeners() {
        if (isCompactMode(getActivity())) {
            dailySongTouchListener = new ListTouchListener(getActivity(), 0,
                    dailySongList);
            dailySongTouchListener.setOnVoiceCommandListener(new OnNetMusicVoiceCommandListener(
                    getActivity(), dailySongAdapter, this));
            dailySongTouchListener.setOnMouseButtonClickListener(this);
            hotSongTouchListener = new ListTouchListener(getActivity(), 0,
                    hotSongList);
            hotSongTouchListener.setOnVoiceCommandListener(new OnNetMusicVoiceCommandListener(
                    getActivity(), hotSongAdapter, this));
            hotSongTouchListener.setOnMouseButtonClickListener(this);
            if (dailySongList != null) {
                dailySongList.setOnTouchListener(dailySongTouchListener);
                dailySongList.setOnGenericMotionListener(dailySongTouchListener);
            }
            if (hotSongList != null) {
                hotSongList.setOnTouchListener(hotSongTouchListener);
                hotSongList.setOnGenericMotionListener(hotSongTouchListener);
            }
        }
    }

    public final void showNetArtistCategory() {
        getFragmentController().addFragmentToStack(new NetArtistCategoryFragment());
    }

    public final void showCollectCategory() {
        getFragmentController().addFragmentToStack(new CollectCategoryFragment());
    }

    public final void showDailyRecommend() {
        getFragmentController().addFragmentToStack(new DailyRecommendFragment());
    }

    public final void showMine() {
        getFragmentController().addFragmentToStack(new MineFragment());
    }

    /**
     * Builds one non-interactive dot per banner, so taps go to the pager and not to the
     * RadioGroup. An out-of-range position falls back to the first dot: count 3 with position 5
     * checks dot 0. With count 0 nothing is added and no dot is checked.
     */
    public final void setBannerIndicatorCount(int count, int position) {
        bannerIndicator.removeAllViews();
        for (int i = 0; i < count; i++) {
            RadioButton indicator = new RadioButton(getActivity());
            indicator.setButtonDrawable(R.drawable.net_music_indicator_selector);
            indicator.setClickable(false);
            indicator.setFocusable(false);
            bannerIndicator.addView(indicator);
        }
        if (position >= 0 && position < count) {
            checkBannerIndicator(bannerIndicator, position);
        } else {
            checkBannerIndicator(bannerIndicator, 0);
        }
    }

    /**
     * Hands the song to the playlist picker of the controller that owns this fragment.
     */
    public final void playSong(SongInfo song) {
        Id3EditNavigator.addPlaylistPicker(Id3EditNavigator.findController(this), song, -1L, true);
    }

    /**
     * Binds the content views, wires every listener to the presenter, and creates the adapters
     * last. It needs scrollContainer from onCreateView, and it runs either on the onCreateView
     * root or on the layout inflated into the scroll view.
     */
    public final void bindViews(View container) {
        recommendGrid = (ExpandableGridView) container.findViewById(R.id.collection_rank_grid);
        dailySongList = (ListView) container.findViewById(R.id.daily_song_list);
        hotSongList = (ListView) container.findViewById(R.id.type_list);
        promotionGrid = (GridView) container.findViewById(R.id.promotion_album_grid);
        bannerIndicator = (RadioGroup) container.findViewById(R.id.banner_indicator);
        bannerPager = (ViewPager) container.findViewById(R.id.banner_pager);
        middleBannerLayout = (FrameLayout) container.findViewById(R.id.mid_banner_layout);
        middleBannerImage = (ImageView) container.findViewById(R.id.mid_banner_image);
        bannerPlaceholder = (ImageView) container.findViewById(R.id.banner_placeholder);

        bannerPager.setOnPageChangeListener(new BannerPageListener());
        bannerPager.setOnTouchListener(new BannerTouchListener());
        // Every scroll asks the presenter to re-check middle-banner exposure and closes any open
        // popup, which would otherwise stay where it was while its anchor moves.
        scrollContainer.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                presenter.reportMiddleBannerExposure();
                if(showingPopup != null && showingPopup.isShowing()){
                        showingPopup.dismissPopup();
                }
            }
        });

        container.findViewById(R.id.collection_rank_more_btn).setOnClickListener(this);
        container.findViewById(R.id.hot_song_more_btn).setOnClickListener(this);
        container.findViewById(R.id.netfm_more_btn).setOnClickListener(this);
        container.findViewById(R.id.station_more_btn).setOnClickListener(this);
        container.findViewById(R.id.mine_radio_btn).setOnClickListener(this);
        container.findViewById(R.id.mine_btn).setOnClickListener(this);
        // In layout mode the lists sit inside the scroll view, so they get fixed heights of 3 and
        // 6 rows; an item height of 100 px gives 300 px and 600 px.
        if (isLayoutMode(getActivity())) {
            int itemHeight = getActivity().getResources()
                    .getDimensionPixelSize(R.dimen.net_mine_item_height);
            ViewUtils.setHeight(dailySongList, itemHeight * 3);
            ViewUtils.setHeight(hotSongList, itemHeight * 6);
        }
        dailySongList.setDividerHeight(0);
        hotSongList.setDividerHeight(0);

        // Item taps hand the position to the matching presenter method and log that section's
        // tracking event.
        hotSongList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onRankClick(position);
                TrackerReporter.getInstance().logEvent("A020023");
            }
        });
        promotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onAlbumClick(position);
                TrackerReporter.getInstance().logEvent("A020025");
            }
        });
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onCollectionClick(position);
                TrackerReporter.getInstance().logEvent("A020021");
            }
        });
        dailySongList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onDailySongClick(position);
                TrackerReporter.getInstance().logEvent("A020019");
            }
        });

        // Long-click results come from the presenter, so it decides whether the event is consumed.
        dailySongList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return presenter.onDailySongLongClick(view, position);
            }
        });

        hotSongList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return presenter.onHotSongLongClick(view, position);
            }
        });

        promotionGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return presenter.onAlbumLongClick(view, position);
            }
        });

        recommendGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return presenter.onCollectionLongClick(view, position);
            }
        });

        // Lets touches on the page pause and resume the banner auto-scroll, like the pager's own
        // listener.
        scrollContainer.setOnTouchListener(new ScrollTouchListener());

        container.findViewById(R.id.daily_recommend_btn).setOnClickListener(this);
        container.findViewById(R.id.rank_more_btn).setOnClickListener(this);

        // These need the views found above, and the pager adapter also needs the presenter.
        initBannerAdapter();
        initRecommendCollectionAdapter();
        initDailySongAdapter();
        initHotSongAdapter();
        initPromotionAdapter();
        bindInsets(scrollContainer, null);
    }

    /**
     * Keeps the dots in step with the pager and reports exposure only for banners that are
     * CachedBanner entries.
     */
    public class BannerPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            RecommendFragment.this.checkBannerIndicator(bannerIndicator, position);
            // Reads from the adapter's list, the same list showBanner gave it, so the position
            // lines up with the dots.
            BannerInterface bannerInterface = bannerAdapter.getBanners().get(position);
            if (bannerInterface instanceof CachedBanner) {
                presenter.reportTopBannerExposure((CachedBanner) bannerInterface);
            }
        }
    }

    /**
     * Pauses auto-scroll while a finger is on the banner and schedules it to resume on release or
     * cancel; returning false leaves the swipe to the pager.
     */
    public class BannerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    presenter.pauseBannerAutoScroll();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    presenter.resumeBannerAfterDelay();
                    break;
            }
            return false;
        }
    }

    /**
     * Same pause and resume for touches on the outer scroll view; returning false lets the scroll
     * view still scroll.
     */
    public class ScrollTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    presenter.pauseBannerAutoScroll();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    presenter.resumeBannerAfterDelay();
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Builds a menu callback that sends each menu choice to the same handlers used elsewhere in
     * the fragment, then shows the context menu popup at x, y on the given list.
     */
    @Override
    public void onTrackMenuResult(ListView listView, SongInfo song, Track track, int position, int x, int y, boolean isBackground) {
        TabletContextMenuBuilder.NetMusicMenuCallBack callBack =
                new TabletContextMenuBuilder.NetMusicMenuCallBack() {
                    @Override
                    public void addToPlaylist(SongInfo song) {
                        addToPlaylistImpl(song);
                    }

                    @Override
                    public void download(SongInfo song) {
                        downloadSongImpl(song);
                    }

                    @Override
                    public void like(SongInfo song, boolean like) {
                        setCollected(song, like);
                    }

                    @Override
                    public void share(SongInfo song) {
                        shareImpl(song);
                    }

                    @Override
                    public void showAlbumDetail(SongInfo song) {
                        openAlbum(song);
                    }

                    @Override
                    public void showArtistDetail(SongInfo song) {
                        openArtist(song);
                    }
                };
        TabletContextMenuBuilder.buildNetMusicMenu(getActivity(), callBack, isBackground, song)
                .showPopup(getActivity(), listView, x, y);
    }
}
