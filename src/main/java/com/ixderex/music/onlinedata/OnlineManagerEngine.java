/*
 * Hands out the online data managers, such as album, artist, search and pay managers, from one
 * shared entry point. The engine keeps no state of its own beyond its singleton. Each getter
 * forwards to that manager's static getInstance, so each manager class decides its own lifetime
 * and caching. Callers get the engine either with an explicit Context or with the one held by
 * SDKEngine.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.SDKEngine;

@Keep
public class OnlineManagerEngine {

    /**
     * Volatile so the double-checked locking in both getInstance methods publishes a fully
     * constructed engine to other threads; nothing in this class clears it once set.
     */
    public static volatile OnlineManagerEngine instance;


    public OnlineManagerEngine(Context context) {
        init(context);
    }

    /**
     * Builds the engine with the SDKEngine context on the first call; the unlocked null check lets
     * later calls return without taking the class lock.
     */
    public static OnlineManagerEngine getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (OnlineManagerEngine.class) {
            if (instance == null) {
                instance = new OnlineManagerEngine(SDKEngine.getInstance().getContext());
            }
        }
        return instance;
    }
    /**
     * Whichever getInstance call runs first decides the context given to the constructor; a
     * context passed after the engine exists is ignored and the existing instance is returned.
     */
    public static OnlineManagerEngine getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (OnlineManagerEngine.class) {
            if (instance == null) {
                instance = new OnlineManagerEngine(context);
            }
        }
        return instance;
    }

    private void init(Context context) {
    }

    /**
     * Each getter passes the context straight to the manager's own getInstance, so the manager,
     * not the engine, decides whether that context is used or kept.
     */
    public AlbumManager getAlbumManager(Context context) {
        return AlbumManager.getInstance(context);
    }

    public ArtistManager getArtistManager(Context context) {
        return ArtistManager.getInstance(context);
    }

    public BehaviorManager getBehaviorManager(Context context) {
        return BehaviorManager.getInstance(context);
    }

    /**
     * Lets callers that hold no Context reach BehaviorManager through the context SDKEngine holds.
     */
    public BehaviorManager getBehaviorManager() {
        return BehaviorManager.getInstance(SDKEngine.getInstance().getContext());
    }

    public CloundManager getCloundManager(Context context) {
        return CloundManager.getInstance(context);
    }

    public FocusManager getFocusManager(Context context) {
        return FocusManager.getInstance(context);
    }

    public FreshMusicManager getFreshMusicManager(Context context) {
        return FreshMusicManager.getInstance(context);
    }

    public HDMusicManager getHDMusicManager(Context context) {
        return HDMusicManager.getInstance(context);
    }

    public LyricManager getLyricManager(Context context) {
        return LyricManager.getInstance(context);
    }

    /**
     * MusicPackManager and PayManager are fetched without a context; PayManager takes its context
     * from SDKEngine when it is first built.
     */
    public MusicPackManager getMusicPackManager() {
        return MusicPackManager.getInstance();
    }

    public LosslessManager getLosslessManager(Context context) {
        return LosslessManager.getInstance(context);
    }

    public MusicManager getMusicManager(Context context) {
        return MusicManager.getInstance(context);
    }

    public PayManager getPayManager() {
        return PayManager.getInstance();
    }

    public PlaylistManager getPlayListManager(Context context) {
        return PlaylistManager.getInstance(context);
    }

    public RadioManager getRadioManager(Context context) {
        return RadioManager.getInstance(context);
    }

    public RecommendManager getRecommendManager(Context context) {
        return RecommendManager.getInstance(context);
    }

    public RecommendManager2 getRecommendManager2(Context context) {
        return RecommendManager2.getInstance(context);
    }

    public SearchManager getSearchManager(Context context) {
        return SearchManager.getInstance(context);
    }

    public TagManager getTagManager(Context context) {
        return TagManager.getInstance(context);
    }

    public TopListManager getTopListManager(Context context) {
        return TopListManager.getInstance(context);
    }

    public TopicManager getTopicManager(Context context) {
        return TopicManager.getInstance(context);
    }

    public void releaseEngine() {

    }
}
