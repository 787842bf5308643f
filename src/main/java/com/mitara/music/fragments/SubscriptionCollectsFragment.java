/*
 * Shows the subscribed music collections in a pull-to-load list and leaves all data work to a
 * SubscriptionCollectionsPresenter, which calls back through the SubscriptionCollectionsView
 * methods. The presenter is created in onCreate and attached to this view in onViewCreated. It is
 * initialised with the application context on every onStart and released on onStop, when the
 * adapter's items are also cleared. Load-more needs a network connection and runs without user
 * action only on Wi-Fi. Clicks and long clicks are passed to the presenter by position, and it
 * navigates back here through startCollectDetailFragment.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.music.util.ListEmptyView;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.ui.adapter.CollectionAdapter2;
import app.cloud.bean.MusicCollection;
import app.data2.Navigator;
import app.presenter.SubscriptionCollectionsPresenter;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.mvp.views.SubscriptionCollectionsView;
import com.mitara.music.ui.widgets.ListViewFooter;
import com.mitara.music.ui.widgets.XListView;

import java.util.List;

import mitara.widget.TitleBar;

public class SubscriptionCollectsFragment extends AnimationFragment
        implements SubscriptionCollectionsView, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    public CollectionAdapter2 adapter;
    public XListView listView;
    public ListViewFooter footer;
    public ListEmptyView emptyView;
    public ImageView leftButton;
    public SubscriptionCollectionsPresenter presenter;

    @Override
    public void setPullEnabled(boolean enabled) {
        // The view interface uses this to toggle load-more, which initContentView starts off.
        listView.setPullLoadEnable(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SubscriptionCollectionsPresenter();
        presenter.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        leftButton = titleBar.addLeftImageView(33685668);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressActivityBack();
            }
        });
        titleBar.setCenterText(R.string.subscription_collects);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot set to true, inflate returns the container itself, so the lookups
        // below search the whole container.
        View root = inflater.inflate(R.layout.share_music_list, container, true);
        View empty = root.findViewById(R.id.empty);
        listView = (XListView) root.findViewById(R.id.share_music_list);
        emptyView = new ListEmptyView(listView, null, empty, getActivity());
        adapter = new CollectionAdapter2(getActivity());
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public boolean allowToLoadMore(Context context) {
                // Manual load-more is refused, with a toast, when there is no network.
                boolean hasNetwork = MusicUtils.isNetworkAvailable(context);
                if (!hasNetwork) {
                    MusicUtils2.showToast(context, context.getString(R.string.network_unavailable));
                }

                return hasNetwork;
            }

            @Override
            public boolean allowToLoadMoreAutomatical(Context context) {
                // Load-more starts without user action only on Wi-Fi.
                return MusicUtils.isOnWifi(context);
            }

            @Override
            public void onLoadMore() {
                presenter.loadNextPage();
            }
        });
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        footer = new ListViewFooter(getActivity());
        // The footer is added with no data and cannot be selected. It stays hidden until
        // updateFooter sees at least 8 collections.
        listView.addFooterView(footer, null, false);
        footer.hide();
        bindInsets((ViewGroup) listView, null);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError() {
        // Tapping retry on the error view asks the presenter for the next page.
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadNextPage();
            }
        });
    }

    @Override
    public void refreshList() {
        // Re-initialises the presenter only while the fragment has an activity; otherwise the call
        // is ignored.
        Activity activity = getActivity();
        if (activity != null) {
            presenter.init(activity.getApplicationContext());
        }
    }

    @Override
    public void showCollectionList(List<MusicCollection> collectionList) {
        // An empty list shows the empty view, and the footer always follows the item count.
        adapter.setItems(collectionList);
        if (collectionList.isEmpty()) {
            emptyView.showEmptyView();
        } else {
            emptyView.hideEmptyView();
        }
        // update footer.
        updateFooter(collectionList.size());
    }

    /**
     * @param musicNumber : the number of music in the list.
     */
    public final void updateFooter(int musicNumber) {
        // The footer appears from 8 items upward. With 12 items, {count} in the template becomes
        // 12 and the footer is shown if hidden; with 7 it is hidden.
        if (musicNumber >= 8) {
            String footerTemplate = getResources()
                    .getString(R.string.include_music_and_updating);
            footer.setText(footerTemplate.
                    replace("{count}", String.valueOf(musicNumber)));
            if (!isFooterVisible()) {
                footer.show();
            }
        } else {
            footer.hide();
        }
    }

    public final boolean isFooterVisible() {
        // False before initContentView has created the footer.
        return footer != null && footer.isVisible();
    }

    @Override
    public void loadMoreError() {
        // A failed page load hands control back to the empty view's refresh.
        emptyView.refreshList();
    }

    @Override
    public void startCollectDetailFragment(long collectId) {
        Navigator.openCollectionDetail(getFragmentController(), collectId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.openCollection(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return presenter.showCollectionMenu(view, position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // attachedActivity comes from the base class; presenter initialisation is skipped when it
        // is null.
        if (attachedActivity != null) {
            presenter.init(attachedActivity.getApplicationContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Items are dropped on stop and the presenter released; the next onStart initialises it
        // again to reload the list.
        adapter.clearItems();
        presenter.release();
    }
}
