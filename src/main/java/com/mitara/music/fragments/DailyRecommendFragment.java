/*
 * Shows a list of daily recommended songs, with play-all and add-all-to-queue actions.
 * DailyRecommendPresenter loads the songs each time the fragment starts and pushes the result
 * through showSongList or showError. Taps and long presses on rows are passed to the presenter by
 * their list position. The presenter is attached in onViewCreated, released in onStop and has its
 * cache cleared in onDestroy.
 */
package com.mitara.music.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.music.util.TrackerReporter;
import app.music.util.ListEmptyView;
import app.ui.adapter.ActivitySongAdapter;
import app.cloud.bean.SongInfo;
import app.presenter.DailyRecommendPresenter;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.mvp.views.DailyRecommendView;
import com.mitara.music.ui.widgets.XListView;

import java.util.List;

import mitara.widget.TitleBar;

public class DailyRecommendFragment extends AnimationFragment implements DailyRecommendView
        , AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Created and initialised in onCreate, but it gets this fragment as its view only in
     * onViewCreated.
     */
    private DailyRecommendPresenter mRecommendPresenter;

    private XListView mListView;
    private ActivitySongAdapter mListAdapter;

    private TextView mFirstActionView;
    private TextView mSecondActionView;
    private ListEmptyView mStatusView;
    private ImageView mBackButton;

    /**
     * Fragment Lifecycles
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecommendPresenter = new DailyRecommendPresenter();
        mRecommendPresenter.init();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading starts on every start, and the error view's retry calls the same method.
        mRecommendPresenter.startLoading();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Scrolling by zero stops any fling before the presenter is released and the adapter's
        // holders are recycled.
        mListView.smoothScrollBy(0, 0);
        mRecommendPresenter.release();
        mListAdapter.recycleHolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecommendPresenter.clearCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecommendPresenter.attachView(this);
    }

    /**
     * TitleBar callback
     *
     * @param titleBar the title bar
     */
    @Override
    public void configureTitleBar(TitleBar titleBar) {
        // Adds a back image that passes the tap to the activity's back handling, and shows the
        // daily-recommend title in the centre.
        mBackButton = titleBar.addLeftImageView(33685668);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        titleBar.setCenterText(R.string.home_daily_recommend);
    }

    @Override
    public void showSongList(List<SongInfo> songList) {
        // The adapter gets the list first. An empty list then disables and dims both actions,
        // while a non-empty one re-enables them and restores full opacity.
        mListAdapter.setData(songList);
        if (songList.size() <= 0) {
            disableActions();
        } else {
            mFirstActionView.setEnabled(true);
            mSecondActionView.setEnabled(true);
            mFirstActionView.setAlpha(1f);
            mSecondActionView.setAlpha(1f);
        }
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {
        mStatusView.showLoading();
    }


    @Override
    public void showError() {
        // Both actions are disabled before the error view appears. Its retry calls startLoading
        // again, and a later successful load re-enables them through showSongList.
        disableActions();
        mStatusView.showError(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecommendPresenter.startLoading();
            }
        });
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // The layout is attached straight into the container. The list has no header views, so row
        // positions match song indexes.
        View parent = inflater.inflate(R.layout.ui9_activity_material,
                container, true);
        LinearLayout emptyView = (LinearLayout) parent.findViewById(R.id.empty_view);
        mListView = (XListView) parent.findViewById(R.id.listview);
        mFirstActionView = (TextView) parent.findViewById(R.id.first_action_view);
        mFirstActionView.setOnClickListener(this);
        mSecondActionView = (TextView) parent.findViewById(R.id.second_action_view);
        mSecondActionView.setOnClickListener(this);

        mListAdapter = new ActivitySongAdapter(getActivity(), getFragmentController());
        mListAdapter.setFragment(this);
        mStatusView = new ListEmptyView(mListView, emptyView, getActivity());

        mListView.setAdapter(mListAdapter);
        mListView.setDividerHeight(0);
        // Pull-to-load is switched off, so the list shows only what one load returns.
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(this);
        // Long press is wired only outside compact mode.
        if (!isCompactMode(getActivity())) {
            mListView.setOnItemLongClickListener(this);
        }


        setupTouchListener(mListView, mListAdapter);

        bindInsets((ViewGroup) mListView, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The raw position goes to the presenter unchanged, since no header is added. The tap is
        // also logged as a tracker event.
        mRecommendPresenter.playSong(position);
        TrackerReporter.getInstance().logEvent("A020020");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_action_view:
                mRecommendPresenter.playAll();
                break;
            case R.id.second_action_view:
                mRecommendPresenter.addAllToQueue();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns the presenter's answer, which tells the ListView whether the long press was
        // consumed.
        return mRecommendPresenter.onSongLongClick(view, position);
    }

    /**
     * Dims both actions to 0.3 alpha, which showSongList sets back to 1 when songs arrive.
     */
    private void disableActions() {
        mFirstActionView.setEnabled(false);
        mSecondActionView.setEnabled(false);
        mFirstActionView.setAlpha(0.3f);
        mSecondActionView.setAlpha(0.3f);
    }
}
