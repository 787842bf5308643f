/*
 * Shows one artist's screen as a parent fragment whose radio group swaps a nested child fragment
 * into the container: top songs, a paged album list, or a bare list. The parent holds the data
 * (artist id, name and avatar from its arguments, the song and album lists, paging counters and
 * the saved scroll position), and each child reads it through getParentFragment. Because each tab
 * switch creates a new child, keeping the lists in the parent lets a new child show data already
 * loaded. Albums load 20 at a time from the artist albums endpoint, with pull-to-load-more and a
 * tap-to-retry empty view.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitara.music.AnimationFragment;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.adapters.NetArtistAlbumsAdapter;
import com.mitara.music.adapters.NetTopSongsAdapter;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.netease.APIParam;
import com.mitara.music.netease.Album;
import com.mitara.music.netease.Artist;
import com.mitara.music.netease.NeteaseApiUtils;
import com.mitara.music.netease.Result;
import com.mitara.music.netease.Song;
import com.mitara.music.ui.widgets.XListView;
import com.mitara.music.utils.ImageGetter;
import app.music.util.Logger;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to display all the albums on a single artist.
 */
@SuppressLint("ValidFragment")
public class NetArtistAlbumListFragment extends AnimationFragment implements
        RadioGroup.OnCheckedChangeListener {
    /**
     * Top-songs tab; its adapter is built over the parent's mSongList, so it shows whatever that
     * shared list holds.
     */
    public static class NetTopFragment extends Fragment implements
            AdapterView.OnItemClickListener {
        private ListView mListView;
        private NetTopSongsAdapter mNetTopSongsAdapter;
        private NetArtistAlbumListFragment mParentFragment;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mListView = (ListView) inflater.inflate(R.layout.lv, container, false);
            mListView.setDividerHeight(0);
            return mListView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mParentFragment = (NetArtistAlbumListFragment) getParentFragment();
            mNetTopSongsAdapter = new NetTopSongsAdapter(getActivity(), mParentFragment.mSongList, false);
            mListView.setOnItemClickListener(this);
            mListView.setAdapter(mNetTopSongsAdapter);

            // A non-empty list means songs survived an earlier visit to this tab, so it is only
            // redrawn and no request is sent.
            if (mParentFragment.mSongList.isEmpty()) {
                getArtistTop(mParentFragment.mArtistId);
            } else {
                mNetTopSongsAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Posts the artist id to the artist endpoint; in every callback, getActivity() is checked
         * before any toast because the fragment may be detached by the time the reply arrives.
         */
        private void getArtistTop(long id) {
            Logger.d("+++-----" + id);
            NeteaseApiUtils.post("/smartisan/artist", APIParam
                    .getArtistInfo(id), new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    if (getActivity() != null) {
                        // Matching on the text of the exception picks out a failed host lookup,
                        // which gets the no-network message; any other error gets the general
                        // failure message.
                        if (error.toString().startsWith("java.net.UnknownHostException:")) {
                            MusicUtils2.showToast(getActivity(), getString(R.string.download_nourl));
                        } else {
                            MusicUtils2.showToast(getActivity(), getString(R.string.download_flase));
                        }
                    }
                    Logger.d(error.toString() + "------------");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    if (getActivity() != null) {
                        Artist.ArtistResult tempList = Artist.parseToBeanArtist(content);
                        // A null parse result and a response code other than 200 both count as no
                        // result.
                        if (tempList == null || tempList.code != 200) {
                            MusicUtils2.showToast(getActivity(), getString(R.string.noresult));
                        }
                    }
                }
            });
        }

        /**
         * The list has no header views, so position indexes mSongList directly; playback starts
         * from the tapped song with the whole list queued, then the player screen opens.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<Song> songList = mParentFragment.mSongList;
            MusicUtils.playAll((Context) getActivity(), songList, position);
            AudioPlayerHolder.startActivity(getActivity());
        }
    }

    public static class NetLikeArtistsFragment extends Fragment implements AdapterView.OnItemClickListener {
        private ListView mListView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mListView = (ListView) inflater.inflate(R.layout.lv, container, false);
            return mListView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mListView.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    /**
     * mArtistId and mAvatar are read from the fragment returned by getParentFragment.
     */
    public static class NetAlbumListFragment extends Fragment implements AdapterView.OnItemClickListener {
        /**
         * Thread time when the first page was requested, recorded only while the album list is
         * still empty.
         */
        private long mCurrentThreadTimeMillis;
        private NetArtistAlbumsAdapter mAdapter;
        private NetArtistAlbumListFragment mParentFragment;
        /**
         * Offset used by the first load and by the retry tap.
         */
        private int mOffset;
        /**
         * Blocks overlapping load-more requests: set in onStart and by onLoadMore, cleared in
         * onFinish whether the request succeeded or failed.
         */
        private boolean mIsLoading;
        private XListView mListView;
        private DisplayImageOptions mNetImgOption;
        private ImageView mImageView;
        private LinearLayout mEmptyView;
        private View mEmptyView_pgb;
        private TextView mEmptyView_tv;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.lv, container, false);
            // The header shows the artist avatar above the albums, so list positions are shifted
            // by the header count in onItemClick.
            View headView = inflater.inflate(R.layout.netartist_album_headview, null);
            mNetImgOption = ImageGetter.getNetImgOption();
            mImageView = (ImageView) headView.findViewById(R.id.netmusic_artist_img);
            mParentFragment = (NetArtistAlbumListFragment) getParentFragment();
            mListView = (XListView) root.findViewById(R.id.list);
            mListView.addHeaderView(headView);

            mEmptyView = (LinearLayout) root.findViewById(R.id.emtyView);
            mEmptyView_pgb = root.findViewById(R.id.emtyView_progress);
            mEmptyView_tv = (TextView) root.findViewById(R.id.emtyView_text);
            // The empty view shows only while the adapter has no rows; its progress bar and text
            // report loading and failure.
            mListView.setEmptyView(mEmptyView);


            mListView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onLoadMore() {
                    if (!mIsLoading) {
                        // The offset is the number of albums already held, so after two full pages
                        // of 20 the next request asks from offset 40.
                        getArtistTop(mParentFragment.mArtistId, mParentFragment.mAlbumList.size());
                        mIsLoading = true;
                    }
                }
            });

            mListView.setOnScrollListener(mScrollListener);

            if (mParentFragment.mAlbumList == null || mParentFragment.mAlbumList.size() <= 0) {
                mCurrentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            }


            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ImageLoader.getInstance().displayImage(mParentFragment.mAvatar, mImageView, mNetImgOption);
            mAdapter = new NetArtistAlbumsAdapter(getActivity(), mParentFragment.mAlbumList);
            mListView.setOnItemClickListener(this);
            mListView.setDividerHeight(0);

            // The flag lives in the parent, so a child recreated after a tab switch does not offer
            // load-more once the last page has been seen.
            if (mParentFragment.mFooterViewHasRemove) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
            mListView.setAdapter(mAdapter);
            // The first request waits 300 ms after the view is set up; a list already filled is
            // redrawn and scrolled back to the row and pixel offset saved by mScrollListener.
            if (mParentFragment.mAlbumList.isEmpty()) {
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getArtistTop(mParentFragment.mArtistId, mOffset);
                    }
                }, 300);
            } else {
                mAdapter.notifyDataSetChanged();
                mListView.setSelectionFromTop(
                        mParentFragment.mScrollPos,
                        mParentFragment.mScrollTop);
            }
        }

        /**
         * Fetches one page of the artist's albums starting at offset; the callbacks drive
         * mIsLoading and the empty view's progress bar and text.
         */
        private void getArtistTop(long id, int offset) {
            NeteaseApiUtils.post("/smartisan/artist/albums", APIParam
                    .getArtistAlubms(id, offset), new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    if (getActivity() != null) {
                        // With nothing loaded, load-more is turned off so only the empty view with
                        // the retry message shows.
                        if (mParentFragment.mAlbumList.size() <= 0) {
                            mListView.setPullLoadEnable(false);
                        }
                        MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
                        mEmptyView_tv.setText(getString(R.string.load_flase) + ", " + getString(R
                                .string.agenload));
                        // Makes the empty view a retry button after a failure.
                        setEmpViewClick();

                    }
                    Logger.d(error.toString() + "------------");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mEmptyView_pgb.setVisibility(View.GONE);
                    mIsLoading = false;

                }

                @Override
                public void onStart() {
                    super.onStart();
                    mIsLoading = true;
                    mEmptyView_pgb.setVisibility(View.VISIBLE);
                    mEmptyView_tv.setText(R.string.loading);
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    if (getActivity() != null) {
                        Result<Album> tempList = Album.parseToList(content);
                        if (tempList != null) {
                            if (tempList.code == 200) {
                                List<Album> mAlbums = tempList.data;
                                // Only append when the list holds exactly the pages loaded so far
                                if (mAlbums != null && mParentFragment.mAlbumList.size() == mParentFragment
                                        .mAddCount * 20) {
                                    // Example: with mAddCount 1 and 20 albums held, 20 == 1 * 20,
                                    // so the page is appended and mAddCount becomes 2; if the
                                    // first page held only 15 albums, no later page would be
                                    // appended.
                                    mParentFragment.mAlbumList.addAll(mAlbums);
                                    long time = SystemClock.currentThreadTimeMillis()
                                            - mCurrentThreadTimeMillis;
                                    if (time < 400l) {
                                        long remaining = 400l - time;
                                    }
                                    mAdapter.notifyDataSetChanged();

                                    mParentFragment.mAddCount++;
                                }

                            } else {
                                // A parsed response with a code other than 200 is reported as no
                                // albums.
                                MusicUtils2.showToast(getActivity(), getString(R.string.no_album));
                                mEmptyView_tv.setText(R.string.no_album);
                            }
                            // Paging ends when the server says no more pages, sends no data, or
                            // sends fewer than 20 albums (e.g. 12 on the last page); the parent
                            // flag keeps it off for later children.
                            if (!tempList.hasMore || tempList.data == null || tempList.data.size() < 20) {
                                mListView.setPullLoadEnable(false);
                                mParentFragment.mFooterViewHasRemove = true;
                            }
                        } else {
                            // A response that cannot be parsed is handled like a network failure:
                            // toast, retry text and a tappable empty view.
                            MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
                            mEmptyView_tv.setText(getString(R.string.load_flase) + ", " +
                                    getString(R.string.agenload));
                            setEmpViewClick();

                        }

                    }
                }
            });
        }

        /**
         * The listener clears itself on the first tap, so one tap sends one request; a further
         * failure sets it again.
         */
        private void setEmpViewClick() {

            mEmptyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getArtistTop(mParentFragment.mArtistId, mOffset);
                    mEmptyView.setOnClickListener(null);
                }
            });

        }

        /**
         * Saves scroll state into the parent so a recreated album list can return to the same
         * spot.
         */
        private final AbsListView.OnScrollListener mScrollListener = new AbsListView
                .OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible position is stored only when scrolling stops, while the pixel
                // top of the first child is stored on every state change, or 0 when no child is
                // laid out.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mParentFragment.mScrollPos = mListView.getFirstVisiblePosition();
                }
                if (mParentFragment.mAlbumList != null) {
                    final View topChild = mListView.getChildAt(0);
                    mParentFragment.mScrollTop = topChild != null ? topChild.getTop() : 0;
                }
            }
        };

        /**
         * Positions count the header views, so taps on the header are ignored and, with one
         * header, position 3 maps to album index 2.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int count = mListView.getHeaderViewsCount();
            if (position >= count) {
                // The publish time is read from the tapped row's second text line, not from the
                // Album object.
                TextView publisTime = (TextView) view.findViewById(R.id.listview_item_line_two);
                Album mAlbum = mParentFragment.mAlbumList.get(position - count);
                tracksBrowser(mAlbum.getId(), mAlbum.getName(), publisTime.getText().toString(),
                        mAlbum.getCover());
            }
        }

        /**
         * Packs the album's id, name, publish time and cover plus the artist name under "back"
         * into arguments, and pushes an album-songs fragment onto the controller's stack.
         */
        private void tracksBrowser(long aid, String albumName, String date, String albumCover) {
            Bundle args = new Bundle();
            args.putLong("albumId", aid);
            args.putString("albumName", albumName);
            args.putString("publishTime", date);
            args.putString("cover", albumCover);
            args.putString("back", mParentFragment.mArtist);

            // The cast requires this artist fragment to sit inside a NetMusicControllerFragment.
            NetMusicControllerFragment parent = (NetMusicControllerFragment) mParentFragment.getParentFragment();
            parent.addFragmentToStack(new NetAlbumSongsFragment(args));
        }
    }

    public NetArtistAlbumListFragment() {

    }

    /**
     * Arguments must hold "artistId", "artist" and "avatar", which onActivityCreated reads, and
     * "back", which is the left title button's label.
     */
    public NetArtistAlbumListFragment(Bundle args) {
        this.setArguments(args);
    }

    /**
     * Adapter position of the album list's first visible row, saved by the child's scroll
     * listener.
     */
    protected int mScrollPos;
    /**
     * Pixel offset of that row's top edge, passed with mScrollPos to setSelectionFromTop.
     */
    protected int mScrollTop;
    public int mScrollY;
    private long mArtistId;
    private String mArtist;
    private String mAvatar;
    /**
     * Kept in the parent and final, so the lists outlive the child fragments that show them.
     */
    private final List<Song> mSongList = new ArrayList<Song>();
    private final List<Album> mAlbumList = new ArrayList<Album>();
    /**
     * Set once a response shows there are no more album pages; read by each new album child to
     * turn load-more off.
     */
    private boolean mFooterViewHasRemove;
    /**
     * Number of album pages appended so far; the append check expects the list to hold exactly
     * mAddCount * 20 albums.
     */
    private int mAddCount;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops image loads that are still running when this screen starts.
        ImageLoader.getInstance().stop();
        // On recreation the child fragment manager restores the previous child, so a new album
        // list is added only on a fresh start.
        if (savedInstanceState == null) {
            NetAlbumListFragment albumListFragment = new NetAlbumListFragment();
            replaceFragment(albumListFragment);
        }
        // These fields are read by the child in its own onActivityCreated, which runs only after
        // the transaction scheduled above takes effect.
        mArtistId = getArguments().getLong("artistId");
        mArtist = getArguments().getString("artist");
        mAvatar = getArguments().getString("avatar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_netmusic_artist_albums, null);
        RadioGroup rg_sort_by = (RadioGroup) root.findViewById(R.id.rg_sort_by);
        rg_sort_by.setOnCheckedChangeListener(this);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Copies the arguments into the saved state as well, so the artist id, name, avatar and
        // back label are stored there too.
        outState.putAll(getArguments());
    }

    @Override
    public void onCreateOptionsMenu(TitleMenu menu) {
        // The left button is labelled with the "back" argument and acts as the system back key;
        // the title shows the artist name and the right button opens the player.
        menu.add(R.id.bt_left, 0, getArguments().getString("back"))
                .setOnTitleMenuItemClickListener(
                        new TitleMenuItem.OnTitleMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(TitleMenuItem item) {
                                getActivity().onBackPressed();
                                return false;
                            }
                        });
        menu.add(R.id.tv_title, 0, getArguments().getString("artist"));
        TitleMenuItem menuSetting = menu.add(R.id.bt_right, R.drawable.music_button_selector, "");
        menuSetting.setOnTitleMenuItemClickListener(
                new TitleMenuItem.OnTitleMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(TitleMenuItem item) {
                        AudioPlayerHolder.startActivity(getActivity());
                        return false;
                    }
                });
    }

    /**
     * Swaps the child into R.id.fragment_container through the child manager; committing while
     * allowing state loss lets a swap happen even after state has been saved, in which case the
     * swap may be lost on restore.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_top50) {
            NetTopFragment topSongsFragment = new NetTopFragment();
            replaceFragment(topSongsFragment);
        } else if (checkedId == R.id.rb_albums) {
            NetAlbumListFragment albumListFragment = new NetAlbumListFragment();
            replaceFragment(albumListFragment);
        } else if (checkedId == R.id.rb_like_artists) {
            NetLikeArtistsFragment netLikeArtistsFragment = new NetLikeArtistsFragment();
            replaceFragment(netLikeArtistsFragment);
        }
    }

}
