/*
 * Fetches radio categories, stations, paged channels, a device-based recommended radio list and
 * the signed-in member's favourite songs from remote service URLs, and adds or removes favourites.
 * Each fetch has a blocking Sync form that builds a parameter map and hands it, with a target
 * model object and a cache time, to a new DataAcquirer. Most Async forms submit a Job to
 * DataRequestThreadPool: run() calls the matching Sync or private method and stores the result in
 * a Job field, then onPostRun() passes it to a RadioListener or ServRadioListener. Favourite
 * actions chain calls: add or delete, then fetch the favourite list, then look up item details for
 * the ids it returns.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Channel;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.Radio;
import com.ixderex.music.model.RadioList;
import com.ixderex.music.model.ServRadio;
import com.ixderex.music.model.VirtualObject;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared entry point: one process-wide instance holding the Context that request methods use when
 * a caller gives none.
 */
@Keep
public class RadioManager {
	/**
	 * Category code that callers can pass to the category methods; not referenced inside this
	 * class.
	 */
	public static final String CATEGORY_MENU = "Group_Radio";
    /**
     * Volatile so a thread that sees the instance outside the lock in getInstance also sees its
     * fields set by the constructor.
     */
    public static volatile RadioManager instance;
    public static final String RADIO_PUBLIC_CHANNEL = "Genre_Radio_Public";
    public static final String RADIO_ARTIST_CHANNEL = "Genre_Radio_Artist";
    /**
     * The three play-action codes are the values radioAction compares against, as literals "2",
     * "4" and "5".
     */
    public static final String RADIO_PLAYACTION_PLAY_NEXT = "2";
    public static final String RADIO_PLAYACTION_ADDFAVORIVATE = "4";
    public static final String RADIO_PLAYACTION_CANCELFAVORIVATE = "5";
    public final String SERV_NAME = "private";
    public Context mContext;

    /**
     * Double-checked locking: the first call creates the instance with its Context and every later
     * call returns it, ignoring the Context argument.
     */
    public static RadioManager getInstance(Context mContext) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (RadioManager.class) {
                if (instance == null) {
                    instance = new RadioManager(mContext);
                }
            }
            return instance;
        }
    }

    public RadioManager(Context context) {
        this.mContext = context;
    }

    /**
     * Leaves mContext null; methods that pass mContext to DataAcquirer then pass null.
     */
    public RadioManager() {
    }

    /**
     * The Radio is held in a Job field so run() on the pool thread can hand it to onPostRun(); a
     * null listener simply drops the result.
     */
    public void getRadioAsync(final String category, final boolean loadCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Radio radio;

            @Override
            public void run() {
                radio = getRadioSync(category, loadCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetRadio(radio);
                }
            }
        });
    }

    /**
     * An empty category returns at once with ERROR_INVALID_PARAMETER and makes no request.
     */
    public Radio getRadioSync(String category, boolean loadCache) {
        Radio radio = new Radio();
        if (TextUtil.isEmpty(category)) {
            radio.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return radio;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // A numeric category such as "12" is sent as categoryid=12, any other text such as
        // "Genre_Radio_Public" as categorycode, so one method serves both kinds of key.
        if (TextUtil.isNumeric(category)) {
            params.put("categoryid", category);
        } else {
            params.put("categorycode", category);
        }
        // Always asks for the first 100 stations; no paging is offered here.
        params.put("offset", "0");
        params.put("length", String.valueOf(100));
        DataAcquirer<Radio> requester = new DataAcquirer<Radio>();
        radio = requester.acquire(mContext,
                ServiceUrls.getInstance().categoryStationUrl, params, radio,
                DataAcquirer.getCacheTime(loadCache));
        return radio;
    }

    public void getRadioCategoryAsync(final String categoryCode, final boolean loadCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            RadioList radioList;

            @Override
            public void run() {
                radioList = getRadioCategorySync(categoryCode, loadCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetRadioList(radioList);
                }
            }
        });
    }

    /**
     * Unlike getRadioSync there is no empty check, so an empty or null code is sent as is; this
     * one queries categoryMenuUrl rather than categoryStationUrl.
     */
    public RadioList getRadioCategorySync(String categoryCode, boolean loadCache) {
        RadioList radioList = new RadioList();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("categorycode", categoryCode);
        params.put("offset", "0");
        params.put("length", String.valueOf(100));

        DataAcquirer<RadioList> requester = new DataAcquirer<RadioList>();
        radioList = requester.acquire(mContext,
                ServiceUrls.getInstance().categoryMenuUrl, params, radioList,
                DataAcquirer.getCacheTime(loadCache));
        return radioList;
    }


    @Deprecated
    public void getRadioListAsync(final boolean loadCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            RadioList radioList;

            @Override
            public void run() {
                radioList = getRadioListSync(loadCache);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onGetRadioList(radioList);
                }
            }
        });
    }

    /**
     * Makes two blocking requests in turn, public then artist, and keeps only those that came back
     * non-null with items.
     */
    @Deprecated
    public RadioList getRadioListSync(boolean loadCache) {
        List<Radio> lists = new ArrayList<Radio>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("categorycode", RADIO_PUBLIC_CHANNEL);
        params.put("offset", "0");
        params.put("length", String.valueOf(100));
        DataAcquirer<Radio> acquirer = new DataAcquirer<Radio>();
        Radio publicRadio = acquirer.acquire(mContext,
                ServiceUrls.getInstance().categoryStationUrl, params, new Radio(),
                DataAcquirer.getCacheTime(loadCache));
        if (publicRadio != null && !CollectionUtil.isEmpty(publicRadio.mItems)) {
            lists.add(publicRadio);
        }
        // The same map is reused with only categorycode replaced, so offset 0 and length 100 carry
        // over to the artist request.
        params.put("categorycode", RADIO_ARTIST_CHANNEL);
        Radio radioArtist = new DataAcquirer<Radio>().acquire(mContext,
                ServiceUrls.getInstance().categoryStationUrl, params, new Radio(),
                DataAcquirer.getCacheTime(loadCache));
        if (radioArtist != null && !CollectionUtil.isEmpty(radioArtist.mItems)) {
            lists.add(radioArtist);
        }
        RadioList radioList = new RadioList();
        // The list gets error code 50000 when at least one of the two radios was kept and -800
        // when neither was; the codes from the two requests are not passed on.
        radioList.setErrorCode(
                !CollectionUtil.isEmpty(lists) ? 50000 : -800);
        radioList.setItems(lists);
        return radioList;
    }

    /**
     * Parameter order here is categoryId, channelType, pageNo, which differs from getChannelAsync.
     */
    @Deprecated
    public void getPublicChannelAsync(final long categoryId, final int channelType, final int pageNo, final boolean loadCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Channel channel;

            @Override
            public void run() {
                channel = getPublicChannelSync(categoryId, channelType,
                        pageNo, loadCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetPublicChannel(channel);
                }
            }
        });
    }


    @Deprecated
    public Channel getPublicChannelSync(long categoryId, int channelType, int pageNo, boolean loadCache) {
        Channel channel = new Channel();
        // Pages start at 1; zero or negative returns ERROR_INVALID_PARAMETER before any request.
        if (pageNo <= 0) {
            channel.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            channel.setErrorDescription("pageNo error,make sure >= 1");
            return channel;
        }
        // Page size depends on channelType; if it were 20, page 3 would send offset (3-1)*20 = 40
        // and length 20.
        int pageSize = MusicHelper.getPageSize(channelType);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("categoryid", String.valueOf(categoryId));
        params.put("offset", String.valueOf((pageNo - 1) * pageSize));
        params.put("length", String.valueOf(pageSize));
        DataAcquirer<Channel> requester = new DataAcquirer<Channel>();
        channel = requester.acquire(mContext,
                ServiceUrls.getInstance().categoryItemUrl, params, channel,
                DataAcquirer.getCacheTime(loadCache));
        return channel;
    }


    /**
     * getChannelSync takes pageNo before channelType, so the arguments are reordered here when it
     * is called.
     */
    public void getChannelAsync(final int categoryId, final int channelType, final int pageNo, final boolean loadCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Channel channel;

            @Override
            public void run() {
                channel = getChannelSync(categoryId, pageNo, channelType,
                        loadCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetChannel(channel);
                }
            }
        });
    }

    /**
     * Same paging rule and request as getPublicChannelSync, but with an int categoryId and pageNo
     * placed before channelType.
     */
    public Channel getChannelSync(int categoryId, int pageNo, int channelType, boolean loadCache) {
        Channel channel = new Channel();
        if (pageNo <= 0) {
            channel.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            channel.setErrorDescription("pageNo error,make sure >= 1");
            return channel;
        }
        int pageSize = MusicHelper.getPageSize(channelType);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("categoryid", String.valueOf(categoryId));
        params.put("offset", String.valueOf((pageNo - 1) * pageSize));
        params.put("length", String.valueOf(pageSize));
        DataAcquirer<Channel> requester = new DataAcquirer<Channel>();
        channel = requester.acquire(mContext,
                ServiceUrls.getInstance().categoryItemUrl, params, channel,
                DataAcquirer.getCacheTime(loadCache));
        return channel;
    }

    /**
     * Delivers through onGetArtistChannel; the request itself matches the public-channel one.
     */
    @Deprecated
    public void getArtistChannelAsync(final long categoryId, final int channelType,final int pageNo, final boolean loadCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Channel channel;

            @Override
            public void run() {
                channel = getArtistChannelSync(categoryId, channelType,
                        pageNo, loadCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetArtistChannel(channel);
                }
            }
        });
    }

    /**
     * Builds exactly the same categoryid, offset and length query on categoryItemUrl as the other
     * channel methods.
     */
    @Deprecated
    public Channel getArtistChannelSync(long categoryId, int channelType, int pageNo, boolean loadCache) {
        Channel channel = new Channel();
        if (pageNo <= 0) {
            channel.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            channel.setErrorDescription("pageNo error,make sure >= 1");
            return channel;
        }
        int pageSize = MusicHelper.getPageSize(channelType);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("categoryid", String.valueOf(categoryId));
        params.put("offset", String.valueOf((pageNo - 1) * pageSize));
        params.put("length", String.valueOf(pageSize));
        DataAcquirer<Channel> requester = new DataAcquirer<Channel>();
        channel = requester.acquire(mContext,
                ServiceUrls.getInstance().categoryItemUrl, params, channel,
                DataAcquirer.getCacheTime(loadCache));
        return channel;
    }

    /**
     * A member counts as logged in when the SDK user's library id is non-empty; the context
     * argument is not read.
     */
    private boolean isValid(Context context) {
        return !TextUtil.isEmpty(SDKEngine.getInstance().getUser().getLibraryID());
    }

    /**
     * An empty id string returns ERROR_INVALID_PARAMETER without a request; otherwise songIds is
     * sent whole as objids, so several ids must already be joined by the caller.
     */
    private VirtualObject addCloundSong(Context context, String songIds, String mime) {
        VirtualObject virtualObject = new VirtualObject();
        if (TextUtil.isEmpty(songIds)) {
            virtualObject.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return virtualObject;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("libid", "-1");
        params.put("objtype", mime);
        params.put("objids", songIds);
        DataAcquirer<VirtualObject> dao = new DataAcquirer<VirtualObject>();
        // Called with getCacheTime(false) whatever the caller wants, plus an extra argument 3 that
        // the fetch methods do not pass.
        virtualObject = dao.acquire(context,
                ServiceUrls.getInstance().addFavouriteUrl, params,
                virtualObject, DataAcquirer.getCacheTime(false),
                3);
        return virtualObject;
    }


    /**
     * Mirror of addCloundSong against deleteFavouriteUrl, with the same empty-id check and acquire
     * arguments.
     */
    private VirtualObject delCloundSong(Context context, String songIds, String mime) {
        VirtualObject virtualObject = new VirtualObject();
        if (TextUtil.isEmpty(songIds)) {
            virtualObject.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return virtualObject;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("objtype", mime);
        params.put("objids", songIds);
        params.put("libid", "-1");
        DataAcquirer<VirtualObject> dao = new DataAcquirer<VirtualObject>();
        virtualObject = dao.acquire(context,
                ServiceUrls.getInstance().deleteFavouriteUrl, params,
                virtualObject, DataAcquirer.getCacheTime(false),
                3);
        return virtualObject;
    }


    /**
     * pageNo must be at least 1 and pageSize not negative, so a pageSize of 0 passes the check.
     * Page 1 of size 1000 sends offset 0 and length 1000.
     */
    public MusicList getCloundSongs(Context context, int pageNo,
                                    int pageSize, boolean loadCache) {
        MusicList songs = new MusicList();
        MusicList songItemInfos = new MusicList();
        if (pageNo < 1 || pageSize < 0) {
            songs.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return songs;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("objtype", "music");
        params.put("time", "0");
        params.put("offset", String.valueOf((pageNo - 1) * pageSize));
        params.put("length", String.valueOf(pageSize));
        DataAcquirer<MusicList> dao = new DataAcquirer<MusicList>();
        // This favourite list is used only for its ids; its own error code is not returned.
        songs = dao.acquire(context,
                ServiceUrls.getInstance().getFavouriteUrl, params, songs,
                DataAcquirer.getCacheTime(loadCache));
        // Non-empty ids are joined with commas, so ids "a", "b", "c" become "a,b,c". The break on
        // the last index and the trim after the loop stop a comma after the final id.
        StringBuilder sbSongIds = new StringBuilder();
        List<Music> musics = songs.mItems;
        if (musics != null) {
            for (int i = 0; i < musics.size(); i++) {
                String songId = musics.get(i).mId;
                if (!TextUtil.isEmpty(songId)) {
                    sbSongIds.append(songId);
                    if (i == musics.size() - 1) {
                        break;
                    }
                    sbSongIds.append(",");
                }
            }
            if (sbSongIds.length() > 0 && sbSongIds.charAt(sbSongIds.length() - 1) == ',') {
                sbSongIds.deleteCharAt(sbSongIds.length() - 1);
            }
        }
        // The caller gets item details, not the favourite list itself; with no ids, getItemInfo
        // returns NO_DATA.
        songItemInfos = getItemInfo(context, sbSongIds.toString());
        return songItemInfos;
    }

    /**
     * Recommended radios are requested for this device by its IMEI, first 20 entries, while the
     * request itself uses mContext rather than the context argument.
     */
    private ServRadio getServRadio(Context context, boolean loadCache) {
        ServRadio categories = new ServRadio();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", DeviceId.getIMEI(context));
        params.put("offset", "0");
        params.put("length", "20");
        DataAcquirer<ServRadio> dao = new DataAcquirer<ServRadio>();
        categories = dao.acquire(mContext,
                ServiceUrls.getInstance().categoryRmdRadioUrl, params,
                categories, DataAcquirer.getCacheTime(loadCache));
        return categories;
    }

    /**
     * Without a library id the result is ERROR_NOT_LOGIN and no request is made.
     */
    private ServRadio getFavorivateRadio(Context context) {
        ServRadio radios = new ServRadio();
        if (!isValid(context)) {
            radios.setErrorCode(BaseObject.ERROR_NOT_LOGIN);
            return radios;
        }
        // Reads up to the first 1000 favourites, always bypassing the cache, and copies only their
        // detailed items into the ServRadio.
        MusicList musicList = getCloundSongs(mContext, 1, 1000, false);
        radios.setItems(musicList.mItems);
        return radios;
    }

    /**
     * itemIds is a comma-joined id string like "a,b,c"; an empty string gives NO_DATA with
     * description "no data" and no request.
     */
    public MusicList getItemInfo(Context context, String itemIds) {
        MusicList songs = new MusicList();
        if (TextUtils.isEmpty(itemIds)) {
            songs.setErrorCode(BaseObject.NO_DATA);
            songs.setErrorDescription("no data");
            return songs;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("itemid", itemIds);
        DataAcquirer<MusicList> dao = new DataAcquirer<MusicList>();
        // Passes a fixed cache value of 3L instead of a getCacheTime result.
        songs = dao.acquire(context,
                ServiceUrls.getInstance().itemInfoUrl, params, songs,
                3L);
        return songs;
    }

    /**
     * Action "4" adds ids to favourites, "5" removes them and "2" changes nothing but counts as
     * success; for any other action result keeps the default code of a new VirtualObject.
     */
    private ServRadio radioAction(Context context, String ids, String action) {
        ServRadio radios = new ServRadio();
        if (!isValid(context)) {
            radios.setErrorCode(BaseObject.ERROR_NOT_LOGIN);
            return radios;
        }
        BaseObject result = new VirtualObject();
        if ("4".equalsIgnoreCase(action)) {
            result = addCloundSong(context, ids, "music");
        } else if ("5".equalsIgnoreCase(action)) {
            result = delCloundSong(context, ids, "music");
        } else if ("2".equalsIgnoreCase(action)) {
            result.setErrorCode(BaseObject.OK);
        }
        // Only a successful action reloads the favourites, so a failed add or delete returns a
        // ServRadio with no items.
        if (result.getErrorCode() == BaseObject.OK) {
            radios = getFavorivateRadio(context);
        }
        // The favourites' own code is then overwritten, so the returned code and description
        // always describe the action step.
        radios.setErrorCode(result.getErrorCode());
        radios.setErrorDescription(result.getErrorDescription());
        return radios;
    }

    /**
     * Async wrapper around getServRadio, delivering through onGetServRadio.
     */
    public void getServRadioAsync(final Context context, final boolean loadCache, final ServRadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            ServRadio servRadio;

            @Override
            public void run() {
                servRadio = getServRadio(context, loadCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetServRadio(servRadio);
                }
            }
        });
    }

    /**
     * The login check and the two chained requests in getFavorivateRadio all run on the pool
     * thread.
     */
    public void getFavorivateRadioAsync(final Context context, final ServRadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            ServRadio servRadio;

            @Override
            public void run() {
                servRadio = getFavorivateRadio(context);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetFavorivateRadio(servRadio);
                }
            }
        });
    }

    /**
     * The returned ServRadio holds the refreshed favourites after a successful action and the
     * action's error code in every case.
     */
    public void radioPlayAction(final Context context, final String ids, final String action, final ServRadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            ServRadio servRadio;

            @Override
            public void run() {
                servRadio = radioAction(context, ids, action);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onRadioAction(servRadio);
                }
            }
        });
    }

    /**
     * Each async method calls just one of these callbacks, but implementers must supply all five.
     */
    @Keep
    public interface RadioListener {
        void onGetRadio(Radio radio);

        void onGetRadioList(RadioList radioList);

        void onGetPublicChannel(Channel channel);

        void onGetChannel(Channel channel);

        void onGetArtistChannel(Channel channel);

    }

    /**
     * Receives the results of getServRadioAsync, getFavorivateRadioAsync and radioPlayAction
     * respectively.
     */
    @Keep
    public interface ServRadioListener {
        void onGetServRadio(ServRadio servRadio);

        void onGetFavorivateRadio(ServRadio servRadio);

        void onRadioAction(ServRadio servRadio);
    }
}
