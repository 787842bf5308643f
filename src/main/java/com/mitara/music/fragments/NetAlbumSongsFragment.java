/*
 * Shows the songs of one network album, with its cover, name, publish time, a song count, a
 * shuffle button and a download-all button. The arguments bundle supplies the album id, cover URL,
 * album name, publish time and back label. onCreateView binds the views and records a start time
 * while the list is empty. onActivityCreated then attaches an adapter over the shared mSongs list
 * and, if that list is empty, posts the album request. The response handler fills mSongs and
 * refreshes the count and rows, or puts an error message in the empty view. Row taps, shuffle and
 * download all read that same list.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitara.music.AnimationFragment;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.adapters.NetTopSongsAdapter;
import com.mitara.music.download.DownloadHelper;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.netease.APIParam;
import com.mitara.music.netease.Album;
import com.mitara.music.netease.NeteaseApiUtils;
import com.mitara.music.netease.Song;
import com.mitara.music.utils.ImageGetter;
import app.music.util.Logger;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The non-default constructor is why the ValidFragment lint check is suppressed; the framework
 * recreates fragments through the no-argument constructor and relies on the stored arguments.
 */
@SuppressLint("ValidFragment")
public class NetAlbumSongsFragment extends AnimationFragment implements
        AdapterView.OnItemClickListener {

    private LinearLayout     emptyView;
    private ProgressBar      emptyView_pgb;
    private TextView         emptyView_tv;

    private ListView listView;
    private NetTopSongsAdapter mSongsAdapter;
    private long albumId;
    private ImageView mImageView;
    /**
     * Holds SystemClock.elapsedRealtime() taken in onCreateView, not a thread time; onSuccess
     * subtracts it to work out how long to hold the list update.
     */
    private long currentThreadTimeMillis;
    /**
     * Final and filled in place with clear and addAll rather than reassigned, so the adapter,
     * click handlers and download call all see one list.
     */
    private final List<Song> mSongs = new ArrayList<Song>();
    private DisplayImageOptions netImgOption;
    private TextView song_count;
    private TextView net_albun_artist_tv;
    private TextView album_artist_name;
    /**
     * all and songsize are the prefix and suffix around the count, so 12 songs are shown as all +
     * "12" + songsize.
     */
    private String all;
    private String songsize;
    private LinearLayout listview_header_list;

    /**
     * Registered in onStart for the metachanged action only and redraws the rows so they follow
     * what is playing.
     */
    private final BroadcastReceiver mMediaStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (mSongsAdapter != null) {
                mSongsAdapter.notifyDataSetChanged();
            }
        }
    };

    public NetAlbumSongsFragment() {
    }

    public NetAlbumSongsFragment(Bundle bundle) {

        setArguments(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null and should carry albumId, cover, albumName, publishTime
        // and back; a missing albumId reads as 0.
        albumId = getArguments().getLong("albumId");
        all = getString(R.string.all);
        songsize = getString(R.string.songcount);
        mSongsAdapter = new NetTopSongsAdapter(getActivity(), mSongs, false);
        listView.setAdapter(mSongsAdapter);
        // A non-empty list means the view was rebuilt on a surviving instance, so the songs are
        // shown again without a new request.
        if (mSongs.isEmpty()) {
            getAlbumSongList(albumId);
        } else {
            song_count.setText(all + mSongs.size() + songsize);
            listview_header_list.setEnabled(true);
            mSongsAdapter.notifyDataSetChanged();
        }
    }

    private void getAlbumSongList(long albumId) {
        // The handler runs onStart first to show the progress bar, then onSuccess or onFailure,
        // then onFinish to hide it.
        NeteaseApiUtils.post("/smartisan/album/songs",
                APIParam.getAlbumSongs(albumId),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // If the fragment has been detached, getString would throw, so the message
                        // and retry are skipped and only the log line runs.
                        if (getActivity() != null) {
                            emptyView_tv.setText(getString(R.string.load_flase) + ", " + getString(R.string.agenload));
                            setEmpViewClick();
                            MusicUtils2.showToast(getActivity(),getString(R.string.load_flase));
                        }
                        Logger.d(content + "------");

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        emptyView_pgb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        emptyView_pgb.setVisibility(View.VISIBLE);
                        emptyView_tv.setText(R.string.loading);
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        if (getActivity() != null) {
                            // A null parse result counts as a load failure and gets a retry tap; a
                            // code other than 200 or null data only shows the no-songs message,
                            // with no retry.
                            Album.AlbumSongs tempAlbumSongs = Album.parseToBeanAlbumSongs(content);
                            if (tempAlbumSongs != null) {
                                if (tempAlbumSongs.code == 200) {
                                    List<Song> tempList = tempAlbumSongs.data;
                                    if(tempList != null) {
                                        mSongs.clear();
                                        mSongs.addAll(tempList);
                                        // Holds the list update until at least 400 ms have passed
                                        // since onCreateView. For example, if 150 ms have passed,
                                        // the delay is 250; at 400 or more it is a flat 10 ms.
                                        long delayMillis = 10;
                                        long dValue = SystemClock.elapsedRealtime() - currentThreadTimeMillis;
                                        if(dValue < 400) {
                                            delayMillis = 400 - dValue;
                                        }
                                        // Posting on listView runs the update on the UI thread
                                        // after the computed delay.
                                        listView.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                song_count.setText(all
                                                        + mSongs.size()
                                                        + songsize);
                                                // The download header stays disabled until songs are
                                                // shown, so it cannot start on an empty list.
                                                listview_header_list.setEnabled(true);
                                                mSongsAdapter.notifyDataSetChanged();
                                            }
                                        }, delayMillis);
                                    } else {
                                        MusicUtils2.showToast(getActivity(),
                                                getString(R.string.nosongs));
                                        emptyView_tv.setText(R.string.nosongs);
                                    }
                                } else {
                                    MusicUtils2.showToast(getActivity(),
                                            getString(R.string.nosongs));
                                    emptyView_tv.setText(R.string.nosongs);
                                }
                            } else {
                                MusicUtils2.showToast(getActivity(),getString(R.string.load_flase));
                                emptyView_tv.setText(getString(R.string.load_flase) + ", " + getString(R.string.agenload));
                                setEmpViewClick();
                            }
                        }
                    }
                });
    }

    /**
     * Arms a one-shot retry: the listener removes itself when tapped, so repeated taps start only
     * one request until the next failure arms it again.
     */
    private void setEmpViewClick() {
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getAlbumSongList(albumId);
                emptyView.setOnClickListener(null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_netmusic_album_songs, container,
                false);

        listView = (ListView) root.findViewById(R.id.listview);
        listView.setDividerHeight(0);
        emptyView = (LinearLayout) root.findViewById(R.id.emtyView);
        emptyView_pgb = (ProgressBar) root.findViewById(R.id.emtyView_progress);
        emptyView_tv = (TextView) root.findViewById(R.id.emtyView_text);
        listView.setEmptyView(emptyView);
        // The start time is set only when no songs are loaded yet, so a rebuilt view with songs
        // keeps the earlier time.
        if (mSongs == null ||mSongs.size() <= 0) {
            currentThreadTimeMillis = SystemClock.elapsedRealtime();
        }
        listView.setOnItemClickListener(this);
        netImgOption = ImageGetter.getNetImgOption();
        mImageView = (ImageView) root.findViewById(R.id.album_image);
        mImageView.setImageResource(R.drawable.noalbumcover_220_load);
        netImgOption = ImageGetter.getNetImgOption();
        // Stops the shared image loader before asking it to load this album's cover into
        // mImageView.
        ImageLoader.getInstance().stop();
        ImageLoader.getInstance().displayImage(getArguments().getString("cover"),
                mImageView, netImgOption);
        initView(root);
        return root;
    }

    /**
     * Fills the header from the arguments; the album_artist_name view shows the publish time.
     */
    private void initView(View root) {
        net_albun_artist_tv = (TextView) root.findViewById(R.id.album_name);
        net_albun_artist_tv.setText(getArguments().getString("albumName"));
        album_artist_name = (TextView) root.findViewById(R.id.album_artist_name);
        album_artist_name.setText(getArguments().getString("publishTime"));
        song_count = (TextView) root.findViewById(R.id.album_id_tag);

        root.findViewById(R.id.listview_header_shuffPlay).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no songs, shuffle only shows a no-songs toast and the player is not
                        // opened.
                        if (mSongs.size() > 0) {
                            MusicUtils.shuffleAll(getActivity(), mSongs);
                            AudioPlayerHolder.startActivity(getActivity());
                        } else {
                            MusicUtils2.showToast(getActivity(),
                                    getString(R.string.nosongs));
                        }
                    }
                });
        listview_header_list = (LinearLayout) root.findViewById(R.id.listview_header_list_tv);
        listview_header_list.setEnabled(false);
        listview_header_list.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the whole list to the download helper, then refreshes the rows.
                        DownloadHelper.instances().downloadSongList(getActivity(), mSongs);
                        mSongsAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mSongs directly because no header views are added to the list; playback
        // starts at the tapped song and continues through the album.
        MusicUtils.playAll(getActivity(), mSongs, position);
        AudioPlayerHolder.startActivity(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mitara.music.metachanged");
        // Registration here pairs with unregistration in onStop, so the receiver is live only
        // while the fragment is started.
        getActivity().registerReceiver(mMediaStatusReceiver, filter);

    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(mMediaStatusReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mSongsAdapter is null until onActivityCreated, and with no songs there is nothing to
        // refresh.
        if (mSongsAdapter != null) {
            if (mSongs.size() > 0) {
                mSongsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(TitleMenu menu) {
        // Left button goes back under the label passed as "back", the title shows the album name,
        // and the right button opens the player.
        menu.add(R.id.bt_left, 0, getArguments().getString("back"))
                .setOnTitleMenuItemClickListener(new TitleMenuItem.OnTitleMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(TitleMenuItem item) {
                getActivity().onBackPressed();
                return false;
            }
        });
        menu.add(R.id.tv_title, 0, getArguments().getString("albumName"));
        menu.add(R.id.bt_right,R.drawable.music_button_selector,"")
                .setOnTitleMenuItemClickListener(new TitleMenuItem.OnTitleMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(TitleMenuItem item) {
                AudioPlayerHolder.startActivity(getActivity());
                return false;
            }
        });
    }

    /**
     * Always returns 0.
     */
    public long getCompleteDownloadId() {
        return 0;
    }
}
