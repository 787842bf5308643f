/*
 * Shows a paged list of albums for one online artist, under a header image loaded from the avatar
 * URL passed in the arguments. The fragment is the view for NetAlbumsPresenter. onCreate builds
 * and initializes the presenter and reads the artist id, and onViewCreated attaches this fragment
 * as its view. onStart asks the presenter to load the artist's albums, and onStop clears its
 * subscriptions. The presenter answers through showAlbumList, showLoading, showError and
 * setPullLoadEnable, while list taps and load-more requests are forwarded back to it.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cloud.bean.AlbumInfo;
import app.data2.Navigator;
import app.music.util.ListEmptyView;
import app.music.util.MusicUtils2;
import app.music.util.TrackUtils;
import app.music.util.ViewUtils;
import app.presenter.NetAlbumsPresenter;
import app.ui.adapter.AlbumListAdapter;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.mvp.views.NetAlbumsView;
import com.mitara.music.ui.widgets.XListView;
import com.mitara.music.utils.ImageGetter;

import java.util.List;

import mitara.widget.TitleBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NetAlbumsFragment extends AnimationFragment implements NetAlbumsView,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Created in onCreate and released in onDestroy; every load, click and paging request goes
     * through it.
     */
    public NetAlbumsPresenter presenter;

    public XListView listView;
    public LinearLayout emptyView;

    public AlbumListAdapter albumAdapter;
    public View footerView;
    /**
     * Online artist id from the "online_artist_id" argument, or -1 when that key is absent; it is
     * reused for the first load and for retries from the error view.
     */
    public long artistId;

    public ImageView avatarView;
    public ImageView leftButton;

    /**
     * Crop options sized to the screen width and the big-head height, built in initContentView and
     * used only for the header avatar.
     */
    public DisplayImageOptions imageOptions;
    public ListEmptyView statusView;

    public String avatarUrl = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get avatar url
        avatarUrl = getArguments().getString("avatar");
        // The raw "avatar" argument is replaced by the 720 thumbnail form of that URL, and when
        // that result is null or empty no image is requested.
        avatarUrl = TrackUtils.getThumbUrl720(avatarUrl);
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayImage(avatarUrl, avatarView, imageOptions);
        }

    }
    
    /**
     * Binds this fragment as the presenter's view so its results reach the show and
     * setPullLoadEnable callbacks.
     */
    public final void attachView() {
        presenter.attachView(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        artistId = getArguments().getLong("online_artist_id", -1L);

        presenter = new NetAlbumsPresenter();
        presenter.initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header and footer rows report a negative id, so taps on them are ignored; album rows
        // pass their id, narrowed to int, to the presenter.
        if (id < 0) {
            return;
        }
        presenter.onAlbumClick((int) id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Same negative-id filter as onItemClick; returning false leaves the long press unhandled.
        if (id < 0) {
            return false;
        }
        return presenter.onAlbumLongClick(view, (int) id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen requests the artist's albums again.
        presenter.loadAlbumsByArtist(artistId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the load in onStart: outstanding presenter subscriptions are cleared whenever
        // the fragment stops.
        presenter.clearSubscriptions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachView();
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        listView.setPullLoadEnable(enable);
        // Disabling paging sets the footer back to wrap-content height; initContentView starts it
        // at zero height.
        if (!enable) {
            ViewUtils.setWrapContentHeight(footerView);
        }
    }

    @Override
    public void showAlbumList(List<AlbumInfo> albums) {
        albumAdapter.setItems(albums);
    }

    @Override
    public void showError() {
        // The retry handler reaches the presenter and artist id through the static accessors and
        // repeats the same artist load.
        statusView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter(NetAlbumsFragment.this).loadAlbumsByArtist(getArtistId(NetAlbumsFragment.this));
            }
        });
    }

    @Override
    public void showLoading() {
        statusView.showLoading();
    }

    @Override
    public void hideLoading() {
        
    }

    @Override
    public void startAlbumDetailFragment(long albumId, long artistId) {
        Navigator.openAlbumDetail(getFragmentController(), albumId, artistId);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the list layout straight into the container, because attach is true, then adds
        // the avatar header, the footer and the album adapter.
        View v = inflater.inflate(R.layout.favorite_list, container, true);

        View header = inflater.inflate(R.layout.artist_list_header, null);
        // the header sends no accessibility events
        header.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                return;
            }
        });
        avatarView = (ImageView) header.findViewById(R.id.avatar);

        // Options are sized to the full display width and the big-head dimension; for example, a
        // 1080-pixel-wide screen gives a 1080-wide crop at that height.
        final int BIG_IMAGE_HEIGHT = (int) getResources().getDimension(R.dimen.artist_big_head_height);
        int imageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        imageOptions = ImageGetter.buildFaceCropOptions(imageWidth, BIG_IMAGE_HEIGHT);

        listView = (XListView) v.findViewById(R.id.list);
        footerView = inflater.inflate(R.layout.footer_layout, listView, false);
        // The footer is added as non-selectable and starts collapsed at zero height.
        listView.addFooterView(footerView, null, false);
        ViewUtils.setHeightZero(footerView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setDividerHeight(0);

        albumAdapter = new AlbumListAdapter(getActivity());
        // The header is added before setAdapter so ListView wraps the adapter with it.
        listView.addHeaderView(header);
        listView.setAdapter(albumAdapter);
        emptyView = (LinearLayout) v.findViewById(R.id.empty_list_view);
        v.findViewById(R.id.iconEmpty);
        TextView tvHint = (TextView) v.findViewById(R.id.tvEmptyHint);
        listView.setEmptyView(emptyView);
        // statusView switches the list and empty view between loading and error states.
        statusView = new ListEmptyView(listView, emptyView, getActivity());
        // Pull-to-load requests the next page from the presenter. Automatic load-more is allowed
        // only on Wi-Fi, and a manual one is refused with a toast when no network is available.
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onLoadMore() {
                getPresenter(NetAlbumsFragment.this).loadNextPage();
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

        bindInsets(listView, null);
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        leftButton = titleBar.addLeftImageView(33685668);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both static accessors read attachedActivity, so back is pressed only while the
                // fragment still has an activity.
                if (getActivityOrNull(NetAlbumsFragment.this) != null)
                    getBackActivity(NetAlbumsFragment.this).onBackPressed();
            }
        });
        // The title is the "artist" argument supplied by the caller.
        titleBar.setCenterText(getArguments().getString("artist"));
    }

    /**
     * Static accessors let the anonymous listeners reach the fragment's fields.
     */
    public static NetAlbumsPresenter getPresenter(NetAlbumsFragment fragment) {
        return fragment.presenter;
    }

    public static Activity getActivityOrNull(NetAlbumsFragment fragment) {
        return fragment.attachedActivity;
    }

    public static Activity getBackActivity(NetAlbumsFragment fragment) {
        return fragment.attachedActivity;
    }

    public static long getArtistId(NetAlbumsFragment netAlbumsFragment) {
        return netAlbumsFragment.artistId;
    }
}
