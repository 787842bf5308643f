/*
 * Shows one chart's songs below a header with cover, title, song count and description, and lets
 * the user play, queue, append, download, collect or drag them. The chart type comes from the
 * "rank_type" argument. onStart asks RankDetailPresenter to load that type, and the presenter
 * answers through the RankDetailView methods, ending in showRankDetail, which stores the Chart in
 * rankDetail. Every click, long-click and picker handler reads rankDetail, so input before the
 * first load is ignored. Both presenters are created in onCreate, attached in onViewCreated,
 * released in onStop and reset or released in onDestroy.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.adapter.SongChangeAdapter;
import app.cloud.bean.Chart;
import app.cloud.bean.SongInfo;
import app.data2.ShareHelper2;
import app.presenter.DownloadPresenter;
import app.presenter.RankDetailPresenter;
import app.music.util.DragHelper;
import app.music.util.ListEmptyView;
import app.music.util.MusicUtils;
import app.music.util.SmartisanCompat;
import app.music.util.TrackerReporter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import com.mitara.music.R;
import com.mitara.music.base.DownloadFragment;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.mvp.views.RankDetailView;
import com.mitara.music.ui.widgets.BackgroundListView;
import com.mitara.music.utils.ImageGetter;

import rx.functions.Action1;

import mitara.widget.TitleBar;

public class RankDetailFragment extends DownloadFragment implements
        RankDetailView, AdapterView.OnItemClickListener, View.OnClickListener,
        OnGotPickerResultListener, AdapterView.OnItemLongClickListener {

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private BackgroundListView songListView;
    private ImageView coverImage;
    private TextView titleText;
    private TextView countText;
    private TextView descriptionText;
    private TextView playAllButton;
    private TextView addAllButton;
    private ListEmptyView stateView;
    private String rankType;
    /**
     * Last chart shown. It stays null until the first showRankDetail, and each user handler
     * returns early while it is null.
     */
    private Chart rankDetail;
    private SongChangeAdapter songAdapter;
    private TitleBar titleBar;
    private ImageButton collectButton;
    private ImageView backButton;
    private RankDetailPresenter rankDetailPresenter;
    private DownloadPresenter downloadPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageLoaders();
        // Needs arguments holding "rank_type", as built by
        // RankListDetailFragment.startRankDetailFragment. Without arguments, getArguments()
        // returns null and this line throws.
        rankType = getArguments().getString("rank_type");
        rankDetailPresenter = new RankDetailPresenter();
        rankDetailPresenter.init();
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.init();
        Activity attachedActivity = getActivity();
        // Registers for picker results only when the host implements OnGotPickerResult. onDestroy
        // clears the registration so the activity does not keep calling a destroyed fragment.
        if (attachedActivity instanceof OnGotPickerResult) {
            ((OnGotPickerResult) attachedActivity).setOnGotPickerResultListener(this);
        }
    }

    private void initImageLoaders() {
        imageLoader = ImageLoader.getInstance();
        // The cover is loaded square, with placeholder and error drawables, at the
        // rank_detail_cover dimension truncated to whole pixels.
        imageOptions = ImageGetter.buildSquareOptions(R.drawable.new_collect_cover_small,
                R.drawable.new_collect_cover_small_error, (int) getResources().getDimension(R.dimen.rank_detail_cover));
    }

    public void onDestroy() {
        super.onDestroy();
        rankDetailPresenter.resetSubject();
        downloadPresenter.release();
        Activity attachedActivity = getActivity();
        if (attachedActivity instanceof OnGotPickerResult) {
            ((OnGotPickerResult) attachedActivity).setOnGotPickerResultListener(null);
        }
    }

    @Override
    public void onGot(long playlistId) {
        // Only a positive playlist id triggers a download into that playlist; zero or negative ids
        // are ignored.
        if (playlistId > 0 && rankDetail != null) {
            downloadPresenter.downloadSongs(rankDetail.getSongs(), playlistId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null == rankDetail) {
            return;
        }
        // Adapter positions count header rows. With one header, a tap at list position 3 becomes
        // song index 2.
        position = songListView.getHeaderViewsCount() == 0 ? position
                : (position - songListView.getHeaderViewsCount());
        // Plays the whole chart starting at the tapped song, so next and previous move through the
        // chart's list.
        ShareHelper2.getInstance().playSongs(
                rankDetail.getSongs(), position);
        TrackerReporter.getInstance().logEvent("A020024");
    }

    @Override
    public void onClick(View v) {
        if (rankDetail == null) {
            return;
        }
        // These ids belong to the header controls wired in bindViews. play_all starts playback at
        // index 0. rank_detail_collect passes this fragment to openPlayList, so a chosen playlist
        // can come back through onGot.
        switch (v.getId()) {
            case R.id.play_all:
                ShareHelper2.getInstance().playSongs(
                        rankDetail.getSongs(), 0);
                break;
            case R.id.add_all:
                ShareHelper2.getInstance().playSongsNow(rankDetail.getSongs());
                break;
            case R.id.rank_detail_download:
                downloadPresenter.downloadSongs(rankDetail.getSongs());
                break;
            case R.id.rank_detail_collect:
                ShareHelper2.openPlayList(rankDetail.getSongs(), getActivity(), this);
                break;
            case R.id.rank_detail_append:
                ShareHelper2.getInstance().addSongs(rankDetail.getSongs());
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (rankDetail == null) {
            return false;
        }
        // Uses the same header offset as onItemClick, so the dragged SongInfo matches the row
        // pressed.
        position = songListView.getHeaderViewsCount() == 0 ? position
                : (position - songListView.getHeaderViewsCount());
        SongInfo songInfo = rankDetail.getSongs().get(position);
        DragHelper.getInstance().dragSong(view, songInfo);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Presenters are attached only once the views exist, because their callbacks write to
        // header and list views.
        attachPresenters();
    }

    private void attachPresenters() {
        rankDetailPresenter.attachView(this);
        downloadPresenter.attachView(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads again each time the fragment starts, because onStop releases the presenter.
        rankDetailPresenter.reloadRankDetail(rankType);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A zero-distance smooth scroll stops any fling still running before the adapter recycles
        // its holders.
        songListView.smoothScrollBy(0, 0);
        rankDetailPresenter.release();
        songAdapter.recycleHolders();
        downloadPresenter.release();
    }

    @Override
    public void showError() {
        stateView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the same load that onStart makes.
                rankDetailPresenter.reloadRankDetail(rankType);
            }
        });
    }

    @Override
    public void showLoading() {
        stateView.showLoading();
    }

    @Override
    public void hideLoading() {
        // Hides both the loading and the error state, leaving the list visible.
        stateView.hideAll();
    }

    @Override
    public void showRankDetail(Chart chart) {
        // The header is filled first, which also sets rankDetail before the adapter gets the rows.
        showRankInfo(chart);
        songAdapter.setData(chart);
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // The outer fragment_layout provides frameLayout, and the rank content is inflated into
        // it.
        final View fragmentView = inflater.inflate(R.layout.fragment_layout, container, false);
        ViewGroup realContainer = (ViewGroup) fragmentView.findViewById(R.id.frameLayout);
        initContentView(inflater, realContainer);
        return fragmentView;
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot set to true, inflate returns the container. The lookups below still
        // find the children added to it.
        final View contentView = inflater.inflate(R.layout.rank_detail_fragment_layout, container, true);
        // The header is inflated without a parent, because the list adds it as a header view
        // below.
        View header = inflater.inflate(R.layout.rank_detail_header, null, false);
        bindViews(header);
        songListView = (BackgroundListView) contentView.findViewById(android.R.id.list);

        LinearLayout emptyView = (LinearLayout) contentView.findViewById(R.id.empty_view);
        // This needs songListView, which is assigned on the line above.
        stateView = new ListEmptyView(songListView, emptyView, getActivity());

        // The header is added before setAdapter. Some platform versions reject addHeaderView once
        // an adapter is set.
        songListView.addHeaderView(header);
        songListView.setOnItemClickListener(this);
        // Long-press drag is enabled only outside compact mode. In compact mode, rows respond only
        // to taps.
        if (!isCompactMode(getActivity())) {
            songListView.setOnItemLongClickListener(this);
        }
        songListView.setDividerHeight(0);
        songListView.setHeaderBackground(getResources().getDrawable(R.drawable.ic_default));

        songAdapter = new SongChangeAdapter(getActivity(), getFragmentController());
        songAdapter.setFragment(this);
        songListView.setAdapter(songAdapter);
        setupTouchListener(songListView, songAdapter);

        titleBar = (TitleBar) contentView.findViewById(R.id.titlebar);
        // back arrow drawable id from the framework resources
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankDetailFragment.this.getActivity().onBackPressed();
            }
        });

        bindInsets(songListView, null);
    }

    private void bindViews(View headerView) {
        coverImage = (ImageView) headerView.findViewById(R.id.rank_detail_cover);

        titleText = (TextView) headerView.findViewById(R.id.rank_detail_title);

        countText = (TextView) headerView.findViewById(R.id.rank_detail_count);
        descriptionText = (TextView) headerView.findViewById(R.id.rank_detail_disc);
        playAllButton = (TextView) headerView.findViewById(R.id.play_all);
        addAllButton = (TextView) headerView.findViewById(R.id.add_all);

        playAllButton.setOnClickListener(this);
        addAllButton.setOnClickListener(this);
        collectButton = (ImageButton) headerView.findViewById(R.id.rank_detail_download);
        collectButton.setOnClickListener(this);
        View v = headerView.findViewById(R.id.rank_detail_collect);
        v.setOnClickListener(this);
        v = headerView.findViewById(R.id.rank_detail_append);
        v.setOnClickListener(this);

        SmartisanCompat.setMaxTextSize(countText, getResources().getDimension(R.dimen.searching_title_textsize));
        SmartisanCompat.setMaxTextSize(descriptionText, getResources().getDimension(R.dimen.maximum_collectlist_desc));
    }



    private void showRankInfo(Chart rank) {
        this.rankDetail = rank;
        String logoUrl = MusicUtils.getThumbUrl400(rank.getLogo());
        imageLoader.displayImage(logoUrl, new ImageViewAware(coverImage, true), imageOptions);
        titleText.setText(rank.getTitle());
        // The plural form is chosen by the total, which is also passed as the format argument. For
        // example, a total of 1 selects the singular string and prints 1.
        countText.setText(getResources().getQuantityString(
                R.plurals.rank_detail_song_count, rank.getTotal(), rank.getTotal()));
        descriptionText.setText(rank.getDiscription());
        // Selecting the title lets a marquee-ellipsized TextView scroll.
        titleText.setSelected(true);
        titleBar.setCenterText(rank.getTitle());

        // The presenter reports whether the songs can be downloaded. True enables the download
        // button at full opacity, and false disables it at 0.3 alpha. On error, the button is left
        // enabled and opaque.
        rankDetailPresenter.downloadSongs(rank.getSongs(), new Action1<Boolean>() {
            @Override
            public void call(Boolean isDownloadAvailable) {
                collectButton.setEnabled(isDownloadAvailable);
                if (isDownloadAvailable) {
                    collectButton.setAlpha(1.0f);
                } else {
                    collectButton.setAlpha(0.3f);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                collectButton.setEnabled(true);
                collectButton.setAlpha(1.0f);
            }
        });
    }

}
