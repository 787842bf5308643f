/*
 * Lists the online artists of one category in groups under letter headers, with a side letter bar
 * for jumping between groups. NetArtistsPresenter is built in onCreate for the artist_type
 * argument and bound at once. onStart asks it to load, and it answers through setAdapterView,
 * showEmptyView and the loading callbacks. Scroll position survives a pause through listState, or
 * through currentLetter when no saved state exists, and is applied again when the next list
 * arrives. Tapping an artist pushes an ArtistDetailFragment with that artist's id onto the parent
 * FragmentController's stack.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.cloud.bean.ArtistRecord;
import app.data2.Navigator;
import app.data2.SearchPreferences;
import app.music.util.ToastManager;
import app.presenter.NetArtistsPresenter;
import app.ui.adapter.IndexedSongAdapter;
import app.util.NonNullChecks;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.mvp.views.INetArtistsView;
import com.mitara.music.ui.widgets.ListViewFooter;
import com.mitara.widget.smartList.HeadersListView;

import java.util.List;

import mitara.widget.TitleBar;
import mitara.widget.letters.QuickBarEx;

public class NetArtistsFragment extends AnimationFragment
        implements INetArtistsView<ArtistRecord>, QuickBarEx.QBListener, AdapterView.OnItemClickListener,
        View.OnClickListener {

    public NetArtistsPresenter presenter;

    public HeadersListView listView;
    public View loadingView;
    public View emptyView;
    public IndexedSongAdapter adapter;
    /**
     * List scroll state taken in onPause and used once by the next setAdapterView.
     */
    public Parcelable listState;
    public QuickBarEx quickBar;
    public ListViewFooter footer;
    public ImageView leftButton;
    public ImageView rightButton;
    public String artistType;
    /**
     * First letter of the group last jumped to or last seen at the top; 'A' means no jump is
     * needed when a list arrives.
     */
    public char currentLetter = 'A';

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActivityTitle(getString(R.string.artist_category));
        setHasOptionsMenu(true);
        presenter.onBind();
    }

    @Override
    public void onClick(View v) {
        // The empty view doubles as a retry button: tapping it hides it and loads again.
        if (v.getId() == R.id.empty_view) {
            emptyView.setVisibility(View.GONE);
            presenter.loadArtists();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when no artist_type argument is given; it is handed as-is to the presenter.
        artistType = getArguments().getString("artist_type", null);

        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        presenter = new NetArtistsPresenter(activity, artistType);
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The click position is used directly as the adapter index by openArtistDetail.
        openArtistDetail(position);
    }

    @Override
    public boolean onLetterChanged(String currLetter, int event) {
        // indexOfGroup gives the first row of that letter's group, or a negative value when there
        // is none; setSelection is called with it either way.
        int position = adapter.indexOfGroup(currLetter.charAt(0));
        listView.setSelection(position);

        // stop ListView fling
        listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL,
                0,
                0,
                0));

        // Only a found group updates currentLetter and reports the letter as handled.
        if (position >= 0) {
            currentLetter = currLetter.charAt(0);
            return true;
        }

        // On a miss, the not-found toast appears only when event is 1; other events return false
        // without a message.
        if (event == 1) {
            ToastManager.getInstance().showMessage(getActivity(), getString(R.string.sections_not_found,
                    currLetter.toUpperCase(),
                    getString(R.string.app_name)));
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // listView is null until initContentView runs, so nothing is saved before the view exists.
        if (listView != null) {
            listState = listView.onSaveInstanceState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.loadArtists();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping ends the presenter's work and closes the letter grid as well.
        presenter.onDestroy();
        quickBar.hideLetterGrid(true);
    }

    @Override
    public void setAdapterView(List<ArtistRecord> artists) {
        adapter.setItems(artists);

        // Saved state takes priority over the letter. After a pause the saved scroll state is
        // restored and then cleared. With no saved state and currentLetter 'C', the list jumps to
        // the first C row; with 'A' it stays where it is.
        if (listState == null) {
            if (currentLetter != 'A') {
                listView.setSelection(adapter.indexOfGroup(currentLetter));
            }
        } else {
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        // Example: 25 artists show a footer with the count and no quick bar; 31 or more show both;
        // fewer than 8 hide the footer.
        updateFooter(artists.size());
        setQuickBarVisible(artists.size() > 30);
    }

    @Override
    public void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLetterGridHidden() {

    }

    @Override
    public void onLetterGridShow() {

    }

    @Override
    public void notifyGroupOnDataChanged() {
        if (adapter != null) {
            // Records the group of the top visible row so a later setAdapterView returns to it.
            currentLetter = adapter.groupAt(listView.getFirstVisiblePosition());
        }
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.normal_artist_list, container, true);
        loadingView = v.findViewById(R.id.loadind_async);
        emptyView = v.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);

        quickBar = (QuickBarEx) v.findViewById(R.id.letterBar);
        // Long press is turned off on the letter bar; letter changes arrive through
        // onLetterChanged.
        quickBar.setLongPressEnabled(false);
        quickBar.setQBListener(this);

        footer = new ListViewFooter(getActivity());
        footer.hide();
        listView = (HeadersListView) v.findViewById(R.id.list);
        listView.addFooterView(footer, null, false);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
        // While the letter grid is open, the first touch on the list only closes it and is
        // consumed.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!getQuickBar(NetArtistsFragment.this).isLetterGridHidden()) {
                    getQuickBar(NetArtistsFragment.this).hideLetterGrid();
                    return true;
                }
                return false;
            }
        });

        adapter = new IndexedSongAdapter(getActivity());
        listView.setAdapter(adapter);

        // Insets come from the parent FragmentController's activity state, so the parent must be
        // one.
        bindInsetsFor(((FragmentController) getParentFragment()).getActivityState().getInsets(),
                listView,
                quickBar);
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        leftButton = titleBar.addLeftImageView(33685668);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null)
                    activity.onBackPressed();
            }
        });

        // The title is the category name that the opening screen stored under "artist".
        titleBar.setCenterText(getArguments().getString("artist"));

        rightButton = titleBar.addRightImageView(R.drawable.online_search_bt);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchPreferences.getInstance().setSourceType(1);
                SearchPreferences.getInstance().setContentType(3);
                Activity activity = getActivity();
                NonNullChecks.requireNonNull(activity);
                Navigator.openSearch(activity);
            }
        });
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        // In layout mode the search button is made invisible but keeps its space.
        if (!isLayoutMode(activity)) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The count text replaces {count} in the footer_list_number string; for example, 12 artists
     * show 12 in place of that token.
     */
    public final void updateFooter(int listSize) {
        if (listSize >= 8) {
            String footerStr = getResources().getString(R.string.footer_list_number);
            footer.setText(footerStr.replace("{count}", String.valueOf(listSize)));
            if (!footer.isVisible()) {
                footer.show();
            }
        } else {
            footer.hide();
        }
    }

    /**
     * Pushes an ArtistDetailFragment whose only argument is online_artist_id, taken from the
     * artist at the tapped position.
     */
    public final void openArtistDetail(int position) {
        ArtistRecord artist = adapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putLong("online_artist_id", artist.getId());
        FragmentController fragmentController = (FragmentController) getParentFragment();
        Fragment netAlbumsFragment = new ArtistDetailFragment();
        netAlbumsFragment.setArguments(bundle);
        fragmentController.addFragmentToStack(netAlbumsFragment);
    }

    /**
     * Hiding the bar also closes an open letter grid, so the grid never stays on screen without
     * the bar.
     */
    public final void setQuickBarVisible(boolean visible) {
        quickBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible && !quickBar.isLetterGridHidden()) {
            quickBar.hideLetterGrid(false);
        }
    }

    public static QuickBarEx getQuickBar(NetArtistsFragment netArtistsFragment) {
        return netArtistsFragment.quickBar;
    }

}
