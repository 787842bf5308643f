/*
 * Fetches online playlist data: category menus, pages of playlists, the songs of one playlist, and
 * tags for station ids. Each synchronous method checks its input, turns forceRefresh into a cache
 * time, fills a parameter map, and passes it with a URL from ServiceUrls to a new DataAcquirer,
 * whose return value it hands back. Each asynchronous wrapper submits a Job to
 * DataRequestThreadPool. The Job's run() calls the matching synchronous method and stores the
 * result in a field of the Job, and onPostRun() passes that field to the listener. Apart from the
 * shared singleton, the manager keeps no state, so calls need no set order.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Playlist;
import com.ixderex.music.model.PlaylistCategoryList;
import com.ixderex.music.model.PlaylistMusicList;
import com.ixderex.music.model.PlaylistTag;
import com.ixderex.music.model.PlaylistTags;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

@Keep
public class PlaylistManager {
    /**
     * One shared manager for the process. volatile makes a thread that sees a non-null value in
     * getInstance's unlocked check also see the finished object.
     */
    public static volatile PlaylistManager instance;
    /**
     * Category code that getPlaylistCategorySync sends when it takes the non-numeric branch with a
     * null code.
     */
    public static final String CATEGORY_MENU = "Group_SongList";
    /**
     * Category code that the tag-based getPlayList overloads always send, whatever tag is given.
     */
    public static final String CATEGORY_STATION = "Genre_SongList";

    /**
     * The context is ignored, so the context given to the first getInstance call leaves nothing
     * behind in the manager.
     */
    public PlaylistManager(Context context) {
    }

    /**
     * Double-checked locking: the unlocked read returns at once after the first creation. The
     * check inside the lock stops two threads that both saw null from each building a manager.
     * Contexts passed after the first call are ignored.
     */
    public static PlaylistManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (PlaylistManager.class) {
            if (instance == null) {
                instance = new PlaylistManager(context);
            }
        }

        return instance;
    }

    /**
     * 抓取电台类歌单
     *
     * @param context
     * @param page
     * @param pageSize
     * @param stationcode
     * @param categoryid
     * @param onGetPlayListlistener
     */
    public void getPlayList(Context context, int page, int pageSize, String stationcode, String categoryid, boolean forceRefresh, PlayListInterface.onGetPlayListListener onGetPlayListlistener) {
        DataRequestThreadPool.submit(new Job() {
            // Holds the value between run() and onPostRun(). It stays null if run() has not set
            // it.
            private Playlist result;

            @Override
            public void run() {
                // Calls the blocking overload by its qualified name, because inside the anonymous
                // Job a plain getPlayList would not refer to the manager's method.
                this.result = PlaylistManager.this.getPlayList(context, page, pageSize, stationcode, categoryid, forceRefresh);
            }

            @Override
            public void onPostRun() {
                // With no listener, the request still runs and its result is dropped. page and
                // pageSize go back exactly as the caller passed them, not as normalized.
                if (onGetPlayListlistener != null) {
                    onGetPlayListlistener.onGetPlayList(page, pageSize, this.result);
                }
            }
        });
    }

    /**
     * 抓取电台类歌单
     *
     * @param context
     * @param page
     * @param pageSize
     * @param stationcode
     * @param categoryid
     * @param forceRefresh
     * @return
     */
    public Playlist getPlayList(Context context, int page, int pageSize, String stationcode, String categoryid, boolean forceRefresh) {
        Playlist playlist = new Playlist();
        // An invalid page gives a Playlist carrying ERROR_INVALID_PARAMETER rather than null, so
        // callers check the error code, not for null.
        if (page <= 0) {
            playlist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return playlist;
        }
        // pageSize is normalized before the offset is worked out, so offset and length are based
        // on the same value.
        pageSize = MusicHelper.getPageSize(pageSize);
        int cacheTime = DataAcquirer.getCacheTime(forceRefresh);
        String url = ServiceUrls.getInstance().categoryStationUrl;
        HashMap<String, String> param = new HashMap<String, String>();

        // Numeric strings go as categoryid and anything else as categorycode. For example, "12"
        // gives categoryid=12, and "Genre_SongList" gives categorycode=Genre_SongList.
        if (TextUtil.isNumeric(categoryid)) {
            param.put("categoryid", categoryid);
        } else {
            param.put("categorycode", categoryid);
        }
        // Pages count from 1. If the normalized size is 20, page 3 gives offset 40 and length 20,
        // so the request asks for entries 40 to 59.
        int offset = (page - 1) * pageSize;
        param.put("offset", String.valueOf(offset));
        param.put("length", String.valueOf(pageSize));
        // The tag parameter is left out for null or the literal "全部", so the request carries no
        // tag filter.
        if (stationcode != null && !"全部".equals(stationcode)) {
            param.put("tag", stationcode);
        }
        DataAcquirer<Playlist> acquirer = new DataAcquirer<Playlist>();
        // The empty playlist is passed to the acquirer along with the URL, parameters and cache
        // time, and the acquirer's return value replaces it.
        playlist = acquirer.acquire(context, url, param, playlist, cacheTime);
        return playlist;
    }

    public Playlist getPlayList(Context context, int page, int pageSize, String tag, boolean forceRefresh) {
        Playlist playlist = new Playlist();
        if (page <= 0) {
            playlist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return playlist;
        }
        pageSize = MusicHelper.getPageSize(pageSize);
        int cacheTime = DataAcquirer.getCacheTime(forceRefresh);
        String url = ServiceUrls.getInstance().categoryStationUrl;
        HashMap<String, String> param = new HashMap<String, String>();

        // Unlike the overload above, the category is fixed here and only the tag varies.
        param.put("categorycode", CATEGORY_STATION);
        int offset = (page - 1) * pageSize;
        param.put("offset", String.valueOf(offset));
        param.put("length", String.valueOf(pageSize));
        if (tag != null && !"全部".equals(tag)) {
            param.put("tag", tag);
        }
        DataAcquirer<Playlist> acquirer = new DataAcquirer<Playlist>();
        playlist = acquirer.acquire(context, url, param, playlist, cacheTime);
        return playlist;
    }

    /**
     * 抓取电台歌单数据
     *
     * @param context
     * @param page
     * @param pageSize
     * @param tag
     * @param forceRefresh
     * @param onGetPlayListListener
     */
    public void getPlayList(Context context, int page, int pageSize, String tag, boolean forceRefresh, PlayListInterface.onGetPlayListListener onGetPlayListListener) {
        DataRequestThreadPool.submit(new Job() {
            private Playlist result;

            @Override
            public void run() {
                // Same Job pattern: the blocking tag-based overload runs in run(), and its result
                // is handed to the listener in onPostRun().
                this.result = PlaylistManager.this.getPlayList(context, page, pageSize, tag, forceRefresh);
            }

            @Override
            public void onPostRun() {
                if (onGetPlayListListener != null) {
                    onGetPlayListListener.onGetPlayList(page, pageSize, this.result);
                }
            }
        });
    }

    /**
     * 抓取电台类歌单
     *
     * @param context
     * @param page
     * @param pageSize
     * @param categoryids
     * @param onGetPlayListlistener
     */
    public void getPlayListAsync(Context context, int page, int pageSize, String[] categoryids, boolean forceRefresh, PlayListInterface.onGetPlayListListener onGetPlayListlistener) {
        DataRequestThreadPool.submit(new Job() {
            private Playlist result;

            @Override
            public void run() {
                // Runs getPlayListSync, which joins several category ids into one request.
                this.result = PlaylistManager.this.getPlayListSync(context, page, pageSize, categoryids, forceRefresh);
            }

            @Override
            public void onPostRun() {
                if (onGetPlayListlistener != null) {
                    onGetPlayListlistener.onGetPlayList(page, pageSize, this.result);
                }
            }
        });
    }

    public Playlist getPlayListSync(Context context, int page, int pageSize, String[] stationids, boolean forceRefresh) {
        Playlist playlist = new Playlist();
        // Rejecting a null or empty array here also ensures the builder below is never empty when
        // its last character is removed.
        if (page <= 0 || CollectionUtil.isEmpty(stationids)) {
            playlist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return playlist;
        }
        pageSize = MusicHelper.getPageSize(pageSize);
        int cacheTime = DataAcquirer.getCacheTime(forceRefresh);
        // Uses the Ex station URL and sends the joined ids as a single categoryid value.
        String url = ServiceUrls.getInstance().categoryStationExUrl;
        HashMap<String, String> param = new HashMap<String, String>();
        // Each id is followed by a comma, and the trailing one is then removed. For example,
        // {"3","7"} becomes "3,7," and then "3,7". A null element is appended as the text "null".
        StringBuilder sbdStationid = new StringBuilder();
        for (String stationid : stationids) {
            sbdStationid.append(stationid);
            sbdStationid.append(",");
        }
        sbdStationid.deleteCharAt(sbdStationid.length() - 1);
        param.put("categoryid", sbdStationid.toString());
        int offset = (page - 1) * pageSize;
        param.put("offset", String.valueOf(offset));
        param.put("length", String.valueOf(pageSize));
        DataAcquirer<Playlist> acquirer = new DataAcquirer<>();
        playlist = acquirer.acquire(context, url, param, playlist, cacheTime);
        return playlist;
    }

    // 歌单
    public void getPlayListInfo(Context context, String categoryid, int page, int pageSize, boolean forceRefresh, PlayListInterface.onGetPlayListInfoListener onGetPlayListInfoListener) {
        DataRequestThreadPool.submit(new Job() {
            // Holds the fetched song list until onPostRun passes it to the listener.
            private PlaylistMusicList result;

            @Override
            public void run() {
                this.result = PlaylistManager.this.getPlayListInfo(context, categoryid, page, pageSize, forceRefresh);
            }

            @Override
            public void onPostRun() {
                if (onGetPlayListInfoListener != null) {
                    onGetPlayListInfoListener.onGetPlayListInfo(this.result);
                }
            }
        });
    }

    // 歌单
    public PlaylistMusicList getPlayListInfo(Context context, String categoryid, int page, int pageSize, boolean forceRefresh) {
        PlaylistMusicList playlistMusiclist = new PlaylistMusicList();
        // An empty category id or a page below 1 returns the error-coded object without any
        // request.
        if (TextUtil.isEmpty(categoryid) || page <= 0) {
            playlistMusiclist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return playlistMusiclist;
        }
        pageSize = MusicHelper.getPageSize(pageSize);
        int cacheTime = DataAcquirer.getCacheTime(forceRefresh);
        String url = ServiceUrls.getInstance().categoryItemUrl;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("categoryid", categoryid);
        int offset = (page - 1) * pageSize;
        param.put("offset", String.valueOf(offset));
        param.put("length", String.valueOf(pageSize));
        DataAcquirer<PlaylistMusicList> acquirer = new DataAcquirer<PlaylistMusicList>();
        // Once the list is acquired, the behaviour manager gets the list id from the result. This
        // happens on every call that passes validation, whatever the acquire returned.
        playlistMusiclist = acquirer.acquire(context, url, param, playlistMusiclist, cacheTime);
        // 抓完歌单列表后 顺带听歌先关
        OnlineManagerEngine.getInstance(context).getBehaviorManager(context).listenPlaylistAsync(context, playlistMusiclist.getListid());
        return playlistMusiclist;
    }

    /**
     * Unpaged overload. It takes either an id or a code and always asks for the first 100 entries,
     * with no page-size normalization.
     */
    public PlaylistMusicList getPlayListInfo(Context context, String categorycode, boolean forceRefresh) {
        PlaylistMusicList playlistMusicList = new PlaylistMusicList();
        if (TextUtil.isEmpty(categorycode)) {
            playlistMusicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return playlistMusicList;
        }
        int cacheTime = DataAcquirer.getCacheTime(forceRefresh);
        String url = ServiceUrls.getInstance().categoryItemUrl;
        HashMap<String, String> param = new HashMap<String, String>();
        // Same rule as the paged overloads: a numeric value is sent as categoryid, otherwise as
        // categorycode.
        if (TextUtil.isNumeric(categorycode)) {
            param.put("categoryid", categorycode);
        } else {
            param.put("categorycode", categorycode);
        }
        param.put("offset", "0");
        param.put("length", "100");
        DataAcquirer<PlaylistMusicList> acquirer = new DataAcquirer<PlaylistMusicList>();
        // Here too, the listen call below uses the list id of whatever the acquirer returned.
        playlistMusicList = acquirer.acquire(context, url, param, playlistMusicList, cacheTime);
        // 抓完歌单列表后 顺带听歌先关
        OnlineManagerEngine.getInstance(context).getBehaviorManager(context).listenPlaylistAsync(context, playlistMusicList.getListid());
        return playlistMusicList;
    }

    public void getPlayListInfo(Context context, String categorycode, boolean forceRefresh, PlayListInterface.onGetPlayListInfoListener onGetPlayListInfoListener) {
        DataRequestThreadPool.submit(new Job() {
            private PlaylistMusicList result;

            @Override
            public void run() {
                // Delegates to the unpaged overload, so the listener gets at most the entries
                // requested there.
                this.result = PlaylistManager.this.getPlayListInfo(context, categorycode, forceRefresh);
            }

            @Override
            public void onPostRun() {
                if (onGetPlayListInfoListener != null) {
                    onGetPlayListInfoListener.onGetPlayListInfo(this.result);
                }
            }
        });
    }

    // 划分菜单
    public void getPlaylistCategoryAsync(Context context, String categoryCode, boolean forceRefresh, PlayListInterface.onGetPlaylistCategoryListener onGetPlaylistCategoryListener) {
        DataRequestThreadPool.submit(new Job() {
            private PlaylistCategoryList playlistCategoryList;

            @Override
            public void run() {
                // The result field is named for its type. It reaches the listener only through
                // onPostRun.
                this.playlistCategoryList = PlaylistManager.this.getPlaylistCategorySync(context, categoryCode, forceRefresh);
            }

            @Override
            public void onPostRun() {
                if (onGetPlaylistCategoryListener != null) {
                    onGetPlaylistCategoryListener.onGetPlaylistCategory(this.playlistCategoryList);
                }
            }
        });
    }

    /**
     * No input is rejected here. A numeric code goes as categoryid. A null code that reaches the
     * else branch is replaced by CATEGORY_MENU, and any other code is sent as given.
     */
    public PlaylistCategoryList getPlaylistCategorySync(Context context, String categoryCode, boolean forceRefresh) {
        PlaylistCategoryList playlistCategoryList = new PlaylistCategoryList();
        int cacheTime = DataAcquirer.getCacheTime(forceRefresh);
        String url = ServiceUrls.getInstance().categoryMenuUrl;
        HashMap<String, String> param = new HashMap<String, String>();
        if (TextUtil.isNumeric(categoryCode)) {
            param.put("categoryid", categoryCode);
        } else {
            if (categoryCode == null) {
                categoryCode = CATEGORY_MENU;
            }
            param.put("categorycode", categoryCode);
        }
        // The menu is always asked for in one page of 100 entries starting at 0.
        param.put("offset", "0");
        param.put("length", "100");
        DataAcquirer<PlaylistCategoryList> acquirer = new DataAcquirer<PlaylistCategoryList>();
        playlistCategoryList = acquirer.acquire(context, url, param, playlistCategoryList, cacheTime);
        return playlistCategoryList;
    }

    //抓取某一分类下的某一页歌单
    public void getPlaylistAsync(Context context, String categoryCode, int page, int pageSize, boolean forceRefresh, PlayListInterface.onGetPlayListListener onGetPlayListListener) {
        DataRequestThreadPool.submit(new Job() {
            private Playlist playlist;

            @Override
            public void run() {
                // Runs getPlaylistSync, which pages one category on the station URL.
                this.playlist = PlaylistManager.this.getPlaylistSync(context, categoryCode, page, pageSize, forceRefresh);
            }

            @Override
            public void onPostRun() {
                if (onGetPlayListListener != null) {
                    onGetPlayListListener.onGetPlayList(page, pageSize, this.playlist);
                }
            }
        });
    }

    //抓取某一分类下的某一页歌单
    public Playlist getPlaylistSync(Context context, String categoryCode, int page, int pageSize, boolean forceRefresh) {
        Playlist playlist = new Playlist();
        // Both an empty category code and a page below 1 are rejected before any request.
        if (TextUtil.isEmpty(categoryCode) || page <= 0) {
            playlist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return playlist;
        }
        int cacheTime = DataAcquirer.getCacheTime(forceRefresh);
        String url = ServiceUrls.getInstance().categoryStationUrl;
        HashMap<String, String> param = new HashMap<String, String>();
        if (TextUtil.isNumeric(categoryCode)) {
            param.put("categoryid", categoryCode);
        } else {
            param.put("categorycode", categoryCode);
        }
        // pageSize is used exactly as passed here, with no MusicHelper.getPageSize call. For
        // example, page 2 with pageSize 30 gives offset 30 and length 30.
        int offset = (page - 1) * pageSize;
        param.put("offset", String.valueOf(offset));
        param.put("length", String.valueOf(pageSize));
        DataAcquirer<Playlist> acquirer = new DataAcquirer<Playlist>();
        playlist = acquirer.acquire(context, url, param, playlist, cacheTime);
        return playlist;
    }

    public void getPlaylistTagAsync(Context context, int[] stationids, boolean forceRefresh, PlayListInterface.onGetPlaylistTagListener onGetPlaylistTagListener) {
        DataRequestThreadPool.submit(new Job() {
            private PlaylistTags playlistTags;

            @Override
            public void run() {
                // Int station ids are passed straight through. The tag request is built
                // synchronously inside this Job.
                this.playlistTags = PlaylistManager.this.getPlaylistTagSync(context, stationids, forceRefresh);
            }

            @Override
            public void onPostRun() {
                if (onGetPlaylistTagListener != null) {
                    onGetPlaylistTagListener.onGetPlaylistTag(this.playlistTags);
                }
            }
        });
    }

    public PlaylistTags getPlaylistTagSync(Context context, int[] stationids, boolean forceRefresh) {
        PlaylistTags playlistTags = new PlaylistTags();
        // A null or zero-length array is rejected. This also ensures the builder below holds at
        // least one character before deleteCharAt(0).
        if (stationids == null || stationids.length <= 0) {
            playlistTags.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return playlistTags;
        }
        int cacheTime = DataAcquirer.getCacheTime(forceRefresh);
        String url = ServiceUrls.getInstance().categoryStationGenreUrl;
        HashMap<String, String> param = new HashMap<String, String>();
        // Each id is preceded by a comma, and the leading one is then removed. For example, {5,9}
        // becomes ",5,9" and then "5,9".
        StringBuilder sbdStationids = new StringBuilder();
        for (int i : stationids) {
            sbdStationids.append(",");
            sbdStationids.append(i);
        }
        String stationidStr = sbdStationids.deleteCharAt(0).toString();
        param.put("stationids", stationidStr);
        DataAcquirer<PlaylistTags> acquirer = new DataAcquirer<PlaylistTags>();
        // The tag list comes from the genre station URL, with the joined ids sent as stationids.
        playlistTags = acquirer.acquire(context, url, param, playlistTags, cacheTime);
        return playlistTags;
    }

    /**
     * Groups the callback types that the async methods accept. Each callback receives the object
     * built by the matching synchronous method.
     */
    @Keep
    public interface PlayListInterface {
        @Keep
        interface onGetPlayListListener {
            /**
             * page and pageSize repeat the caller's arguments, so a listener can match results to
             * requests. playlist may carry ERROR_INVALID_PARAMETER.
             */
            void onGetPlayList(int page, int pageSize, Playlist playlist);
        }

        @Keep
        interface onGetPlayListInfoListener {
            /**
             * Gets the song list from either getPlayListInfo wrapper. Its error code shows whether
             * input was rejected.
             */
            void onGetPlayListInfo(PlaylistMusicList playlistmusiclist);
        }

        @Keep
        interface onGetPlayListCatagoryListener {
            void onGetPlayListCatagory(PlaylistTag playlisttag);
        }

        @Keep
        interface onCollectPlayLisListenert {
            void onCollectPlayList(int saveNum);
        }

        @Keep
        interface onGetPlaylistCategoryListener {
            /**
             * Gets the menu from getPlaylistCategoryAsync. The synchronous method rejects no
             * input, so its result never carries the invalid-parameter code from this class.
             */
            void onGetPlaylistCategory(PlaylistCategoryList list);
        }

        @Keep
        interface onGetPlaylistTagListener {
            /**
             * Gets the tags from getPlaylistTagAsync. The object carries ERROR_INVALID_PARAMETER
             * when the id array was null or empty.
             */
            void onGetPlaylistTag(PlaylistTags tags);
        }
    }
}
