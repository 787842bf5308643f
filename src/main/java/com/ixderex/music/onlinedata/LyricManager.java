/*
 * Finds the address of a song's lyric file in one of two ways. With a numeric song id it requests
 * LyricLink data, with a cache time from DataAcquirer. With a title and artist it first searches
 * the catalogue through SearchManager, then uses the first hit's id in the same way.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.model.LyricLink;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.SearchResult;

import java.util.HashMap;
import java.util.List;

public class LyricManager {

    public static LyricManager instance;

    public final Context mContext;

    public LyricManager(Context context) {
        mContext = context;
    }

    /**
     * Created once under the class lock; later calls ignore their context and reuse the first
     * caller's.
     */
    public static synchronized LyricManager getInstance(Context context) {
        if (instance == null) {
            instance = new LyricManager(context);
        }
        return instance;
    }

    /** The address of the song's lyric file, or null when it has none. */
    public String getLyricUrlSync(long songId) {
        // The request address is the song id appended to the service's lyricUrl, so id 42 gives
        // lyricUrl followed by "42".
        LyricLink link = new DataAcquirer<LyricLink>().acquire(mContext,
                ServiceUrls.getInstance().lyricUrl + songId, new HashMap<String, String>(), new LyricLink(),
                DataAcquirer.getCacheTime(true));
        return link.isAvailable() ? link.mLyricLink : null;
    }

    /** Looks the song up by title and artist, then asks for its lyric address. */
    public String getLyricUrlSync(String title, String artist) {
        SearchResult result = SearchManager.getInstance(mContext).searchMusic(title, artist, null);
        // A failed or unusable search gives null, the same answer as a song without lyrics.
        if (result == null || !result.isAvailable()) {
            return null;
        }
        List<Music> items = result.getItems();
        if (items == null || items.isEmpty()) {
            return null;
        }
        // Only the first hit is used; its mId must be numeric text, or Long.parseLong throws
        // NumberFormatException.
        return getLyricUrlSync(Long.parseLong(items.get(0).mId));
    }
}
