/*
 * Lists the tracks of the album that is currently playing, with the id taken from
 * MusicUtils.getCurrentAlbumId() rather than from the arguments. onCreateView binds the list and
 * its empty view, and onActivityCreated attaches an adapter over mSongs. It requests the album's
 * songs only when that list is empty. A successful response refreshes the rows at once, while a
 * failure shows an error with a tap-to-retry empty view. A host calls downloadAll to queue every
 * track, and tonggleView to hide the list or fade it back in with delays based on the card-flip
 * time.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.adapters.NetTopSongsAdapter;
import com.mitara.music.download.DownloadHelper;
import com.mitara.music.netease.APIParam;
import com.mitara.music.netease.Album;
import com.mitara.music.netease.NeteaseApiUtils;
import com.mitara.music.netease.Song;
import app.music.util.Logger;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the ValidFragment lint check because of the Bundle constructor; recreation goes
 * through the no-argument constructor with the saved arguments.
 */
@SuppressLint("ValidFragment")
public class NetAlbumTracksFragment extends Fragment implements AdapterView.OnItemClickListener {
    private long albumId;
    private LinearLayout emptyView;
    private ProgressBar emptyView_pgb;
    private TextView emptyView_tv;
    /**
     * The running fade-in, kept so a hide can cancel it mid-animation.
     */
    private ViewPropertyAnimator animator;
    /**
     * The pending fade-in task, kept so a hide can remove it from the list's queue before it runs.
     */
    private Runnable showRunnable;
    /**
     * Half the card flip time, read from resources in onCreateView; tonggleView uses it as the
     * fade length and, doubled, as the wait before the fade.
     */
    private int animation_duration ;
    private ListView mListView;
    private NetTopSongsAdapter mSongsAdapter;
    private final List<Song> mSongs = new ArrayList<Song>();
    /**
     * Refreshes rows only for the metachanged action and only after the adapter exists.
     */
    private final BroadcastReceiver mMediaStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mitara.music.metachanged".equals(action)
                    && (mSongsAdapter != null)) {
                mSongsAdapter.notifyDataSetChanged();
            }
        }
    };

    public NetAlbumTracksFragment() {
    }

    public NetAlbumTracksFragment(Bundle bundle) {
        setArguments(bundle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicUtils.playAll(getActivity(), mSongs, position);
        AudioPlayerHolder.startActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_album_tracks_layout, container, false);
        // Uses android.R.id.list, so the layout must declare its ListView with that id.
        mListView = (ListView) root.findViewById(android.R.id.list);
        emptyView = (LinearLayout) root.findViewById(R.id.emtyView);
        emptyView_pgb = (ProgressBar) root.findViewById(R.id.emtyView_progress);
        emptyView_tv = (TextView) root.findViewById(R.id.emtyView_text);
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(this);
        animation_duration = getResources().getInteger(R.integer.card_flip_time_half);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The album is whichever one is playing when the fragment is attached, not one passed in
        // arguments.
        albumId = MusicUtils.getCurrentAlbumId();
        mSongsAdapter = new NetTopSongsAdapter(getActivity(), mSongs, true);
        mListView.setAdapter(mSongsAdapter);
        // A surviving instance with loaded songs only redraws and skips the request.
        if (mSongs.isEmpty()) {
            getAlbumSongList(albumId);
        } else {
            mSongsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Call only after onActivityCreated, since mSongsAdapter is created there and is null before.
     */
    public void downloadAll() {
        DownloadHelper.instances().downloadSongList(getActivity(), mSongs);
        mSongsAdapter.notifyDataSetChanged();
    }

    /**
     * Same request flow as the album songs screen: onStart shows progress, then onSuccess or
     * onFailure, then onFinish hides progress.
     */
    private void getAlbumSongList(long albumId) {
        NeteaseApiUtils.post("/smartisan/album/songs",
                APIParam.getAlbumSongs(albumId),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        if (getActivity() != null) {
                            emptyView_tv.setText(getString(R.string.load_flase) + ", " + getString(R.string.agenload));
                            setEmpViewClick();
                            MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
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
                            Album.AlbumSongs tempAlbumSongs = Album.parseToBeanAlbumSongs(content);
                            // A null parse result counts as a failure with a retry; code other
                            // than 200 or null data shows no songs without a retry.
                            if (tempAlbumSongs != null) {
                                if (tempAlbumSongs.code == 200) {
                                    List<Song> tempList = tempAlbumSongs.data;
                                    if(tempList != null) {
                                        mSongs.clear();
                                        // The list is refilled in place and redrawn at once, with
                                        // no delay.
                                        mSongs.addAll(tempList);
                                        mSongsAdapter.notifyDataSetChanged();
                                    } else {
                                        MusicUtils2.showToast(getActivity(), getString(R.string.nosongs));
                                        emptyView_tv.setText(R.string.nosongs);
                                    }
                                } else {
                                    MusicUtils2.showToast(getActivity(), getString(R.string.nosongs));
                                    emptyView_tv.setText(R.string.nosongs);
                                }
                            } else {
                                MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
                                emptyView_tv.setText(getString(R.string.load_flase) + ", " + getString(R.string.agenload));
                                setEmpViewClick();
                            }
                        }
                    }
                });
    }

    /**
     * One-shot retry: the listener clears itself when tapped, so only one request starts until
     * another failure arms it again.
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
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mitara.music.metachanged");
        getActivity().registerReceiver(mMediaStatusReceiver, filter);
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart.
        getActivity().unregisterReceiver(mMediaStatusReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSongsAdapter != null) {
            if (mSongs.size() > 0) {
                mSongsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With gone true, cancels any fade and pending show, and sets alpha to 0 without changing
     * visibility. With gone false, waits twice animation_duration before fading in over
     * animation_duration. If the resource were 200, the list would appear after 400 ms and be
     * fully opaque at 600 ms.
     */
    public void tonggleView(boolean gone) {
        if (gone) {
            if (animator != null) {
                animator.cancel();
            }

            if (mListView != null) {
                mListView.removeCallbacks(showRunnable);
                mListView.setAlpha(0f);
            }
        } else {
            if (mListView != null) {
                // Each show call stores a new runnable, so a later hide can remove it.
                showRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mListView.setVisibility(View.VISIBLE);
                        // The list becomes visible at zero alpha first, so the fade always starts
                        // from fully transparent.
                        mListView.setAlpha(0f);
                        animator = mListView.animate().alpha(1.0f).setDuration(animation_duration);
                        animator.start();
                    }
                };
                mListView.postDelayed(showRunnable, animation_duration * 2);
            }
        }
    }
}
