/*
 * Shows the extended results of an online search in a pull-to-load XListView, on top of the shared
 * SearchMoreFragment behaviour. Artist, album and collection picks read their model from the
 * ValueHolder and open the detail page through Navigator on this fragment's FragmentController.
 * Loading more calls refreshSearch; it runs automatically only on Wi-Fi and is refused with a
 * toast when there is no network. The footer collapses to zero height whenever paging stops,
 * whether through an error, the end of results or setPullLoadEnable(false).
 */
package com.mitara.music.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.data2.Navigator;
import app.data2.ValueHolder;
import app.music.util.MusicUtils2;
import app.music.util.TrackUtils;
import app.music.util.ViewUtils;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.XListView;

import java.util.List;

public class NetSearchMoreFragment extends SearchMoreFragment {

    public View rootView;
    public XListView listView;
    public View footerView;

    @Override
    public void onSourceTypeChanged(int sourceType) {

    }

    @Override
    public void onContentTypeChanged(int contentType) {

    }

    @Override
    public void enterArtistDetail(ValueHolder holder) {
        // The holder must carry an Artist2 here, or the cast throws.
        Artist2 artist = (Artist2) holder.getValue();
        Navigator.openArtistDetail(getFragmentController(), artist.getArtistId());
    }

    @Override
    public void enterAlbumDetail(ValueHolder holder) {
        // The holder must carry an AlbumInfo; both its album and artist ids are passed on.
        AlbumInfo album = (AlbumInfo) holder.getValue();
        Navigator.openAlbumDetail(getFragmentController(), album.getAlbumId(), album.getArtistId());
    }

    @Override
    public void enterCollectDetail(MusicCollection collection) {
        Navigator.openCollectionDetail(getFragmentController(), collection.getCollectionId());
    }

    @Override
    public void playSong(ValueHolder holder) {
    }

    @Override
    public void backToDefaultPage() {
    }

    @Override
    public void displaySearchHistory(List<String> histories) {
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated straight into the container; setupListView then finds the list inside rootView,
        // so it must run after this.
        rootView = inflater.inflate(R.layout.search_more, container, true);
        setupListView(inflater);
        return rootView;
    }

    @Override
    public ListView createListView() {
        // Returns the list built in createContentView; it is null if called earlier.
        return listView;
    }

    @Override
    public void dismissLoadingMore() {
        super.dismissLoadingMore();
    }

    @Override
    public void loadMoreError() {
        // A failed page turns paging off and collapses the footer; the listener does not retry.
        listView.setPullLoadEnable(false);
        ViewUtils.setHeightZero(footerView);
    }

    @Override
    public void showNoMoreResult(String end) {
        super.showNoMoreResult(end);
        listView.setPullLoadEnable(false);
        ViewUtils.setHeightZero(footerView);
    }

    public final void setupListView(LayoutInflater inflater) {
        listView = (XListView) rootView.findViewById(R.id.list);
        // Paging starts off, with a zero-height footer, until setPullLoadEnable(true) is called.
        listView.setPullLoadEnable(false);
        footerView = inflater.inflate(R.layout.footer_layout, listView, false);
        listView.addFooterView(footerView);
        ViewUtils.setHeightZero(footerView);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                refreshSearch();
            }

            @Override
            public boolean allowToLoadMoreAutomatical(Context context) {
                return TrackUtils.isOnWifi(context);
            }

            @Override
            public boolean allowToLoadMore(Context context) {
                if (!TrackUtils.isNetworkAvailable(context)) {
                    MusicUtils2.showToast(context, context.getString(R.string.msg_fail_connect_network));
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void setPullLoadEnable(boolean pullLoadEnable) {
        listView.setPullLoadEnable(pullLoadEnable);
        if (!pullLoadEnable) {
            ViewUtils.setHeightZero(footerView);
        }
    }
}
