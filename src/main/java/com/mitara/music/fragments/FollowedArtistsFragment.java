/*
 * Lists the artists the user follows in a pull-to-load list with a count footer and an empty or
 * error view. A FollowedArtistsPresenter created in onCreate does the loading. It gets this view
 * in onViewCreated and the application context in onStart, and it answers through showArtistList,
 * showError, loadMoreError and setPullEnabled. Taps and long presses are passed to the presenter
 * by list position, and opening an artist comes back through startArtistDetailFragment.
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

import app.util.NonNullChecks;
import app.music.util.ListEmptyView;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.ui.adapter.ArtistAdapter;
import app.cloud.bean.Artist2;
import app.data2.Navigator;
import app.presenter.FollowedArtistsPresenter;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.mvp.views.FollowedArtistsView;
import com.mitara.music.ui.widgets.ListViewFooter;
import com.mitara.music.ui.widgets.XListView;

import java.util.List;

import mitara.widget.TitleBar;

public class FollowedArtistsFragment extends AnimationFragment implements FollowedArtistsView, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private FollowedArtistsPresenter presenter;
    private ArtistAdapter adapter;
    private XListView listView;
    private ListViewFooter footer;
    private ListEmptyView emptyHelper;
    private ImageView backButton;


    @Override
    public void loadMoreError() {
        // A failed page load asks the empty-view helper to refresh the list rather than showing
        // the error view.
        emptyHelper.refreshList();
    }

    private boolean isFooterShown() {
        // The footer is created in initContentView, so this returns false before that runs.
        return footer != null && footer.isVisible();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FollowedArtistsPresenter();
        presenter.initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.openArtist(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return presenter.showArtistMenu(view, position);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        // The activity must exist here because the presenter is given its application context
        // rather than the activity itself.
        NonNullChecks.requireNonNull(activity);
        presenter.attach(activity.getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Items are dropped on every stop, and the adapter stays empty until the presenter next
        // calls showArtistList.
        adapter.clearItems();
        presenter.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);
    }

    @Override
    public void refreshList() {
        // attachedActivity comes from the base class; when it is null the refresh is skipped.
        if(attachedActivity != null)
            presenter.attach(attachedActivity.getApplicationContext());
    }

    @Override
    public void setPullEnabled(boolean enabled) {
        // Pull-to-load starts disabled in initContentView; the presenter turns it on or off
        // through this method.
        listView.setPullLoadEnable(enabled);
    }

    @Override
    public void showArtistList(List<Artist2> results) {
        adapter.setItems(results);
        // The empty view appears only for an empty result; results must not be null, since isEmpty
        // and size are called on it.
        if(results.isEmpty()) {
            emptyHelper.showEmptyView();
        } else {
            emptyHelper.hideEmptyView();
        }
        updateFooter(results.size());
    }

    @Override
    public void showError() {
        emptyHelper.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the error view asks the presenter for the next page rather than
                // for a full reload.
                presenter.loadMore();
            }
        });
    }

    @Override
    public void startArtistDetailFragment(long followedServerId) {
        Navigator.openArtistDetail(getFragmentController(), followedServerId);
    }

    private void updateFooter(int items) {
        // The count footer appears only for 8 or more artists. For example, 12 results show the
        // artist_info_count text with {count} replaced by 12, while 7 results hide the footer.
        if (items >= 8) {
            String formatText = getResources().getString(R.string.artist_info_count);
            footer.setText(formatText.replace("{count}", String.valueOf(items)));
            // show is called only when the footer is hidden, so the text can be updated without
            // showing the footer again.
            if (!isFooterShown()) {
                footer.show();
            }
        } else {
            footer.hide();
        }
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressActivityBack();
            }
        });
        titleBar.setCenterText(R.string.artist_section_name);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated straight into the container. The list, adapter and empty-view
        // helper are built before any listener that uses them is set.
        View view = inflater.inflate(R.layout.artist_frame_list, container, true);
        View empty = view.findViewById(R.id.list_empty);
        listView = (XListView) view.findViewById(R.id.music_list);
        adapter = new ArtistAdapter(getActivity());
        emptyHelper = new ListEmptyView(listView, null, empty, getActivity());
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public boolean allowToLoadMore(Context context) {
                // A manual load-more is refused with a toast when there is no network, and
                // automatic loading at the end of the list happens only on Wi-Fi.
                if (!MusicUtils.isNetworkAvailable(context)) {
                    MusicUtils2.showToast(context,
                            context.getString(R.string.network_not_available));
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
                presenter.loadMore();
            }
        });
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        footer = new ListViewFooter(getActivity());
        // The footer is added as a non-selectable view and stays hidden until updateFooter finds
        // enough items.
        listView.addFooterView(footer, null, false);
        footer.hide();
        bindInsets(listView, null);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}
