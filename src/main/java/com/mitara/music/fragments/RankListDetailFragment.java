/*
 * Lists rank categories and opens a RankDetailFragment for the chart a row holds.
 * RankListDetailPresenter is created in onCreate, attached in onViewCreated, asked for its loading
 * state in onStart, released in onStop and reset in onDestroy. The presenter pushes results back
 * through showRankList, showLoading and showError. Taps are handed to the presenter, which answers
 * through startRankDetailFragment. The same presenter call serves the initial load and the error
 * retry.
 */
package com.mitara.music.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.adapter.CategoryRankAdapter;
import app.cloud.bean.Chart;
import app.cloud.bean.RankCategory;
import app.presenter.RankListDetailPresenter;
import app.music.util.ListEmptyView;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.mvp.views.RankListDetailView;
import com.mitara.music.ui.widgets.DividerListView;

import java.util.List;

import mitara.widget.TitleBar;

public class RankListDetailFragment extends AnimationFragment implements RankListDetailView, AdapterView.OnItemClickListener {
    private CategoryRankAdapter rankListAdapter;
    private ImageView backButton;
    private ListEmptyView stateView;
    private RankListDetailPresenter rankListPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankListPresenter = new RankListDetailPresenter();
        rankListPresenter.init();
    }

    public void onDestroy() {
        super.onDestroy();
        rankListPresenter.resetSubject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachPresenter();
    }

    private void attachPresenter() {
        rankListPresenter.attachView(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start runs this call again after onStop released the presenter. The error retry
        // makes the same call.
        rankListPresenter.showLoadingState();
    }

    @Override
    public void onStop() {
        super.onStop();
        rankListPresenter.release();
    }

    @Override
    public void showError() {
        stateView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankListPresenter.showLoadingState();
            }
        });
    }

    @Override
    public void showLoading() {
        stateView.showLoading();
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showRankList(List<RankCategory> data) {
        rankListAdapter.setData(data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chart comes from the row view's tag, not from the adapter position. A row with a
        // null tag opens nothing.
        Chart chart = (Chart) view.getTag();
        if (chart == null) {
            return;
        }
        rankListPresenter.showRankDetail(chart);
    }

    @Override
    public void startRankDetailFragment(Chart chart) {
        Bundle bundle = new Bundle();
        // The key must match what RankDetailFragment.onCreate reads, or the detail screen gets a
        // null type.
        bundle.putString("rank_type", chart.getType());
        // Assumes the parent fragment is a FragmentController. Any other parent makes this cast
        // throw.
        FragmentController parentFragment = (FragmentController) getParentFragment();
        RankDetailFragment fragment = new RankDetailFragment();
        fragment.setArguments(bundle);
        parentFragment.addFragmentToStack(fragment);
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        // back arrow drawable id from the framework resources
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankListDetailFragment.this.getActivity().onBackPressed();
            }
        });
        titleBar.setCenterText(R.string.music_rank_title);
        // Sets the activity title as well as the title bar, so both show the rank title.
        getActivity().setTitle(getString(R.string.music_rank_title));
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        final View contentView = inflater.inflate(R.layout.rank_list_detail_fragment_layout, container, true);
        DividerListView listView = (DividerListView) contentView.findViewById(R.id.rank_list_view);
        LinearLayout emptyView = (LinearLayout) contentView.findViewById(R.id.empty_view);

        // stateView switches between the list and emptyView for the loading and error states.
        stateView = new ListEmptyView(listView, emptyView, getActivity());

        // initialize listView
        rankListAdapter = new CategoryRankAdapter(getActivity());
        // The adapter is set before any data arrives; showRankList later fills it.
        listView.setAdapter(rankListAdapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);

        bindInsets(listView, null);
    }
    
}
