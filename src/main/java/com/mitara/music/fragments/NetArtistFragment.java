/*
 * Shows one artist's page from the remote music API, with a radio group that swaps a child
 * container between an album list, a top-songs list and a third plain list, each a nested
 * fragment. The nested fragments keep their data, scroll position and paging state in fields of
 * this parent, so a replaced or recreated tab restores its list instead of requesting it again.
 * The artist id comes from the arguments and is copied into a static field that the nested
 * fragments read when they build requests. The album tab pages through albums 20 at a time and
 * loads the artist avatar on a background thread.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.text.TextUtils;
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
 * The lint check is suppressed because callers pass the artist arguments through the Bundle
 * constructor below, not only through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class NetArtistFragment extends AnimationFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Songs shown by the top tab; held here so the list outlives the child fragment that displays
     * it.
     */
    private final List<Song> mSongList = new ArrayList<Song>();
    /**
     * Every album loaded so far, across all pages; the album tab's adapter wraps this same list,
     * so appending to it and notifying the adapter is enough to show a new page.
     */
    private final List<Album> mAlbumList = new ArrayList<Album>();
    /**
     * Number of 20-album pages appended so far, compared with the list size to decide whether a
     * response lines up with the next page.
     */
    private int mAddCount;
    /**
     * Artist name, handed to album pages as their back label.
     */
    private String artist;
    /**
     * Avatar URL, written by the background lookup thread before it posts the image display.
     */
    private String mAvatar;
    /**
     * Set once the server reports no more albums, so a recreated album tab starts with
     * pull-to-load disabled.
     */
    private boolean mFooterViewHasRemove;
    /**
     * First visible row and its pixel offset, saved by the album tab's scroll listener and passed
     * to setSelectionFromTop when the tab is rebuilt.
     */
    protected int mScrollPos;
    protected int mScrollTop;
    public int mScrollY;
    /**
     * Static, so one value is shared by every instance and read directly by the nested static
     * fragments; it holds the id set by the latest onActivityCreated.
     */
    private static long artistId;

    /**
     * No-argument constructor so the system can recreate the fragment; the arguments then come
     * from the restored state.
     */
    public NetArtistFragment(){}
    public NetArtistFragment(Bundle bundle) {
        setArguments(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops the shared image loader's pending tasks before this page starts loading its own
        // images.
        ImageLoader.getInstance().stop();
        // On recreation the child fragment manager restores the tab that was showing, so the album
        // tab is added as the default only on first creation.
        if (savedInstanceState == null) {
            replaceFragment(new NetAlbumListFragment());
        }
        // The arguments must hold artistId and artist; after recreation they are still present
        // because onSaveInstanceState copies them into the saved state.
        artistId = getArguments().getLong("artistId");
        artist = getArguments().getString("artist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_netmusic_artist_albums, null);
        RadioGroup rg_sort_by  = (RadioGroup) rootView.findViewById(R.id.rg_sort_by);
        rg_sort_by.setOnCheckedChangeListener(this);
        return rootView;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies every argument (artistId, artist, back) into the saved state as well.
        outState.putAll(getArguments());
    }


    @Override
    public void onCreateOptionsMenu(TitleMenu menu) {
        // The left button shows the back text from the arguments and behaves like the system back
        // key.
        menu.add(R.id.bt_left, 0, getArguments().getString("back")).setOnTitleMenuItemClickListener(new TitleMenuItem.OnTitleMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(TitleMenuItem item) {
                getActivity().onBackPressed();
                return false;
            }
        });
        menu.add(R.id.tv_title, 0, getArguments().getString("artist"));
        // The right button opens the player screen.
        menu.add(R.id.bt_right, R.drawable.music_button_selector, "").setOnTitleMenuItemClickListener(new TitleMenuItem.OnTitleMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(TitleMenuItem item) {
                AudioPlayerHolder.startActivity(getActivity());
                return false;
            }
        });
    }

    /**
     * Swaps the visible tab; commitAllowingStateLoss lets a switch after state saving go through
     * without throwing, though that switch is then not restored.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio button maps to a freshly created tab fragment; any other id leaves the
        // current tab unchanged.
        if (checkedId == R.id.rb_top50) {
            replaceFragment(new NetTopFragment());
        } else if (checkedId == R.id.rb_albums) {
            replaceFragment(new NetAlbumListFragment());
        } else if (checkedId == R.id.rb_like_artists) {
            replaceFragment(new NetLikeArtistsFragment());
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
     * Album tab: a pull-to-load list whose first row is a header holding the artist avatar, with
     * albums, paging flags and scroll position kept on the parent fragment.
     */
    public static class NetAlbumListFragment extends Fragment implements AdapterView.OnItemClickListener {
        private LinearLayout mEmptyView;
        private TextView mEmptyView_tv;
        private View mEmptyView_pgb;
        private XListView mListView;
        private NetArtistAlbumsAdapter mAdapter;
        private NetArtistFragment mParentFragment;
        /**
         * Bound to the looper of the thread that creates the fragment; the avatar thread posts the
         * image display through it so views are changed on that thread.
         */
        private final Handler mHandler = new Handler() {};
        private ImageView mImageView;
        private DisplayImageOptions mNetImgOption;
        /**
         * True while a page request is in flight, so a second pull-up does nothing until onFinish
         * clears it.
         */
        protected boolean mIsLoading;
        //请求网络时候偏移位置
        private int mOffset = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.lv, container, false);
            View headView = inflater.inflate(R.layout.netartist_album_headview, null);
            mNetImgOption = ImageGetter.getNetImgOption();
            mImageView = (ImageView) headView.findViewById(R.id.netmusic_artist_img);
            mParentFragment = (NetArtistFragment) getParentFragment();
            mListView = (XListView) rootView.findViewById(R.id.list);
            mListView.addHeaderView(headView);
            mEmptyView = (LinearLayout) rootView.findViewById(R.id.emtyView);
            mEmptyView_pgb = rootView.findViewById(R.id.emtyView_progress);
            mEmptyView_tv = (TextView) rootView.findViewById(R.id.emtyView_text);

            mListView.setEmptyView(mEmptyView);
            mListView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onLoadMore() {//上拉加载
                    if (!mIsLoading) {
                        // The offset is the number of albums already held, e.g. with 40 albums
                        // loaded the next request starts at 40.
                        getArtistTop(artistId, mParentFragment.mAlbumList.size());
                        mIsLoading = true;
                    }
                }
            });
            mListView.setOnScrollListener(scrollListener);
            // The start time is taken only when no albums are cached yet, marking the beginning of
            // a first load.
            if (mParentFragment.mAlbumList == null || mParentFragment.mAlbumList.size() <= 0) {
                currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            }
            return rootView;
        }

        private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The first visible position is recorded only once scrolling has stopped.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        mParentFragment.mScrollPos = mListView.getFirstVisiblePosition();
                    }

                    if (mParentFragment.mAlbumList != null) {
                        // Pixel top of the first visible child, or 0 when the list has no
                        // children; with mScrollPos it restores the exact scroll spot.
                        View v = mListView.getChildAt(0);
                        mParentFragment.mScrollTop = (v == null) ? 0 : v.getTop();
                    }
                }
            };

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mAdapter = new NetArtistAlbumsAdapter(getActivity() , mParentFragment.mAlbumList);
            mListView.setOnItemClickListener(this);
            mListView.setDividerHeight(0);
            // Carries the parent's end-of-data flag into the new list so a finished album list
            // does not offer pull-to-load again.
            if (mParentFragment.mFooterViewHasRemove) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
            mListView.setAdapter(mAdapter);
            // An empty list means nothing has loaded, so the first page is requested after 300 ms;
            // otherwise the kept albums are shown and the saved scroll position restored with no
            // request.
            if (mParentFragment.mAlbumList.isEmpty()) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getArtistTop(artistId, mOffset);
                    }
                }, 300);
            } else {
                mAdapter.notifyDataSetChanged();
                mListView.setSelectionFromTop(mParentFragment.mScrollPos, mParentFragment.mScrollTop);
            }
            // The avatar is fetched every time this runs, even when albums come from the parent's
            // cache.
            new GetArtist(artistId).start();
        }
        long currentThreadTimeMillis;
        //获取歌手专辑
        private void getArtistTop(long artistId, int offset) {
            // Results arrive through these callbacks, each of which checks getActivity because the
            // fragment may be detached by the time the response arrives.
            NeteaseApiUtils.post("/smartisan/artist/albums", APIParam.getArtistAlubms(artistId ,offset), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    if (getActivity() != null) {
                        // Pull-to-load is turned off only when nothing has loaded yet; with albums
                        // already shown it stays on, so pulling again is a retry.
                        if (mParentFragment.mAlbumList.size() <= 0) {
                            mListView.setPullLoadEnable(false);
                        }
                        MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
                        mEmptyView_tv.setText(getString(R.string.load_flase) + ", " + getString(R.string.agenload));
                        // Also arms tap-to-retry on the empty view.
                        setEmpViewClick();
                    }
                    Logger.d(error.toString() + "------------");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after both success and failure, hiding the spinner and allowing the
                    // next load-more.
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
                                //判断是第几次加载
                                if (mAlbums != null && mParentFragment.mAlbumList.size() == mParentFragment.mAddCount * 20) {
                                    mParentFragment.mAlbumList.addAll(mAlbums);
                                    long currentThreadTimeMillisEnd = android.os.SystemClock.currentThreadTimeMillis();
                                    long diff = currentThreadTimeMillisEnd - currentThreadTimeMillis;
                                    if (diff < 400) {
                                        diff = 400 - diff;
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    mParentFragment.mAddCount++;
                                }
                            } else {
                                // Any code other than 200 is reported as the artist having no
                                // albums.
                                MusicUtils2.showToast(getActivity(), getString(R.string.no_album));
                                mEmptyView_tv.setText(R.string.no_album);
                            }
                            // Paging ends when the server says there is no more, sends no data, or
                            // sends fewer than 20, e.g. a page of 13; the flag is also stored on
                            // the parent for recreated tabs.
                            if (!tempList.hasMore || tempList.data == null || tempList.data.size() < 20) {
                                mListView.setPullLoadEnable(false);
                                mParentFragment.mFooterViewHasRemove = true;
                            }
                        } else {
                            MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
                            mEmptyView_tv.setText(getString(R.string.load_flase) + ", " + getString(R.string.agenload));
                            setEmpViewClick();
                        }
                    }
                }
            });
        }

        /**
         * One-shot retry: a tap re-requests from mOffset and then removes the listener, so
         * repeated taps do not start more requests.
         */
        private void setEmpViewClick() {
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getArtistTop(artistId, mOffset);
                    mEmptyView.setOnClickListener(null);
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the avatar header, so rows start at 1 and position 1 maps to album 0.
            if (position >= 1) {
                // The publish time is taken as the text shown in the row's second line, not from
                // the album object.
                TextView publisTime = (TextView) view.findViewById(R.id.listview_item_line_two);
                Album mAlbum = mParentFragment.mAlbumList.get(position - 1);
                tracksBrowser(mAlbum.getId(), mAlbum.getName(), publisTime.getText().toString(), mAlbum.getCover());
            }
        }
        private void tracksBrowser(long albumId, String albumName ,String publishTime, String cover) {
            Bundle args = new Bundle();
            args.putLong("albumId", albumId);
            args.putString("albumName", albumName);
            args.putString("publishTime", publishTime);
            args.putString("cover", cover);
            args.putString("back", mParentFragment.artist);
            // The grandparent must be the NetMusicControllerFragment, or this cast throws; pushing
            // onto its back stack lets back return to this artist page.
            NetMusicControllerFragment fragment = (NetMusicControllerFragment) getParentFragment().getParentFragment();
            fragment.addFragmentToStack(new NetAlbumSongsFragment(args ));
        }

        //Get Artist PicUrl
        class GetArtist extends Thread {
            long artistId;
            public GetArtist(long Id) {
                artistId = Id;
            }

            @Override
            public void run() {
                super.run();
                // Fetches the artist details on this thread; only a code of 200 with a non-empty
                // avatar leads to showing the image.
                Artist.ArtistResult tempArtistResult = Artist.getArtist(artistId);
                if (tempArtistResult != null && tempArtistResult.code == 200) {
                    Artist artist = tempArtistResult.data;
                    if (artist != null && !TextUtils.isEmpty(artist.getAvatar())) {
                        mParentFragment.mAvatar = tempArtistResult.data.getAvatar();
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(mParentFragment.mAvatar, mImageView, mNetImgOption);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Top tab: shows the parent's mSongList and, only when it is empty, requests the artist
     * information.
     */
    public static class NetTopFragment extends Fragment implements AdapterView.OnItemClickListener {
        private ListView listView;
        private NetTopSongsAdapter mNetTopSongsAdapter;
        private NetArtistFragment parentFragment;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            listView = (ListView) inflater.inflate(R.layout.lv, container, false);
            listView.setDividerHeight(0);
            return listView;
        }
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The parent reference is looked up here, before it is used to build the adapter and
            // in item clicks.
            parentFragment = (NetArtistFragment) getParentFragment();
            mNetTopSongsAdapter = new NetTopSongsAdapter(getActivity(), parentFragment.mSongList, false);
            listView.setOnItemClickListener(this);
            listView.setAdapter(mNetTopSongsAdapter);
            if (parentFragment.mSongList.isEmpty()) {
                getArtistTop(artistId);
            } else {
                mNetTopSongsAdapter.notifyDataSetChanged();
            }
        }

        //获取歌手信息
        private void getArtistTop(long artistId) {
            Logger.d("+++-----" + artistId);
            NeteaseApiUtils.post("/smartisan/artist", APIParam.getArtistInfo(artistId), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    if (getActivity() != null) {
                        // A host lookup failure is told apart by the error's string form, which
                        // starts with the exception's class name, and gets its own message.
                        if (error.toString().startsWith("java.net.UnknownHostException:")) {
                            MusicUtils2.showToast(getActivity() ,
                                    getString(R.string.download_nourl));
                        } else {
                            MusicUtils2.showToast(getActivity() ,
                                getString(R.string.download_flase));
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
                        // Only the result code is checked: a response that fails to parse or has
                        // any code other than 200 shows the no-result message.
                        if (tempList == null || tempList.code != 200) {
                            MusicUtils2.showToast(getActivity(), getString(R.string.noresult));
                        }
                    }
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Plays the whole song list starting at the tapped row, then opens the player screen.
            MusicUtils.playAll(getActivity(), parentFragment.mSongList, position);
            AudioPlayerHolder.startActivity(getActivity());
        }}
}
