/*
 * Lists an online artist's hot songs as the view half of HotSongPresenter. onCreate reads the
 * artist id and name from the arguments and creates the presenter, onViewCreated attaches this
 * view and onStart asks for the song list. The presenter reports back through showLoading,
 * showTrackList, showError and the other view methods. Row taps, long presses, bulk buttons and
 * load-more pulls are all passed on to the presenter.
 */
package com.mitara.music.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.music.util.ToastManager;
import app.music.util.ListEmptyView;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.ui.adapter.ActivitySongAdapter;
import app.cloud.bean.SongInfo;
import app.presenter.HotSongPresenter;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.mvp.views.HotSongView;
import com.mitara.music.ui.widgets.XListView;

import java.util.List;

import mitara.widget.TitleBar;

public class HotSongFragment extends AnimationFragment implements HotSongView,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    ActivitySongAdapter adapter;
    TextView addAllButton;
    long artistId;
    String artistName;
    ImageView backButton;
    ListEmptyView loadingView;
    XListView listView;
    HotSongPresenter presenter;
    TextView playAllButton;

    /**
     * The total is not used.
     */
    @Override
    public void setTotal(int total) {

    }

    @Override
    public void hideLoading() {
        loadingView.hideAll();
    }

    @Override
    public void loadMoreError() {
        loadingView.refreshList();
    }

    /**
     * Disabled buttons are also dimmed to 0.3 alpha; showTrackList restores full alpha when it
     * enables them.
     */
    private void disableButtons() {
        playAllButton.setEnabled(false);
        addAllButton.setEnabled(false);
        playAllButton.setAlpha(0.3f);
        addAllButton.setAlpha(0.3f);
    }

    /**
     * The view ids match the two buttons wired up in initContentView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_all_text:
                presenter.playAll();
                break;
            case R.id.add_all_text:
                presenter.addAllToQueue();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        artistId = arguments.getLong("online_artist_id");
        artistName = arguments.getString("online_artist_name");
        this.presenter = new HotSongPresenter();
        this.presenter.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.presenter.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.presenter.playSong(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        return this.presenter.showSongMenu(view, position);
    }

    /**
     * The song list is requested on every start, so returning to the fragment reloads it.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.presenter.loadSongList(this.artistId);
    }

    /**
     * smoothScrollBy(0, 0) stops any fling before the presenter is told to stop and the adapter
     * recycles its holders.
     */
    @Override
    public void onStop() {
        super.onStop();
        listView.smoothScrollBy(0, 0);
        this.presenter.onDestroy();
        this.adapter.recycleHolders();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.presenter.attachView(this);
    }

    @Override
    public void setPullEnabled(boolean enabled) {
        this.listView.setPullLoadEnable(enabled);
    }

    /**
     * The retry action reloads the same artist's songs.
     */
    @Override
    public void showError() {
        disableButtons();
        this.loadingView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotSongFragment.this.presenter.loadSongList(HotSongFragment.this.artistId);
            }
        });
    }

    @Override
    public void showLoading() {
        loadingView.showLoading();
    }

    /**
     * An empty list disables the bulk buttons and shows a toast; a non-empty one enables them at
     * full alpha.
     */
    @Override
    public void showTrackList(List<SongInfo> songInfos) {
        adapter.setData(songInfos);
        if (songInfos.size() <= 0) {
            disableButtons();
            Toast toast = ToastManager.getInstance().createToastFromResource(getActivity(),
                    R.string.local_list_empty, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            playAllButton.setEnabled(true);
            addAllButton.setEnabled(true);
            playAllButton.setAlpha(1.0f);
            addAllButton.setAlpha(1.0f);
        }
    }

    /**
     * The back image triggers the activity's back action, and the artist name from onCreate
     * becomes the title.
     */
    @Override
    public void configureTitleBar(TitleBar titleBar) {
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HotSongFragment.this.getActivity().onBackPressed();
            }
        });
        titleBar.setCenterText(artistName);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_hot_song, container, true);
        LinearLayout buttonBar = (LinearLayout) view.findViewById(R.id.button_bar);
        listView = (XListView) view.findViewById(R.id.main_list);
        playAllButton = (TextView) view.findViewById(R.id.play_all_text);
        playAllButton.setOnClickListener(this);
        addAllButton = (TextView) view.findViewById(R.id.add_all_text);
        addAllButton.setOnClickListener(this);
        adapter = new ActivitySongAdapter(getActivity(), getFragmentController());
        adapter.setFragment(this);
        loadingView = new ListEmptyView(listView, buttonBar, getActivity());
        listView.setAdapter(adapter);
        // A manual load-more runs only when the network is available, showing a toast otherwise;
        // automatic load-more runs only on Wi-Fi.
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public boolean allowToLoadMore(Context context) {
                if (!MusicUtils.isNetworkAvailable(context)) {
                    MusicUtils2.showToast(context, context.getString(R.string.network_unavailable));
                    return false;
                } else {
                    return true;
                }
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
        // Long-press menus are only used outside compact mode; setupTouchListener sets up the
        // other touch handling.
        if (!isCompactMode(getActivity())) {
            listView.setOnItemLongClickListener(this);
        }
        setupTouchListener(listView, adapter);
        bindInsets((ViewGroup) listView, null);
    }
}
