/*
 * Adapts one online music SDK and a small shop web service to the app's ICloudService contract,
 * and turns SDK models into the app's beans. Most methods make a blocking SDK call through the
 * shared OnlineManagerEngine and check isAvailable() on the result. Not-found or no-data codes
 * become empty pages, and other failures throw RuntimeException. Converters such as toSongInfo,
 * toAlbumInfo and toArtist2 shape every result. Shared state is the static lookup tables, the
 * singleton, and topListCache, which loadTopListCache fills under lock before getRankDetail reads
 * it. VIP lists, orders and share links go to the shop host through a Retrofit interface or a
 * signed POST.
 */
package com.mitara.music.cloudservice.Impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import app.account.UserConfig;
import app.cloud.bean.BannerItem;
import app.cloud.bean.CachedBanner;
import app.cloud.bean.SongInfo;
import app.cloud.bean.UserProfile;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.QualityInfo;
import app.cloud.bean.Radio2;
import app.cloud.bean.Chart;
import app.cloud.bean.RankCategory;
import app.cloud.bean.SearchResult2;
import app.cloud.bean.Operation;
import app.cloud.bean.QualityCodec;
import app.cloud.bean.StyleGroup;
import app.cloud.bean.VipTypeResponse2;
import app.cloud.bean.SongPlayInfo;
import app.music.util.DateUtils;
import app.music.util.HttpUtils;
import app.music.util.Logger;
import app.music.util.MeRadioManager;
import app.music.util.PrefUtils;
import android.util.Base64;
import retrofit.client.Request;
import retrofit.http.GET;
import retrofit.http.Query;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.cloudservice.Bean.BannerInterface;
import com.mitara.music.cloudservice.Bean.CollectTag;
import com.mitara.music.cloudservice.Bean.CollectTags;
import com.mitara.music.cloudservice.Bean.VipListInfo;
import com.mitara.music.cloudservice.Bean.VipType;
import com.mitara.music.cloudservice.ICloudService;
import com.mitara.music.cloudservice.response.AlbumsResponse;
import com.mitara.music.cloudservice.response.ArtistWordBookResponse;
import com.mitara.music.cloudservice.response.ArtistsResponse;
import com.mitara.music.cloudservice.response.CollectTagsResponse;
import com.mitara.music.cloudservice.response.CollectionsResponse;
import com.mitara.music.cloudservice.response.SavedAlbumsResponse;
import com.mitara.music.cloudservice.response.SavedSongsResponse;
import com.mitara.music.cloudservice.response.SearchCollectionResponse;
import com.mitara.music.cloudservice.response.ServerOrderResponse;
import com.mitara.music.cloudservice.response.SongsResponse;
import com.mitara.music.cloudservice.response.SubscriptionCollectionsResponse;
import com.mitara.music.cloudservice.response.VipTypeResponse;
import com.mitara.music.utils.AccountUtils;
import com.ixderex.aliad.AdData;
import com.ixderex.aliad.CacheEntry;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.login.LoginManager;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.ArtistList;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Channel;
import com.ixderex.music.model.FocusItem;
import com.ixderex.music.model.FocusList;
import com.ixderex.music.model.Genre;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.Playlist;
import com.ixderex.music.model.PlaylistCategoryList;
import com.ixderex.music.model.PlaylistItems;
import com.ixderex.music.model.PlaylistMusicList;
import com.ixderex.music.model.PlaylistTags;
import com.ixderex.music.model.Radio;
import com.ixderex.music.model.RecommendMusic;
import com.ixderex.music.model.SearchAlbumResult;
import com.ixderex.music.model.SearchPlaylistResult;
import com.ixderex.music.model.SearchResultEx;
import com.ixderex.music.model.ShareMusic;
import com.ixderex.music.model.Songlist;
import com.ixderex.music.model.SonglistList;
import com.ixderex.music.model.TopListDescription;
import com.ixderex.music.model.TopListDescriptionList;
import com.ixderex.music.model.ToplistCategoryList;
import com.ixderex.music.model.User;
import com.ixderex.music.onlinedata.ArtistManager;
import com.ixderex.music.onlinedata.BehaviorManager;
import com.ixderex.music.onlinedata.LyricManager;
import com.ixderex.music.onlinedata.MusicManager;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.music.onlinedata.PlaylistManager;
import com.ixderex.music.onlinedata.ServiceUrls;
import com.ixderex.music.onlinedata.TopListManager;
import com.ixderex.utils.TimeUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.apache.mina.http.api.HttpStatus;
import org.json.JSONObject;

import rx.Subscriber;

public class AiTingCloudService extends BaseCloudService {
    /**
     * Process-wide singleton set by getInstance. It is volatile so that a thread skipping the
     * synchronized block in getInstance sees a fully built object.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile AiTingCloudService instance;
    /**
     * Guards topListCache. loadTopListCache fills the map while holding this lock, and
     * getRankDetail reads it under the same lock.
     */
    public static final Object lock = new Object();

    /**
     * The context the SDK managers need. getContext exposes it to the anonymous ad listener.
     */
    public final Context context;
    /**
     * Matches album cover size tokens such as "JPG-300X300-ALBUM", ignoring case. transferImgUrl
     * rewrites these tokens to another size.
     */
    public final Pattern albumImagePattern;
    /**
     * Entry point to the SDK's managers (top list, playlist, artist, search, cloud and so on).
     * Every remote call in this class goes through it.
     */
    public final OnlineManagerEngine engine;
    /**
     * Chart metadata keyed by chart id (Chart.getType()). It stays empty until loadTopListCache
     * succeeds, and getRankDetail uses it for logo, title and description.
     */
    public volatile HashMap<String, Chart> topListCache = new HashMap<>();

    /**
     * Maps a quality code ("l", "h", "s") to the SDK bitrate name. getSongDetail passes that name
     * when it requests a playable file.
     */
    public static final HashMap<String, String> qualityCodeToBitrate = new HashMap<>();
    /**
     * Maps SDK bitrate names to quality codes for toSongInfo. Bitrate names missing from this map
     * produce no quality entry for the song.
     */
    public static final HashMap<String, String> bitrateToQualityCode = new HashMap<>();
    /**
     * Artist area filters keyed by the shortcut string that getArtistWordBook receives. Each
     * filter holds one sex code and the area codes sent to the SDK.
     */
    public static final HashMap<String, ArtistFilter> artistFilters = new HashMap<>();
    /**
     * Retrofit proxy for the shop host, built once in the constructor. getVipOrderType and
     * createVipOrder use it.
     */
    public final VipInfoFetcher vipInfoFetcher;

    static {
        new Comparator<SongInfo>() {
            @Override
            public int compare(SongInfo lhs, SongInfo rhs) {
                return Integer.compare(lhs.getTrack(), rhs.getTrack());
            }
        };

        // Each language group gets three entries, suffixed _M, _F and _B, with sex codes "1", "2"
        // and "3". Entries in one group share the same area codes.
        artistFilters.put("chinese_M", new ArtistFilter("1", new String[]{"1", "2"}));
        artistFilters.put("chinese_F", new ArtistFilter("2", new String[]{"1", "2"}));
        artistFilters.put("chinese_B", new ArtistFilter("3", new String[]{"1", "2"}));

        artistFilters.put("japanese_kore_M", new ArtistFilter("1", new String[]{"4"}));
        artistFilters.put("japanese_kore_F", new ArtistFilter("2", new String[]{"4"}));
        artistFilters.put("japanese_kore_B", new ArtistFilter("3", new String[]{"4"}));

        artistFilters.put("english_M", new ArtistFilter("1", new String[]{"3"}));
        artistFilters.put("english_F", new ArtistFilter("2", new String[]{"3"}));
        artistFilters.put("english_B", new ArtistFilter("3", new String[]{"3"}));

        // Three MP3 bitrates collapse onto "h", so a song offering 192K and 320K gets two "h"
        // quality entries in toSongInfo.
        bitrateToQualityCode.put("MP3-128K-FTD", "l");
        bitrateToQualityCode.put("MP3-192K-FTD", "h");
        bitrateToQualityCode.put("MP3-256K-FTD", "h");
        bitrateToQualityCode.put("MP3-320K-FTD", "h");
        bitrateToQualityCode.put("FLAC-1000K-FTD", "s");

        // Each put for "h" replaces the previous value, so after this block "h" resolves to
        // MP3-320K-FTD. The map has three keys.
        qualityCodeToBitrate.put("l", "MP3-128K-FTD");
        qualityCodeToBitrate.put("h", "MP3-192K-FTD");
        qualityCodeToBitrate.put("h", "MP3-256K-FTD");
        qualityCodeToBitrate.put("h", "MP3-320K-FTD");
        qualityCodeToBitrate.put("s", "FLAC-1000K-FTD");
    }

    /**
     * AccountUtils and UserConfig are initialised before anything else here, and later methods
     * read tokens, IMEI and prefs from them. The VIP fetcher's base URL comes from
     * ServiceUrls.server for the shop host.
     */
    public AiTingCloudService(Context context) {
        this.context = context;
        AccountUtils.init(context);
        UserConfig.init(context);
        albumImagePattern = Pattern.compile("JPG-\\d+X\\d+-ALBUM", Pattern.CASE_INSENSITIVE);
        engine = OnlineManagerEngine.getInstance(context);
        vipInfoFetcher = createRestAdapter(ServiceUrls.server("https://shop-app.example")).create(VipInfoFetcher.class);
    }

    /**
     * Static accessor so the anonymous ad callback can reach the context through
     * AiTingCloudService.this.
     */
    public static Context getContext(AiTingCloudService service) {
        return service.context;
    }

    /**
     * Double-checked lazy creation. The first caller's context is kept for the life of the
     * process, and later contexts are ignored.
     */
    public static ICloudService getInstance(Context context) {
        if (instance == null) {
            synchronized (AiTingCloudService.class) {
                if (instance == null) {
                    instance = new AiTingCloudService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the focus list synchronously: the default list when collectTag is null or empty,
     * otherwise the list with the fixed code "875". An unavailable list throws. Items whose type
     * toBannerType maps to -1 are skipped. Each item's code is parsed as a long detail id, so a
     * non-numeric code throws NumberFormatException.
     */
    @Override
    public List<BannerInterface> getBanners(final String collectTag) throws NoSuchAlgorithmException, IOException {
        FocusList focusList;
        if (TextUtils.isEmpty(collectTag)) {
            focusList = engine.getFocusManager(context).getFocusListSync(context, false);
        } else {
            focusList = engine.getFocusManager(context).getFocusListSync(context, "875", false);
        }

        if (!focusList.isAvailable()) {
            throw new RuntimeException("Error code is " + focusList.getErrorDescription());
        }

        List<BannerInterface> result = new ArrayList<>();
        List<FocusItem> items = focusList.getItems();
        if (items != null) {
            for (FocusItem focusItem : items) {
                BannerItem bannerItem = new BannerItem();

                int type = toBannerType(focusItem.mType);
                if (type == -1) {
                    continue;
                }

                bannerItem.setType(type);
                bannerItem.setPicUrl(focusItem.mImageUrl);
                bannerItem.setDetailId(Long.parseLong(focusItem.mCode));
                bannerItem.setDescription(focusItem.mTitle);
                result.add(bannerItem);
            }
        }

        return result;
    }

    /**
     * Translates SDK focus types into banner types. Any other value gives -1, which getBanners
     * treats as a skip.
     */
    public static int toBannerType(int type) {
        switch (type) {
            case FocusItem.FOCUS_IMAGE_TYPE_ARTIST:
                return BannerInterface.ARTIST_TYPE;
            case FocusItem.FOCUS_IMAGE_TYPE_ALBUM:
                return BannerInterface.ALBUM_TYPE;
            case FocusItem.FOCUS_IMAGE_TYPE_MUSIC:
                return BannerInterface.SONG_TYPE;
            case FocusItem.FOCUS_IMAGE_TYPE_SONGLIST:
                return BannerInterface.COLLECT_TYPE;
            default:
                return -1;
        }
    }

    /**
     * Returns null rather than an empty list, so callers must check for null.
     */
    @Override
    public List<StyleGroup> getAlbumStyleEntity(HashMap parameter) throws NoSuchAlgorithmException, IOException {
        return null;
    }

    @Override
    public List<StyleGroup> getArtistStyleEntity(HashMap parameter) throws NoSuchAlgorithmException, IOException {
        return null;
    }

    /**
     * Makes one request for top-level playlist categories, then one more per category for its
     * children, so N groups cost N+1 blocking calls. A child request that fails or returns no
     * items leaves that group with an empty tag list instead of failing the whole call. Only the
     * child names are copied into tags.
     */
    @Override
    public CollectTagsResponse getCollectTags(HashMap parameter) throws NoSuchAlgorithmException, IOException {
        PlaylistManager playlistManager = engine.getPlayListManager(context);
        PlaylistCategoryList groups = playlistManager.getPlaylistCategorySync(context, null, false);
        if (!groups.isAvailable()) {
            throw new RuntimeException("Error code is " + groups.getErrorDescription());
        }
        List<CollectTags> tagsList = new ArrayList<>();
        for (Playlist group : groups.getItems()) {
            CollectTags tags = new CollectTags();
            tags.setTitle(group.getName());
            tags.setLogo(group.getPic());
            List<CollectTag> tagList = new ArrayList<>();
            PlaylistCategoryList children = playlistManager.getPlaylistCategorySync(context, String.valueOf(group.getId()), false);
            if (children.isAvailable() && children.getItems() != null) {
                for (Playlist child : children.getItems()) {
                    CollectTag tag = new CollectTag();
                    tag.setName(child.getName());
                    tagList.add(tag);
                }
            }
            tags.setTagList(tagList);
            tagsList.add(tags);
        }
        CollectTagsResponse response = new CollectTagsResponse();
        response.setData(tagsList);
        return response;
    }

    /**
     * Loads the top-list categories, then requests the description list for each category code
     * (page 0) and converts every entry with toRankChart. If a description request returns null,
     * that category keeps no rank list. A failure at the category level throws.
     */
    @Override
    public List<RankCategory> getRankList() throws NoSuchAlgorithmException, IOException {
        TopListManager topListManager = engine.getTopListManager(context);
        ToplistCategoryList topListCategory = topListManager.getToplistCategorySync(context, false);

        if (!topListCategory.isAvailable()) {
            throw new RuntimeException("Error code is " + topListCategory.getErrorDescription());
        }

        List<RankCategory> rankCategories = new ArrayList<>();

        List<TopListDescriptionList> items = topListCategory.getItems();
        for (TopListDescriptionList item : items) {
            RankCategory category = new RankCategory();
            category.setCategory(item.mTitle);

            // This is the same per-category request that loadTopListCache makes. Here the charts
            // are grouped by category instead of indexed by id.
            TopListDescriptionList topListDescription = topListManager.getTopListDescSync(context, item.mCode, 0, false);
            ArrayList<Chart> rankList = new ArrayList<>();
            if (topListDescription != null) {
                List<TopListDescription> descriptionItems = topListDescription.getItems();
                for (TopListDescription descriptionItem : descriptionItems) {
                    rankList.add(toRankChart(descriptionItem));
                }
                category.setRankList(rankList);
            }
            rankCategories.add(category);
        }
        return rankCategories;
    }

    /**
     * The cache is loaded first because the song request alone carries no chart logo, title or
     * description. The request asks for page 1 with up to 100 songs. If a chart is available but
     * not in the cache, it skips the first branch and ends in the error checks below. With a
     * not-found or no-data code the result is an empty, no-more chart.
     */
    @Override
    public Chart getRankDetail(String rankType) throws NoSuchAlgorithmException, IOException {
        loadTopListCache();

        MusicList topListInfo = engine.getTopListManager(context).getTopListSync(context, rankType, 1, 100, false);

        Chart chartDetail = new Chart();
        Chart curRankInfo; //used for logo and title
        synchronized (lock) {
            curRankInfo = topListCache.get(rankType);
        }
        if (topListInfo.isAvailable() && curRankInfo != null) {
            List<Music> songs = topListInfo.getItems();
            chartDetail.setLogo(curRankInfo.getLogo());
            chartDetail.setType(rankType);
            chartDetail.setTitle(curRankInfo.getTitle());
            chartDetail.setDiscription(curRankInfo.getDiscription());
            if (songs != null) {
                ArrayList<SongInfo> songInfos = toSongInfos(songs);
                // more is set to true whenever songs came back, whatever their number, and total
                // is the size of this page.
                chartDetail.setMore(true);
                chartDetail.setSongs(songInfos);
                chartDetail.setTotal(songs.size());
            }
        } else if (topListInfo.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || topListInfo.getErrorCode() == BaseObject.NO_DATA) {
            chartDetail.setSongs(uncheckedCast(Collections.emptyList()));
            chartDetail.setMore(false);
        } else {
            throw new RuntimeException("Error code is " + topListInfo.getErrorDescription());
        }
        return chartDetail;
    }

    /**
     * Pages through an artist's songs. more is true when the page came back full: with limit 20, a
     * page of 20 gives true and a page of 7 gives false. Not-found or no-data gives an empty page
     * instead of an error. The long artist id is cast to int for the SDK call.
     */
    @Override
    public SongsResponse getArtistHotSongs(long artistId, int offset, int limit) throws NoSuchAlgorithmException, IOException {
        ArtistManager artistManager = engine.getArtistManager(context);
        MusicList musicList = artistManager.getArtistMusicList(context, (int) artistId, offset, limit);

        SongsResponse response = new SongsResponse();
        SongsResponse.Songs songs = new SongsResponse.Songs();
        if (musicList.isAvailable()) {
            List<Music> musics = musicList.getItems();
            if (musics != null) {
                songs.songs = toSongInfos(musics);
                songs.more = musics.size() >= limit;
                if (songs.songs.size() > 0 && response.getTotal() <= 0) {
                    songs.total = songs.songs.size();
                } else {
                    songs.total = response.getTotal();
                }
            } else {
                songs.songs = uncheckedCast(Collections.emptyList());
                songs.more = false;
            }
            response.setData(songs);
        } else if (musicList.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || musicList.getErrorCode() == BaseObject.NO_DATA) {
            songs.songs = uncheckedCast(Collections.emptyList());
            response.setData(songs);
            songs.more = false;
        } else {
            throw new RuntimeException("Error code is " + musicList.getErrorDescription());
        }
        return response;
    }

    /**
     * Fetches song metadata for the requested quality code and converts it with toSongInfo. An
     * unavailable result throws.
     */
    @Override
    public SongInfo getMusic(long songId, String qualityCode) throws NoSuchAlgorithmException, IOException {
        Music music = engine.getMusicManager(context).getMusicSync(songId, qualityCode);
        if (!music.isAvailable()) {
            throw new RuntimeException("Error code is " + music.getErrorDescription());
        }
        return toSongInfo(music);
    }

    /**
     * Two steps. First the metadata, then the playable file for the bitrate that
     * qualityCodeToBitrate gives for qualityCode. An unknown code passes null as the bitrate. Only
     * the file result is checked. The returned object carries the lyric link, the file link and
     * the album id.
     */
    @Override
    public SongPlayInfo getSongDetail(long songId, int musicType, String qualityCode, String type) throws NoSuchAlgorithmException, IOException {
        //--获取播放链接
        Music musicDetail = engine.getMusicManager(context).getMusicSync(songId, qualityCode);
        MusicFile musicFile = engine.getMusicManager(context).getMusicFileSync(musicDetail, type, qualityCodeToBitrate.get(qualityCode));
        Logger.info("musicType:" + type);
        if (!musicFile.isAvailable()) {
            throw new RuntimeException("Error code is:" + musicFile.getErrorCode() + ",description:" + musicFile.getErrorDescription());
        }
        return toSongPlayInfo(musicDetail, musicFile);
    }

    /**
     * Loads one album with its tracks. isMinimalSerives is not used here, and an unavailable album
     * throws.
     */
    @Override
    public AlbumInfo getAlbumDetail(long id, boolean isMinimalSerives) throws NoSuchAlgorithmException, IOException {
        Album album = engine.getAlbumManager(context).getAlbum(context, id);
        if (!album.isAvailable()) {
            throw new RuntimeException("Error code is " + album.getErrorDescription());
        }
        return toAlbumInfo(album);
    }

    /**
     * Same paging rule as getArtistHotSongs: more is true only when the page holds at least limit
     * albums, and not-found or no-data gives an empty page.
     */
    @Override
    public AlbumsResponse getArtistAlbums(long artistId, int offset, int limit) throws NoSuchAlgorithmException, IOException {
        ArtistManager artistManager = engine.getArtistManager(context);
        AlbumList albumListSync = artistManager.getArtistAlbumListSync(context, (int) artistId, offset, limit);
        AlbumsResponse response = new AlbumsResponse();
        AlbumsResponse.Albums albums = new AlbumsResponse.Albums();

        if (albumListSync.isAvailable()) {
            List<Album> items = albumListSync.getItems();
            if (items != null) {
                albums.albums = toAlbumInfos(items);
                albums.more = items.size() >= limit;
            } else {
                albums.albums = uncheckedCast(Collections.emptyList());
                albums.more = false;
            }
            response.setData(albums);
        } else if (albumListSync.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || albumListSync.getErrorCode() == BaseObject.NO_DATA) {
            albums.albums = uncheckedCast(Collections.emptyList());
            albums.more = false;
            response.setData(albums);
        } else {
            throw new RuntimeException("Error code is " + albumListSync.getErrorDescription());
        }
        return response;
    }

    /**
     * Reads the fixed playlist "261". Only when both start and len are positive is the paged
     * overload used. A start of 0 fetches the list without paging.
     */
    @Override
    public List<SongInfo> getRecommendDailySongs(int start, int len) throws NoSuchAlgorithmException, IOException {
        PlaylistMusicList tsList;
        if (start > 0 && len > 0) {
            tsList = engine.getPlayListManager(context).getPlayListInfo(context, "261", start, len, false);
        } else {
            tsList = engine.getPlayListManager(context).getPlayListInfo(context, "261", false);
        }

        if (!tsList.isAvailable()) {
            throw new RuntimeException("Error code is " + tsList.getErrorDescription());
        }
        return toSongInfos(tsList.getItems());
    }

    /**
     * Converts one page of playlists into collections and collects their ids in order. It then
     * fetches genre styles for all of them in one batch and attaches each style by id. more comes
     * from the server's havemore flag, not from the page size. Not-found or no-data gives an empty
     * page that keeps the server total.
     */
    @Override
    public CollectionsResponse getRecommendCollections(int offset, int count) throws NoSuchAlgorithmException, IOException {
        Playlist playlistSearchList = engine.getPlayListManager(context).getPlayList(context, offset, count, null, false);
        CollectionsResponse response = new CollectionsResponse();
        List<MusicCollection> collections = new ArrayList<>();
        if (playlistSearchList.isAvailable()) {
            List<PlaylistItems> items = playlistSearchList.getItems();
            if (items != null) {
                int[] collectionIds = new int[items.size()];
                int index = 0;
                for (PlaylistItems item : items) {
                    MusicCollection musicCollection = new MusicCollection();
                    musicCollection.setCollectionId(Integer.parseInt(item.getListid()));
                    musicCollection.setCreateTime(parseDate(item.getModifyDate()));
                    musicCollection.setCollectionLogo(item.getPic_w300());
                    musicCollection.setCollectionName(item.getTitle());
                    musicCollection.setDescription(item.getDescription());
                    musicCollection.setTagArray(new String[]{item.getTag()});
                    musicCollection.setUserName(item.getAuthor());
                    collections.add(musicCollection);
                    collectionIds[index++] = musicCollection.getCollectionId();
                }
                // The ids array was filled in the same order as collections, so a single tag
                // request covers the whole page.
                applyStyles(fetchGenreStyles(collectionIds), collections);
                response.setData(new com.mitara.music.cloudservice.response.Collections(collections,
                        playlistSearchList.getHavemore() > 0 ? true : false, playlistSearchList.getTotal()));
            } else {
                response.setData(new com.mitara.music.cloudservice.response.Collections(collections, false,
                        playlistSearchList.getTotal()));
            }
        } else if (playlistSearchList.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || playlistSearchList.getErrorCode() == BaseObject.NO_DATA) {
            response.setData(new com.mitara.music.cloudservice.response.Collections(collections, false,
                    playlistSearchList.getTotal()));
        } else {
            throw new RuntimeException("Error code is " + playlistSearchList.getErrorDescription());
        }
        return response;
    }

    /**
     * Parses a yyyy-MM-dd date into epoch milliseconds with TimeUtil. The callers here store the
     * result as a creation or publish time.
     */
    public final long parseDate(String date) {
        return TimeUtil.parse(date, "yyyy-MM-dd");
    }

    /**
     * Requests page 1 of new albums with 6 items and converts each one in order. An unavailable
     * list throws.
     */
    @Override
    public List<AlbumInfo> getRecommendAlbums() throws NoSuchAlgorithmException, IOException {
        AlbumList newAlbumListSync = engine.getAlbumManager(context).getNewAlbumListSync(context, 1, 6, false);
        if (!newAlbumListSync.isAvailable()) {
            throw new RuntimeException("Error code is " + newAlbumListSync.getErrorDescription());
        }
        List<AlbumInfo> result = new ArrayList<>();
        List<Album> items = newAlbumListSync.getItems();
        for (Album album : items) {
            result.add(toAlbumInfo(album));
        }
        return result;
    }

    /**
     * Asynchronous. The ad SDK calls back once, and the listener always emits exactly one list,
     * then completes in the finally block, even when conversion throws. The list holds one banner
     * when the entry has both a picture and a URL, and is empty otherwise.
     */
    @Override
    public void getAdBanners(final Subscriber<? super List<BannerInterface>> s, final int position) throws NoSuchAlgorithmException, IOException {
        AdData adData = AdData.getInstance(context);
        adData.getAdsAsync(position, null, 0, 0, null, null, null, new AdData.OnAdDataListener() {

            @Override
            public void getAds(int index, CacheEntry entry) {
                try {
                    if (entry != null) {
                        List<BannerInterface> bannerItems = new ArrayList<>();
                        CachedBanner bannerItem = new CachedBanner();
                        String picUrl = entry.getBigPic(getContext(AiTingCloudService.this));
                        if (!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(entry.getUrl())) {
                            // The picture is either a web address or a local cached file. Local
                            // paths are wrapped in the image loader's file scheme so that the same
                            // loader can display both.
                            if (picUrl.startsWith("http")) {
                                bannerItem.setPicUrl(picUrl);
                            } else {
                                bannerItem.setPicUrl(ImageDownloader.Scheme.FILE.wrap(picUrl));
                            }
                            bannerItem.setUrl(entry.getUrl());
                            bannerItem.setId(entry.getCid() + "");
                            bannerItem.setType(BannerInterface.AD_TYPE);
                            bannerItem.setCacheEntry(entry);
                            bannerItem.setKey(position);
                            bannerItems.add(bannerItem);
                            s.onNext(bannerItems);
                        } else {
                            Logger.error("getAdBanners", "picUrl" + picUrl);
                            Logger.error("getAdBanners", "url" + entry.getUrl());
                            s.onNext(new ArrayList<>());
                        }
                    } else {
                        Logger.error("getAdBanners", "null");
                        s.onNext(new ArrayList<>());
                    }
                } finally {
                    s.onCompleted();
                }
            }
        });
    }


    /**
     * Lists the user's saved playlists from the cloud manager. more is true whenever the item list
     * is non-null, regardless of len. A null result, or a not-found or no-data code, gives an
     * empty page with count 0 or the server count. The playlist id and the create time must parse,
     * or the call throws.
     */
    @Override
    public SubscriptionCollectionsResponse getCollectCompilation(int start, int len) throws NoSuchAlgorithmException, IOException {
        SonglistList sl = engine.getCloundManager(context).getCloundPlaylist(context, start, len, false);
        SubscriptionCollectionsResponse response = new SubscriptionCollectionsResponse();
        List<MusicCollection> collections = new ArrayList<>();
        if (sl != null && sl.isAvailable()) {
            List<Songlist> items = sl.getSonglists();
            if (items != null) {
                for (Songlist item : items) {
                    MusicCollection collection = new MusicCollection();
                    collection.setCollectionId(Integer.parseInt(item.getSonglistId()));
                    collection.setCreateTime(parseDate(item.getCreateTime()));
                    collection.setCollectionName(item.getTitle());
                    collection.setCollectionLogo(item.imgUrl);
                    collection.setDescription(item.description);
                    // Save time in the cloud, converted to millis and stored as the collection's
                    // date. The log line shows raw and converted values together for checking.
                    long millis = DateUtils.toMillis(item.mCloudDate);
                    collection.setDate(millis);
                    Logger.info("Songlist " + item.getTitle() + ", " + item.mCloudDate + ", " + millis);
                    collections.add(collection);
                }
                response.setData(new SubscriptionCollectionsResponse.Collections(collections, true, sl.getCount()));
            } else {
                response.setData(new SubscriptionCollectionsResponse.Collections(collections, false, sl.getCount()));
            }
        } else if (sl == null || sl.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || sl.getErrorCode() == BaseObject.NO_DATA) {
            response.setData(new SubscriptionCollectionsResponse.Collections(collections, false, sl != null ? sl.getCount() : 0));
        } else {
            throw new RuntimeException("Error code is " + sl.getErrorDescription());
        }
        return response;
    }

    /**
     * Loads a radio category and converts each of its channels with toRadioInfo. An unavailable
     * result throws.
     */
    @Override
    public List<Radio2> getCategoryDetail(String radioId) throws NoSuchAlgorithmException, IOException {
        Radio radio = engine.getRadioManager(context).getRadioSync(radioId, false);
        if (!radio.isAvailable()) {
            throw new RuntimeException("Error code is " + radio.getErrorDescription());
        }
        return toRadioInfos(radio.getItems());
    }

    /**
     * Converts in order. A null channel list throws NullPointerException.
     */
    public final List<Radio2> toRadioInfos(List<Channel> channels) {
        List<Radio2> radios = new ArrayList<>();
        for (Channel channel : channels) {
            radios.add(toRadioInfo(channel));
        }
        return radios;
    }

    /**
     * Loads one artist by id, cast to int for the SDK, and converts it with toArtist2.
     * isMinimalSerives is not used.
     */
    @Override
    public Artist2 getArtistDetail(long artistId, boolean isMinimalSerives) throws NoSuchAlgorithmException, IOException {
        Artist artist = engine.getArtistManager(context).getArtistSync(context, (int) artistId);
        if (!artist.isAvailable()) {
            throw new RuntimeException("Error code is " + artist.getErrorDescription());
        }
        return toArtist2(artist);
    }

    /**
     * Fixed table from the app's category keys to the SDK's radio category ids. No network call is
     * made.
     */
    @Override
    public SparseArray<String> getRadioCategoriesIds() throws NoSuchAlgorithmException, IOException {
        SparseArray<String> map = new SparseArray<>();
        map.put(2, "409");
        map.put(5, "403");
        map.put(3, "406");
        map.put(4, "400");
        return map;
    }

    /**
     * Loads page 1 of the channel with up to 200 songs. The channel's id, name, thumbnail and
     * songs become the Radio2.
     */
    @Override
    public Radio2 getRadioDetail(long radioId) throws NoSuchAlgorithmException, IOException {
        Channel channel = engine.getRadioManager(context).getChannelSync((int) radioId, 1, 200, false);
        if (!channel.isAvailable()) {
            throw new RuntimeException("Error code is " + channel.getErrorDescription());
        }
        return toRadioInfo(channel);
    }

    /**
     * Turns the SDK's callback-based area query into a blocking call. The listener stores the list
     * in an AtomicReference and releases a one-count latch, and this thread waits on the latch.
     * The shortcut must be a key in artistFilters. more is true when the server total is at least
     * len.
     */
    @Override
    public ArtistWordBookResponse.ArtistWordBook getArtistWordBook(int start, int len, String shortcut) throws NoSuchAlgorithmException, IOException {
        ArtistManager artistManager = engine.getArtistManager(context);

        ArtistFilter artistFilter = artistFilters.get(shortcut);
        AtomicReference<ArtistList> reference = new AtomicReference<>();

        CountDownLatch latch = new CountDownLatch(1);
        artistManager.getArtistListInArea(context, start, len, null, artistFilter.getSex(), artistFilter.getAreas(),
                new ArtistManager.ArtistListener.AreaArtistListener() {

                    @Override
                    public void onGetArtistInArea(int code, int arg1, ArtistList artistList) {
                        reference.set(artistList);
                        latch.countDown();
                    }
                });
        try {
            // If this wait is interrupted, the reference may still be null. The null checks below
            // then take the throwing branch with "artistlist = null".
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ArtistList artistList = reference.get();
        List<Artist2> artist2s = new ArrayList<>();
        ArtistWordBookResponse.ArtistWordBook result = new ArtistWordBookResponse.ArtistWordBook();

        if (artistList != null && artistList.isAvailable()) {
            int count = artistList.getTotalCount();
            List<Artist> artists = artistList.getItems();
            if (artists != null) {
                for (Artist artist : artists) {
                    artist2s.add(toArtist2(artist));
                }
                result.total = count;
                result.more = count >= len;
                result.artistList = artist2s;
            } else {
                result.more = false;
                result.artistList = uncheckedCast(Collections.emptyList());
            }
            return result;
        } else if (artistList != null && (artistList.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || artistList.getErrorCode() == BaseObject.NO_DATA)) {
            result.artistList = uncheckedCast(Collections.emptyList());
            result.more = false;
        } else {
            throw new RuntimeException("Error code is " + (artistList != null ? artistList.getErrorDescription() : "artistlist = null"));
        }
        return result;
    }

    /**
     * Reads the first 6 songs of chart "8", the id that getHotSongRankType also returns. more is
     * true whenever songs came back.
     */
    @Override
    public Chart getHotSongRankDetail() throws NoSuchAlgorithmException, IOException {
        MusicList tl = engine.getTopListManager(context).getTopListSync(context, "8", 1, 6, false);
        Chart response = new Chart();
        if (tl.isAvailable()) {
            List<Music> items = tl.getItems();
            if (items != null) {
                ArrayList<SongInfo> songInfos = toSongInfos(items);
                response.setMore(true);
                response.setSongs(songInfos);
            } else {
                response.setMore(false);
                response.setSongs(uncheckedCast(Collections.emptyList()));
            }
        } else if (tl.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || tl.getErrorCode() == BaseObject.NO_DATA) {
            response.setSongs(uncheckedCast(Collections.emptyList()));
            response.setMore(false);
        } else {
            throw new RuntimeException("Error code is " + tl.getErrorDescription());
        }
        return response;
    }

    /**
     * Loads a playlist with its songs, then fetches genre styles for this single id and applies
     * them. Songs are set only when the playlist has items. An unavailable playlist throws before
     * any field is set.
     */
    @Override
    public MusicCollection getCollectDetail(long collectId, boolean isMinimalSerives) throws NoSuchAlgorithmException, IOException {
        PlaylistMusicList playList = engine.getPlayListManager(context).getPlayListInfo(context, String.valueOf(collectId), false);
        MusicCollection collection = new MusicCollection();
        if (!playList.isAvailable()) {
            throw new RuntimeException("Error code is " + playList.getErrorDescription());
        }
        List<Music> musics = playList.getItems();
        collection.setCollectionId(Integer.parseInt(playList.getListid()));
        collection.setCreateTime(parseDate(playList.getModifyDate()));
        collection.setCollectionLogo(playList.getPic_w300());
        collection.setCollectionName(playList.getTitle());
        collection.setDescription(playList.getDesc());
        collection.setTagArray(new String[]{playList.getModifyDate()});
        collection.setUserName(playList.getDesc());

        SparseArray<String> stylesMap = fetchGenreStyles(new int[]{(int) collectId});

        applyStyles(stylesMap, Arrays.asList(collection));

        if (musics != null) {
            collection.setSongs(toSongInfos(musics));
        }
        return collection;
    }

    /**
     * Order matters here. The private radio is created first, the radio manager gets the creation
     * result and the current access token, and only then are 25 recommended songs requested.
     */
    @Override
    public List<SongInfo> guessRadio() throws NoSuchAlgorithmException, IOException {
        boolean isCreateSuccess = engine.getRecommendManager2(context).tirCreateRadioSync();
        MeRadioManager.getInstance().syncAccount(isCreateSuccess, AccountUtils.getAccessToken());
        RecommendMusic rm = engine.getRecommendManager2(context).tirPrivateRadioSync(25);
        if (!rm.isAvailable()) {
            throw new RuntimeException("Error code is " + rm.getErrorCode() + " - " + rm.getErrorDescription());
        }
        return toSongInfos(rm.getItems());
    }

    /**
     * Calls the shop host with the token and converts each VIP entry. Every type gets vipType 1,
     * and the response state is fixed at 0.
     */
    @Override
    public VipTypeResponse getVipOrderType(String oauthToken) throws NoSuchAlgorithmException, IOException {
        VipListInfo result = vipInfoFetcher.getVipList(oauthToken);
        VipTypeResponse response = new VipTypeResponse();
        response.setState(0);
        VipTypeResponse2 data = new VipTypeResponse2();
        List<VipType> types = new ArrayList<>();
        for (VipListInfo.VipType vipType : result.getData()) {
            VipType type = new VipType();
            type.setId(vipType.sku);
            type.setVipName(vipType.name);
            type.setVipType(1);
            type.setMark(vipType.mark);
            types.add(type);
        }
        data.setVipTypeList(types);
        response.setData(data);
        return response;
    }

    /**
     * Sends the token, the device IMEI from AccountUtils and the sku as a string. The server's
     * order response is returned unchanged.
     */
    @Override
    public ServerOrderResponse createVipOrder(int sku, String oauthToken) throws NoSuchAlgorithmException, IOException {
        String imei = AccountUtils.getImei();
        return vipInfoFetcher.createOrder(oauthToken, imei, String.valueOf(sku));
    }

    /**
     * Parses the JSON reply of the share service. Reading "uuid" throws if the key is missing,
     * which leads to null. Literal "{}" is stripped from the trimmed data. Any parse error is
     * logged and also gives null.
     */
    public final String parseShareUrl(String jsonData) {
        String shareUrl;
        try {
            JSONObject json = new JSONObject(jsonData);
            json.getString("uuid");
            int code = json.getInt("code");
            String data = json.getString("data");
            String errInfo = json.getString("errInfo");
            shareUrl = data;
            if (!TextUtils.isEmpty(data)) {
                shareUrl = data.trim().replace("{}", "");
            }
            Logger.info("parseShareURL code:" + code + " data:" + shareUrl + " errInfo:" + errInfo);
            if (TextUtils.isEmpty(errInfo)) {
                shareUrl = null;
            }
        } catch (Exception e) {
            shareUrl = null;
            e.printStackTrace();
            Logger.error("parseShareURL jsonData:" + jsonData + " Exception e:" + e.getMessage());
        }
        return shareUrl;
    }

    /**
     * Runs one aggregate search and caps albums, artists and songs at five each. Each count is the
     * capped size, not the server total. A null list becomes an empty list with count 0. Not-found
     * or no-data zeroes all three sections.
     */
    @Override
    public SearchResult2 searchAll(String key, int page, int count) throws NoSuchAlgorithmException, IOException {
        SearchResultEx result = engine.getSearchManager(context).aggregateSearchSync(key, page, count, false);
        SearchResult2 response = new SearchResult2();
        if (result.isAvailable()) {
            {
                List<Album> albums = result.mAlbums;
                if (albums == null) {
                    response.setAlbumCount(0);
                    response.setSearchAlbums(Collections.emptyList());
                } else {
                    List<Album> limited = limitToFive(albums);
                    response.setAlbumCount(limited.size());
                    response.setSearchAlbums(toAlbumInfos(limited));
                }
            }
            {
                List<Artist> artists = result.mArtists;
                if (artists == null) {
                    response.setArtistCount(0);
                    response.setSearchArtists(Collections.emptyList());
                } else {
                    List<Artist> limited = limitToFive(artists);
                    response.setArtistCount(limited.size());
                    response.setSearchArtists(toArtistInfos(limited));
                }
            }
            {
                List<Music> songs = result.mMusics;
                if (songs == null) {
                    response.setSongCount(0);
                    response.setSearchSongs(Collections.emptyList());
                } else {
                    List<Music> limited = limitToFive(songs);
                    response.setSongCount(limited.size());
                    response.setSearchSongs(toSongInfos(limited));
                }
            }
        } else if (result.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || result.getErrorCode() == BaseObject.NO_DATA) {
            response.setAlbumCount(0);
            response.setArtistCount(0);
            response.setSongCount(0);
            response.setSearchAlbums(Collections.emptyList());
            response.setSearchArtists(Collections.emptyList());
            response.setSearchSongs(Collections.emptyList());
        } else {
            throw new RuntimeException("Error code is " + result.getErrorDescription());
        }
        return response;
    }

    /**
     * Returns a view of the first five elements when the list is longer. Shorter lists and null
     * are returned unchanged.
     */
    public final <T> List<T> limitToFive(List<T> list) {
        return list != null && list.size() > 5 ? list.subList(0, 5) : list;
    }

    /**
     * Album-only search. albumsResponse handles the result and sets more when a full page of count
     * came back.
     */
    @Override
    public AlbumsResponse searchAlbum(String key, int page, int count) throws NoSuchAlgorithmException, IOException {
        SearchResultEx result = engine.getSearchManager(context).aggregateSearchSync(key, "Album", page, count, false);
        return albumsResponse(result.isAvailable(), result.getErrorCode(), result.getErrorDescription(), result.mAlbums, count);
    }

    /**
     * Looks up albums by album name and artist name through the album manager. It shares the page
     * handling of searchAlbum.
     */
    @Override
    public AlbumsResponse searchAlbumByArtist(String albumName, String artistName, int page, int count)
            throws NoSuchAlgorithmException, IOException {
        SearchAlbumResult result = engine.getAlbumManager(context).getAlbumByArtistSync(context, null, albumName, artistName, page, count, false);
        return albumsResponse(result.isAvailable(), result.getErrorCode(), result.getErrorDescription(), result.mAlbums, count);
    }

    /** One page of an album search: codes 101 and -800 mean no albums, any other error throws. */
    private AlbumsResponse albumsResponse(boolean available, int errorCode, String errorDescription,
            List<Album> mAlbums, int count) {
        AlbumsResponse response = new AlbumsResponse();
        AlbumsResponse.Albums albums = new AlbumsResponse.Albums();
        // A result that is available but has a null album list falls into the next branch and
        // yields an empty page, not an error.
        if (available && mAlbums != null) {
            albums.albums = toAlbumInfos(mAlbums);
            albums.more = mAlbums.size() >= count;
        } else if (available || errorCode == BaseObject.ERROR_RESULT_NOT_FOUND || errorCode == BaseObject.NO_DATA) {
            albums.albums = uncheckedCast(Collections.emptyList());
            albums.more = false;
        } else {
            throw new RuntimeException("Error code is " + errorDescription);
        }
        response.setData(albums);
        return response;
    }

    /**
     * Playlist search. The total comes from the string mCount, which must parse as an int. more is
     * true whenever items came back.
     */
    @Override
    public SearchCollectionResponse searchCollection(String key, int page, int count) throws NoSuchAlgorithmException, IOException {
        SearchPlaylistResult searchResult = engine.getSearchManager(context).searchPlaylistSync(key, page, count, false);
        SearchCollectionResponse response = new SearchCollectionResponse();
        if (searchResult.isAvailable()) {
            List<PlaylistItems> playlists = searchResult.mItems;
            if (playlists != null) {
                response.setData(new com.mitara.music.cloudservice.response.Collections(toCollections(playlists),
                        true, Integer.parseInt(searchResult.mCount)));
            } else {
                response.setData(new com.mitara.music.cloudservice.response.Collections(
                        uncheckedCast(Collections.emptyList()), false, 0));
            }
        } else if (searchResult.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || searchResult.getErrorCode() == BaseObject.NO_DATA) {
            response.setData(new com.mitara.music.cloudservice.response.Collections(
                    uncheckedCast(Collections.emptyList()), false, 0));
        } else {
            throw new RuntimeException("Error code is " + searchResult.getErrorDescription());
        }
        return response;
    }

    /**
     * collectType is ignored, and the call is the same as the three-argument search.
     */
    @Override
    public SearchCollectionResponse searchCollection(String key, int page, int count, String collectType) throws NoSuchAlgorithmException, IOException {
        return searchCollection(key, page, count);
    }

    /**
     * Field for field, the same conversion as in getRecommendCollections. Each list id must parse
     * as an int.
     */
    public final List<MusicCollection> toCollections(List<PlaylistItems> playlists) {
        List<MusicCollection> collections = new ArrayList<>();
        for (PlaylistItems playlist : playlists) {
            MusicCollection musicCollection = new MusicCollection();
            musicCollection.setCollectionId(Integer.parseInt(playlist.getListid()));
            musicCollection.setCreateTime(parseDate(playlist.getModifyDate()));
            musicCollection.setCollectionLogo(playlist.getPic_w300());
            musicCollection.setCollectionName(playlist.getTitle());
            musicCollection.setDescription(playlist.getDescription());
            musicCollection.setTagArray(new String[]{playlist.getTag()});
            musicCollection.setUserName(playlist.getAuthor());
            collections.add(musicCollection);
        }
        return collections;
    }

    /**
     * Song-only search. more is true when a full page of count came back. Not-found or no-data
     * gives an empty page, and other failures throw.
     */
    @Override
    public SongsResponse searchSong(String key, int page, int count) throws NoSuchAlgorithmException, IOException {
        SearchResultEx result = engine.getSearchManager(context).aggregateSearchSync(key, "Item", page, count, false);
        SongsResponse response = new SongsResponse();
        SongsResponse.Songs songs = new SongsResponse.Songs();
        if (result.isAvailable()) {
            List<Music> mMusics = result.mMusics;
            if (mMusics != null) {
                songs.songs = toSongInfos(mMusics);
                songs.more = mMusics.size() >= count;
            } else {
                songs.songs = uncheckedCast(Collections.emptyList());
                songs.more = false;
            }
        } else if (result.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || result.getErrorCode() == BaseObject.NO_DATA) {
            songs.songs = uncheckedCast(Collections.emptyList());
            response.setData(songs);
            songs.more = false;
        } else {
            throw new RuntimeException("Error code is " + result.getErrorDescription());
        }
        response.setData(songs);
        return response;
    }

    /**
     * Rewrites every album cover size token in the URL. size 720 asks for 1000 pixels, and any
     * other size asks for 320. For example, ".../JPG-300X300-ALBUM/a.jpg" with size 720 becomes
     * ".../JPG-1000X1000-ALBUM/a.jpg". URLs without the token come back unchanged, and an empty
     * URL gives null.
     */
    @Override
    public String transferImgUrl(String url, int size) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int pixels;
        if (size == 720) {
            pixels = 1000;
        } else {
            pixels = 320;
        }
        return albumImagePattern.matcher(url).replaceAll("JPG-" + pixels + "X" + pixels + "-ALBUM");
    }

    /**
     * Artist-only search. total is the server's artist count, and more is true when a full page
     * came back. A null result is handled and throws with "searchArtist = null".
     */
    @Override
    public ArtistsResponse searchArtist(String key, int page, int count) throws NoSuchAlgorithmException, IOException {
        SearchResultEx result = engine.getSearchManager(context).aggregateSearchSync(key, "Artist", page, count, false);
        ArtistsResponse response = new ArtistsResponse();
        ArtistsResponse.Artists artists = new ArtistsResponse.Artists();
        if (result != null && result.isAvailable()) {
            List<Artist> mArtist = result.mArtists;
            if (mArtist != null) {
                artists.artists = toArtistInfos(mArtist);
                artists.total = result.mArtistCount;
                artists.more = mArtist.size() >= count;
                response.setData(artists);
            } else {
                artists.artists = uncheckedCast(Collections.emptyList());
                artists.more = false;
                response.setData(artists);
            }
        } else if (result != null && (result.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || result.getErrorCode() == BaseObject.NO_DATA)) {
            artists.artists = uncheckedCast(Collections.emptyList());
            artists.more = false;
            response.setData(artists);
        } else {
            throw new RuntimeException("Error code is " + (result != null ? result.getErrorDescription() : "searchArtist = null"));
        }
        return response;
    }


    /**
     * Pages through the user's saved albums. more is true when at least len albums came back.
     */
    @Override
    public SavedAlbumsResponse getCollectAlbum(int start, int len) throws NoSuchAlgorithmException, IOException {
        AlbumList al = engine.getCloundManager(context).getCloundAlbum(context, start, len, false);
        SavedAlbumsResponse response = new SavedAlbumsResponse();
        SavedAlbumsResponse.Albums albums = new SavedAlbumsResponse.Albums();
        if (al.isAvailable()) {
            List<Album> items = al.getItems();
            if (items != null) {
                albums.albums = toAlbumInfos(items);
                albums.more = items.size() >= len;
            } else {
                albums.albums = uncheckedCast(Collections.emptyList());
                albums.more = false;
            }
            response.setData(albums);
        } else if (al.getErrorCode() == BaseObject.ERROR_RESULT_NOT_FOUND
                || al.getErrorCode() == BaseObject.NO_DATA) {
            albums.albums = uncheckedCast(Collections.emptyList());
            albums.more = false;
            response.setData(albums);
        } else {
            throw new RuntimeException("Error code is " + al.getErrorDescription());
        }
        return response;
    }

    /**
     * Pages through the user's saved songs. Songs with an empty title are left out, and their ids
     * are removed from the user's saved songs on the server. A successful read, or a failure that
     * does not throw, records that the cloud data was synced. more compares the raw item count
     * with len, including the songs that were left out.
     */
    @Override
    public SavedSongsResponse getCollectSong(int start, int len) throws NoSuchAlgorithmException, IOException {
        MusicList ml = engine.getCloundManager(context).getCloundSongs(context, start, len, false);
        SavedSongsResponse response = new SavedSongsResponse();
        SavedSongsResponse.Songs songs = new SavedSongsResponse.Songs();
        List<Long> badIds = new ArrayList<>();
        StringBuilder badRemoves = new StringBuilder();
        if (ml.isAvailable()) {
            List<Music> items = ml.getItems();
            if (items != null) {
                songs.songs = new ArrayList<>();
                for (Music item : items) {
                    if (!TextUtils.isEmpty(item.mTitle)) {
                        SongInfo toSongInfo = toSongInfo(item);
                        // Songs the SDK does not mark approved lose flag 4 on their SongInfo.
                        if (!item.isApproved()) {
                            toSongInfo.clearFlag(4);
                        }
                        toSongInfo.setDate(DateUtils.toMillis(item.mCloudDate));
                        songs.songs.add(toSongInfo);
                    } else {
                        badRemoves.append("[");
                        badRemoves.append(item.mId);
                        badRemoves.append("  " + item.mTitle);
                        badRemoves.append("  " + item.mArtist);
                        badRemoves.append("] ");
                        // The id must be numeric, or the whole call throws NumberFormatException.
                        badIds.add(Long.valueOf(Long.parseLong(item.mId)));
                    }
                }
                songs.more = items.size() >= len;
            } else {
                songs.songs = uncheckedCast(Collections.emptyList());
                songs.more = false;
            }
            response.setData(songs);
            if (badIds.size() > 0) {
                // removeSongFromCollection also reports a "track_dislike" event for these ids.
                removeSongFromCollection(badIds);
                Logger.info("remove song from server:  " + badRemoves.toString());
            }
            markCloudSynced();
        } else if (ml.getErrorCode() == BaseObject.ERROR_NETWORK_UNAVAILABLE
                || ml.getErrorCode() == BaseObject.ERROR_NETWORK_TIMEOUT
                || ml.getErrorCode() == BaseObject.OK) {
            throw new RuntimeException("Error code is " + ml.getErrorDescription());
        } else {
            songs.songs = uncheckedCast(Collections.emptyList());
            songs.more = false;
            response.setData(songs);
            markCloudSynced();
        }
        return response;
    }

    /**
     * Calls the LyricManager's non-public getLyricUrlSync(String, String) through reflection. If
     * it yields a URL, getLyric is called with it. Any reflection or call failure is printed and
     * gives null.
     */
    @Override
    public String searchLyric(String title, String artist) {
        LyricManager lyricManager = engine.getLyricManager(context);
        try {
            Method method = LyricManager.class.getDeclaredMethod("getLyricUrlSync", String.class, String.class);
            method.setAccessible(true);
            String url = (String) method.invoke(lyricManager, title, artist);
            if (!TextUtils.isEmpty(url)) {
                return getLyric(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as searchLyric, but uses the getLyricUrlSync(long) overload keyed by song id. title and
     * artist are not used.
     */
    @Override
    public String fetchLyric(long songId, String title, String artist) {
        LyricManager lyricManager = engine.getLyricManager(context);
        try {
            Method method = LyricManager.class.getDeclaredMethod("getLyricUrlSync", long.class);
            method.setAccessible(true);
            String url = (String) method.invoke(lyricManager, songId);
            if (!TextUtils.isEmpty(url)) {
                return getLyric(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recognises the URLs that makeEncodedUrl builds by their fixed authority. The scheme and the
     * query are not checked.
     */
    @Override
    public boolean isEncodedUrl(String url) {
        Uri uri = Uri.parse(url);
        return "com.mitara.music.aiting".equals(uri.getAuthority());
    }

    /**
     * Resolves one redirect step by hand. With redirects disabled, a 302 reply returns the first
     * "Location" header value. The header name is compared case-sensitively. Any other status, a
     * missing header or an IOException returns the input uri. The connection is always
     * disconnected.
     */
    @Override
    public String getDestUri(String uri) {
        HttpURLConnection urlConnection = null;
        try {
            Request request = new Request("GET", uri, null, null);
            urlConnection = (HttpURLConnection) new URL(uri).openConnection();
            urlConnection.setInstanceFollowRedirects(false);
            // Connection timeout is 15 s and read timeout is 20 s. The Request only supplies
            // the method name.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(20000);
            urlConnection.setRequestMethod(request.getMethod());
            urlConnection.setDoInput(true);
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpStatus.REDIRECTION_FOUND.code()) {
                for (Map.Entry<String, List<String>> entry : urlConnection.getHeaderFields().entrySet()) {
                    String key = entry.getKey();
                    List<String> values = entry.getValue();
                    if ("Location".equals(key)) {
                        return values.iterator().next();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return uri;
    }

    /**
     * Generic cast used to assign Collections.emptyList() to list fields of other element types
     * without warnings at each call site.
     */
    public static <T> T uncheckedCast(Object object) {
        @SuppressWarnings("unchecked")
        T result = (T) object;
        return result;
    }

    /**
     * Reports a "track_like" event, then saves the songs in the cloud. The id list is joined into
     * one string by joinIds. A return code of 50000 counts as success.
     */
    @Override
    public boolean addSongToCollection(List<Long> id) throws NoSuchAlgorithmException, IOException {
        MeRadioManager.getInstance().reportEventForIds(MeRadioManager.RadioSource.MAIN, "track_like", id);
        return 50000 == engine.getCloundManager(context).addCloundSong(context, joinIds(id));
    }

    /**
     * The album counterpart of addSongToCollection, with no event report. It succeeds only on code
     * 50000.
     */
    @Override
    public boolean addAlbumToCollection(List<Long> id) throws NoSuchAlgorithmException, IOException {
        return 50000 == engine.getCloundManager(context).addCloundAlbum(context, joinIds(id));
    }

    /**
     * Saves playlists to the cloud. It succeeds only on return code 50000.
     */
    @Override
    public boolean addCompilationToCollection(List<Long> id) throws NoSuchAlgorithmException, IOException {
        return 50000 == engine.getCloundManager(context).addCloundPlaylist(context, joinIds(id));
    }

    /**
     * Reports a "track_dislike" event before deleting. getCollectSong also calls this to clear
     * songs with empty titles.
     */
    @Override
    public boolean removeSongFromCollection(List<Long> id) throws NoSuchAlgorithmException, IOException {
        MeRadioManager.getInstance().reportEventForIds(MeRadioManager.RadioSource.MAIN, "track_dislike", id);
        return 50000 == engine.getCloundManager(context).delCloundSong(context, joinIds(id));
    }

    /**
     * Deletes saved albums. It succeeds only on return code 50000.
     */
    @Override
    public boolean removeAlbumFromCollection(List<Long> id) throws NoSuchAlgorithmException, IOException {
        return 50000 == engine.getCloundManager(context).delCloundAlbum(context, joinIds(id));
    }

    /**
     * Deletes saved playlists. It succeeds only on return code 50000.
     */
    @Override
    public boolean removeCompilationFromCollection(List<Long> id) throws NoSuchAlgorithmException, IOException {
        return 50000 == engine.getCloundManager(context).delCloundPlaylist(context, joinIds(id));
    }

    /**
     * The map's "id" must be a Long. Any other type throws ClassCastException.
     */
    @Override
    public boolean unLikeSong(HashMap map) throws NoSuchAlgorithmException, IOException {
        return removeSongFromCollection(Collections.singletonList((Long) map.get("id")));
    }

    /**
     * The "id" value is turned into a string as is, so a missing key sends "null".
     */
    @Override
    public boolean followArtist(HashMap map) throws NoSuchAlgorithmException, IOException {
        return 50000 == engine.getCloundManager(context).addCloundArtist(context, String.valueOf(map.get("id")));
    }

    /**
     * Unfollows with the same id handling as followArtist. It succeeds only on return code 50000.
     */
    @Override
    public boolean unfollowArtist(HashMap map) throws NoSuchAlgorithmException, IOException {
        return 50000 == engine.getCloundManager(context).delCloundArtist(context, String.valueOf(map.get("id")));
    }

    // map: page (from 1) and limit, as UserSession.getFollowedArtists puts them.
    @Override
    public ArtistsResponse getFollowArtist(HashMap map) throws NoSuchAlgorithmException, IOException {
        // Both map values are unboxed, so a missing key throws NullPointerException. total is the
        // size of this page, and more is true when the page is full. The result's availability is
        // not checked, and a null item list gives an empty page.
        int len = (Integer) map.get("limit");
        ArtistList al = engine.getCloundManager(context).getCloundArtist(context, (Integer) map.get("page"), len, false);
        ArtistsResponse response = new ArtistsResponse();
        ArtistsResponse.Artists artists = new ArtistsResponse.Artists();
        List<Artist> items = al.getItems();
        artists.artists = items == null ? new ArrayList<Artist2>() : toArtistInfos(items);
        artists.total = artists.artists.size();
        artists.more = items != null && items.size() >= len;
        response.setData(artists);
        return response;
    }

    /**
     * Reads the stored free-VIP check state, 0 when none has been saved.
     */
    @Override
    public int getCheckFreeVipResult() {
        return UserConfig.prefs.getInt("key_check_free_vip", 0);
    }

    @Override
    public void saveCheckFreeVipResult(int state) {
        UserConfig.prefs.edit().putInt("key_check_free_vip", state).apply();
    }

    /**
     * Reads the user that getMemberInfo installs in SDKEngine. With no user the answer is false.
     */
    @Override
    public boolean isVip() {
        User user = SDKEngine.getInstance().getUser();
        return user != null && user.isVip();
    }

    @Override
    public String getMusicUserId() {
        return UserConfig.getMusicUserId();
    }

    /**
     * Bound means a music user id has been stored, normally by saveMemberInfo.
     */
    @Override
    public boolean isBind() {
        return !TextUtils.isEmpty(getMusicUserId());
    }

    /**
     * Records a download through BehaviorManager's non-public create method, with the fixed
     * arguments "5" and "music". Failures are only printed.
     */
    @Override
    public void recordDownloadItem(long id) {
        BehaviorManager behaviorManager = OnlineManagerEngine.getInstance(context).getBehaviorManager(context);
        try {
            Method create = BehaviorManager.class.getDeclaredMethod("create", Context.class, String.class, String.class, String.class);
            create.setAccessible(true);
            create.invoke(behaviorManager, context, "5", String.valueOf(id), "music");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Total download space minus space used, taken from the current SDK user. With no user it is
     * 0.
     */
    @Override
    public int getDownloadRemain() {
        User user = SDKEngine.getInstance().getUser();
        if (user != null) {
            int used = user.getSpaceUsed(context);
            return user.getSpaceTotal() - used;
        } else {
            return 0;
        }
    }

    @Override
    public String makeEncodedUrl(SongInfo song) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.authority("com.mitara.music.aiting");
        builder.query(String.valueOf(song.getSongId()));

        List<QualityInfo> pureViewRoles = song.getPureViewRoles();
        if (pureViewRoles != null) {
            // The role list is serialised by QualityCodec and encoded by Base64 into a string
            // that can be placed in the query.
            byte[] bytes = new QualityCodec(pureViewRoles).toBytes();
            builder.appendQueryParameter("role_parameter", new String(Base64.encode(bytes, 0)));
        }

        return builder.build().toString();
    }

    /**
     * The chart id that getHotSongRankDetail requests.
     */
    @Override
    public String getHotSongRankType() {
        return "8";
    }

    @Override
    public long getVipBegin() {
        return UserConfig.getVipBegin();
    }

    @Override
    public long getVipFinish() {
        return UserConfig.getVipFinish();
    }

    @Override
    public void updatedVipInfo(boolean isVip, long vipBegin, long vipFinish) {
    }

    /**
     * Stores the time of a successful VIP payment. getPayVipSuccessTime reads it back.
     */
    @Override
    public void savePayVipSuccessTime(long vipSuccessTime) {
        UserConfig.setPayVipSuccessTime(vipSuccessTime);
    }

    @Override
    public long getPayVipSuccessTime() {
        return UserConfig.getPayVipSuccessTime();
    }

    /**
     * Logs in with the partner token. On a valid user, the SDK's non-public saveUser is called and
     * SDKEngine's mUser field is set through reflection, so isVip and getDownloadRemain see this
     * user. Reflection failures are printed, and the profile is still returned.
     */
    @Override
    public UserProfile getMemberInfo(String oauthToken) throws NoSuchAlgorithmException, IOException {
        LoginManager lm = LoginManager.getInstance(context);
        User user = lm.loginByPartnerUID(context, oauthToken);
        UserProfile profile = toUserProfile(user);
        if (user != null && user.isAvailable()) {
            try {
                Method saveUser = LoginManager.class.getDeclaredMethod("saveUser", User.class);
                saveUser.setAccessible(true);
                saveUser.invoke(lm, user);

                Field userField = SDKEngine.class.getDeclaredField("mUser");
                userField.setAccessible(true);
                userField.set(SDKEngine.getInstance(), user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return profile;
    }

    /**
     * Persists the profile into UserConfig. getMusicUserId, isBind, getVipBegin and getVipFinish
     * later read these values.
     */
    @Override
    public void saveMemberInfo(UserProfile profile) {
        UserConfig.setMusicUserId(profile.getUserId());
        UserConfig.setVipState(profile.isVip(), profile.getVipBegin(), profile.getVipFinish());
        UserConfig.setDownloadLimit(profile.getDownloadLimit());
    }

    @Override
    public void saveMusicInfo(String musicInfo, String musicUserId) {
        throw new NotImplementedException();
    }

    /**
     * Asks the SDK for share data of a song at the given quality. getShareUrl expects this result.
     */
    @Override
    public ShareMusic getShareMusic(Context context, long songId, String quality) {
        return MusicManager.getInstance(context).shareMusicSync(songId, quality);
    }

    /**
     * Only a ShareMusic gets a real link from buildShareUrl. Any other object gets the sentinel
     * "GET_SHARE_SONG_FAIL".
     */
    @Override
    public <T> String getShareUrl(T Shareable, String artistName, String albumName) {
        if (Shareable instanceof ShareMusic) {
            return buildShareUrl((ShareMusic) Shareable, artistName, albumName);
        } else {
            return "GET_SHARE_SONG_FAIL";
        }
    }

    /**
     * SDK query parameters for one artist word-book shortcut. Instances are built only in the
     * static block and read by getArtistWordBook.
     */
    public static class ArtistFilter {
        public String sex;

        public String[] areas;

        public ArtistFilter(String sex, String[] areas) {
            this.sex = sex;
            this.areas = areas;
        }

        public String[] getAreas() {
            return areas;
        }

        public String getSex() {
            return sex;
        }
    }

    /**
     * Retrofit interface resolved against the shop host base URL. Both calls go to "/" and pass
     * the access token as a query parameter. createOrder also sends imei and sku.
     */
    public interface VipInfoFetcher {
        @GET("/")
        VipListInfo getVipList(@Query("access_token") String oauthToken);

        @GET("/")
        ServerOrderResponse createOrder(@Query("access_token") String oauthToken,
                                        @Query("imei") String imei, @Query("sku") String sku);
    }

    /**
     * Fills the song share template with the song name, the album name and a share link such as
     * <host>/share/42.
     */
    @Override
    public String makeShareSongString(Context context, String songName, String albumName, long songId) {
        return context.getString(com.mitara.music.R.string.text_share_song, songName, albumName, shareLink("", songId));
    }

    /**
     * Fills the album share template. The link uses the "album/" segment, for example
     * <host>/share/album/42.
     */
    @Override
    public String makeShareAlbumString(Context context, String albumName, String album, long albumId) {
        return context.getString(com.mitara.music.R.string.text_share_album, albumName, album, shareLink("album/", albumId));
    }

    /**
     * Fills the artist share template. The link uses the "artist/" segment.
     */
    @Override
    public String makeShareArtistString(Context context, String singer, long artistId) {
        return context.getString(com.mitara.music.R.string.text_share_artist, singer, shareLink("artist/", artistId));
    }

    /**
     * Fills the collection share template. The link uses the "collect/" segment.
     */
    @Override
    public String makeShareCollectString(Context context, String collectName, String desc, long collectionId) {
        return context.getString(com.mitara.music.R.string.text_share_collect, collectName, desc, shareLink("collect/", collectionId));
    }

    /** The share page of an item on the share host, in the form getShareUrl answers for a song. */
    private static String shareLink(String kind, long id) {
        return ServiceUrls.server("https://shop-app.example") + "/share/" + kind + id;
    }

    @Override
    public void noticeError(Context context, RuntimeException runtimeException) {
    }

    /**
     * Starts an asynchronous SDK logout, drops the in-memory SDK user, then clears UserConfig.
     * After this, isVip, isBind and getDownloadRemain report no user.
     */
    @Override
    public void clearUserData() {
        LoginManager.getInstance(context).logoutAsync(context);
        SDKEngine.getInstance().logoutUser();
        UserConfig.clear();
    }

    /**
     * Converts "h:m:s", "m:s" or "s" into milliseconds. Each field is weighted by a power of 60
     * counted from the right. "3:25" gives 3*60 + 25 = 205 s, which is 205000 ms. "1:02:03" gives
     * 3723000 ms. Null or any non-numeric field gives 0.
     */
    public final long parseDuration(String duration) {
        try {
            String[] split = duration.split(":");
            long result = 0;
            for (int i = split.length - 1; i >= 0; i--) {
                result += Long.parseLong(split[split.length - 1 - i]) * Math.pow(60, i);
            }
            return result * 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The id, album count and song count strings must be numeric, or this throws. The logo is the
     * largest avatar that getArtistAvatar finds.
     */
    public final Artist2 toArtist2(Artist artist) {
        Artist2 artist2 = new Artist2();
        artist2.setArtistId(Long.parseLong(artist.mArtistId));
        artist2.setArtistName(artist.mName);
        artist2.setArtistLogo(getArtistAvatar(artist));
        artist2.setAlbumsCount(Integer.parseInt(artist.mAlbumCount));
        artist2.setArea(artist.mCountry);
        artist2.setSongsCount(Integer.parseInt(artist.mMusicCount));
        artist2.setDescription(artist.mIntro);
        return artist2;
    }

    /**
     * Converts in order into a new list.
     */
    public final ArrayList<Artist2> toArtistInfos(List<Artist> artists) {
        ArrayList<Artist2> infos = new ArrayList<>();
        for (Artist artist : artists) {
            infos.add(toArtist2(artist));
        }
        return infos;
    }

    /**
     * Sets "is_sync_cloud_data" to true in the preferences file named after the package.
     * getCollectSong calls this after it finishes reading.
     */
    public void markCloudSynced() {
        SharedPreferences prefs = SmartisanApplication.getApplication().getSharedPreferences(
                SmartisanApplication.getApplication().getPackageName(), Context.MODE_PRIVATE);
        PrefUtils.putBoolean(prefs,
                "is_sync_cloud_data", true);
    }

    /**
     * Attaches styles by collection id. A collection missing from the map gets "". A null map or
     * list does nothing.
     */
    public final void applyStyles(SparseArray<String> stylesMap, List<MusicCollection> dataSet) {
        if (dataSet != null && stylesMap != null) {
            for (MusicCollection musicCollection : dataSet) {
                musicCollection.setStyles(stylesMap.get(musicCollection.getCollectionId(), ""));
            }
        }
    }

    /**
     * One tag request for all ids. Each returned item's genres are joined by buildGenreString and
     * stored under its parsed list id. A null result gives an empty map.
     */
    public final SparseArray<String> fetchGenreStyles(int[] collectionIds) throws NumberFormatException {
        SparseArray<String> result = new SparseArray<>();
        PlaylistTags plt = engine.getPlayListManager(context).getPlaylistTagSync(context, collectionIds, true);
        if (plt != null) {
            List<PlaylistItems> tags = plt.getItems();
            if (tags != null) {
                for (PlaylistItems item : tags) {
                    String openCurlyBrackets = buildGenreString(item.getGenres());
                    result.put(Integer.parseInt(item.getListid()), openCurlyBrackets);
                }
            }
        }
        return result;
    }

    /**
     * Joins up to three genre names with "/", so three names A, B and C give "A/B/C" and a fourth
     * is not added.
     */
    public final String buildGenreString(List<Genre> genres) {
        StringBuilder gbr = new StringBuilder();
        if (genres != null && genres.size() > 0) {
            int validIndex = 0;
            for (Genre genre : genres) {
                if (!TextUtils.isEmpty(genre.getGenreCode())) {
                    continue;
                }
                if (validIndex > 0) {
                    gbr.append("/");
                }
                gbr.append(genre.getGenreName());
                validIndex++;
                if (validIndex >= 3) {
                    break;
                }
            }
        }
        return gbr.toString();
    }

    /**
     * Double-checked fill. The emptiness test is repeated under lock, so that only one thread
     * loads. A failure at the category level returns with the map still empty, and the next call
     * tries again. Charts are keyed by Chart.getType(), so a chart listed in several categories
     * keeps its last entry.
     */
    public final void loadTopListCache() {
        if (topListCache.isEmpty()) {
            synchronized (lock) {
                if (!topListCache.isEmpty()) {
                    return;
                }

                topListCache.clear();

                TopListManager topListManager = engine.getTopListManager(context);
                ToplistCategoryList topListCategory = topListManager.getToplistCategorySync(context, false);
                if (!topListCategory.isAvailable()) {
                    return;
                }
                List<TopListDescriptionList> allTopList = topListCategory.getItems();
                for (TopListDescriptionList topListDescriptionList : allTopList) {
                    TopListDescriptionList desc = topListManager.getTopListDescSync(context, topListDescriptionList.mCode, 0, false);
                    if (desc == null) {
                        continue;
                    }
                    List<TopListDescription> items = desc.getItems();
                    for (TopListDescription item : items) {
                        Chart chart = toRankChart(item);
                        topListCache.put(chart.getType(), chart);
                    }
                }
            }
        }
    }


    /**
     * Converts in order. A null list throws NullPointerException, so callers check for null first.
     */
    public final ArrayList<SongInfo> toSongInfos(List<Music> musicList) {
        ArrayList<SongInfo> songs = new ArrayList<>();
        for (Music music : musicList) {
            songs.add(toSongInfo(music));
        }
        return songs;
    }

    /**
     * A missing album id becomes -1. The artist id is the first part of a comma list. Quality
     * roles come from the bitrates list when present, else from the single bitrate, and else
     * default to "l". Example: bitrates MP3-320K-FTD and FLAC-1000K-FTD give roles "h" and "s".
     * Unmapped bitrates are dropped.
     */
    public final SongInfo toSongInfo(Music music) {
        SongInfo songInfo = new SongInfo();
        songInfo.setAlbumArtist(music.mArtist);
        if (TextUtils.isEmpty(music.mAlbumId)) {
            songInfo.setAlbumId(-1);
        } else {
            songInfo.setAlbumId(Long.parseLong(music.mAlbumId));
        }
        songInfo.setAlbumLogo(music.mPicSmall);
        songInfo.setAlbumName(music.mAlbumTitle);
        if (!TextUtils.isEmpty(music.mArtistId)) {
            String rawArtistId = parseFirstPart(music.mArtistId);
            songInfo.setArtistId(Long.parseLong(rawArtistId));
        } else {
            songInfo.setArtistId(-1);
        }
        songInfo.setArtistName(music.mArtist);
        songInfo.setCdSerial(music.mSide);
        // Duration text is converted by parseDuration, so a value such as "4:05" becomes 245000 ms
        // and bad text becomes 0.
        songInfo.setLength(parseDuration(music.mFileDuration));
        songInfo.setSingers(music.mArtist);
        songInfo.setTrack(music.mTrackNumber);
        // The song id must be numeric, or conversion of the whole list fails.
        songInfo.setSongId(Long.parseLong(music.mId));
        songInfo.setSongName(music.mTitle);
        songInfo.setSingers(music.mArtist);

        ArrayList<QualityInfo> roles = new ArrayList<>();
        // The exclusivity level picks the upgrade roles for every quality entry in
        // applyUpgradeRoles.
        int exclusivity = music.mExclusivity;

        if (music.bitrates != null) {
            for (String raw : music.bitrates) {
                QualityInfo info = new QualityInfo();
                String quality = bitrateToQualityCode.get(raw);
                if (!TextUtils.isEmpty(quality)) {
                    info.setQuality(quality);
                    applyUpgradeRoles(info, quality, exclusivity);
                    roles.add(info);
                }
            }
        } else if (!TextUtils.isEmpty(music.bitrate)) {
            QualityInfo info = new QualityInfo();
            String quality = bitrateToQualityCode.get(music.bitrate);
            if (!TextUtils.isEmpty(quality)) {
                info.setQuality(quality);
                applyUpgradeRoles(info, quality, exclusivity);
                roles.add(info);
            }
        } else {
            QualityInfo info = new QualityInfo();
            String quality = "l";
            info.setQuality(quality);
            applyUpgradeRoles(info, quality, exclusivity);
            roles.add(info);
        }
        songInfo.setPureViewRoles(roles);
        return songInfo;
    }

    // Picks the listen and download upgrade roles from the song's exclusivity level and quality
    public final void applyUpgradeRoles(QualityInfo info, String quality, int exclusivity) {

        // The listen operation gets purpose 1 and the download operation purpose 2. The switch
        // sets the upgrade role of each. For example, exclusivity 1000 with quality "h" gives
        // listen 0 and download 7, and with quality "s" gives listen 3 and download 7. Unknown
        // levels give 1 for both. A null info builds the operations but attaches nothing.
        Operation listenerOperation = new Operation();
        listenerOperation.setPurpose(1);

        Operation downlodOperation = new Operation();
        downlodOperation.setPurpose(2);

        switch (exclusivity) {
            case 1:
                if ("l".equals(quality)) {
                    listenerOperation.setUpgradeRole(0);
                    downlodOperation.setUpgradeRole(3);
                } else {
                    listenerOperation.setUpgradeRole(3);
                    downlodOperation.setUpgradeRole(3);
                }
                break;
            case 10:
                if ("s".equals(quality)) {
                    listenerOperation.setUpgradeRole(3);
                    downlodOperation.setUpgradeRole(3);
                } else {
                    listenerOperation.setUpgradeRole(0);
                    downlodOperation.setUpgradeRole(0);
                }
                break;
            case 100:
                listenerOperation.setUpgradeRole(3);
                downlodOperation.setUpgradeRole(3);
                break;
            case 1000:
                if ("s".equals(quality)) {
                    listenerOperation.setUpgradeRole(3);
                } else {
                    listenerOperation.setUpgradeRole(0);
                }

                downlodOperation.setUpgradeRole(7);
                break;
            case 11:
                if ("l".equals(quality)) {
                    listenerOperation.setUpgradeRole(0);
                } else {
                    listenerOperation.setUpgradeRole(3);
                }
                downlodOperation.setUpgradeRole(6);
                break;
            case 1111:
                listenerOperation.setUpgradeRole(4);
                downlodOperation.setUpgradeRole(4);
                break;
            default:
                listenerOperation.setUpgradeRole(1);
                downlodOperation.setUpgradeRole(1);
                break;
        }

        if (info != null) {
            info.setDownloadOperation(downlodOperation);
            info.setListenerOperation(listenerOperation);
        }
    }

    /**
     * The channel id must be numeric. Songs are set only when the channel has items.
     */
    public final Radio2 toRadioInfo(Channel channel) {
        Radio2 radioInfo = new Radio2();
        radioInfo.setRadioId(Long.parseLong(channel.mChannelId));
        radioInfo.setRadioName(channel.mName);
        radioInfo.setRadioLogo(channel.mThumb);
        List<Music> items = channel.getItems();
        if (items != null) {
            radioInfo.setSongs(toSongInfos(items));
        }
        return radioInfo;
    }

    /**
     * Combines the lyric link from the metadata with the file link from the playable file. The
     * album id is set only when present.
     */
    public final SongPlayInfo toSongPlayInfo(Music music, MusicFile mf) {
        SongPlayInfo spi = new SongPlayInfo();
        spi.setLyric(music.mLrcLink);
        spi.setListenFile(mf.mFileLink);
        if (music.mAlbumId != null) {
            spi.setAlbumId(Long.parseLong(music.mAlbumId));
        }
        return spi;
    }

    /**
     * Converts in order into a new list.
     */
    public final List<AlbumInfo> toAlbumInfos(List<Album> albums) {
        ArrayList<AlbumInfo> results = new ArrayList<>();
        for (Album album : albums) {
            results.add(toAlbumInfo(album));
        }
        return results;
    }

    /**
     * The album id must parse. An unparsable first artist id falls back to 0, and the artist name
     * is set only when an artist id exists. Publish time is stored in seconds: parseDate's
     * milliseconds are divided by 1000.
     */
    public final AlbumInfo toAlbumInfo(Album album) {
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.setAlbumId(Long.parseLong(album.mAlbumId));
        albumInfo.setAlbumLogo(album.mPicSmall);
        albumInfo.setAlbumName(album.mTitle);
        if (!TextUtils.isEmpty(album.mArtistId)) {
            String rawArtistId = parseFirstPart(album.mArtistId);
            try {
                albumInfo.setArtistId(Long.parseLong(rawArtistId));
            } catch (Exception e) {
                albumInfo.setArtistId(0);
            }
            albumInfo.setArtistName(album.mArtist);
        }
        albumInfo.setDescription(album.mDescription);
        long publishTime = parseDate(album.mPublishTime) / 1000;
        albumInfo.setPublishTime(publishTime);
        albumInfo.setSongCount(album.mMusicCount);

        List<Music> musics = album.getItems();
        List<SongInfo> songs = musics != null ? toSongInfos(musics) : new ArrayList<SongInfo>();
        albumInfo.setSongs(songs);
        // Cloud save time in millis for saved-album lists. Both raw and converted values are
        // logged.
        long date = DateUtils.toMillis(album.mCloudDate);
        albumInfo.setDate(date);
        Logger.info("item2Album name:" + album.mTitle + " mCloudDate:" + album.mCloudDate + " date:" + date);
        return albumInfo;
    }

    /**
     * Returns the text before the first comma, so "12,34" gives "12". Text without a comma is
     * returned whole.
     */
    public final String parseFirstPart(String combined) {
        int i = combined.indexOf(",");
        return combined.substring(0, i < 0 ? combined.length() : i);
    }

    /**
     * Tries sizes from largest to smallest: 1000 px, big, middle, mini, then small. The first
     * non-empty one wins, and null means no picture.
     */
    public final String getArtistAvatar(Artist artist) {
        if (!TextUtils.isEmpty(artist.mPic1000)) {
            return artist.mPic1000;
        } else if (!TextUtils.isEmpty(artist.mAvatarBig)) {
            return artist.mAvatarBig;
        } else if (!TextUtils.isEmpty(artist.mAvatarMiddle)) {
            return artist.mAvatarMiddle;
        } else if (!TextUtils.isEmpty(artist.mAvatarMini)) {
            return artist.mAvatarMini;
        } else if (!TextUtils.isEmpty(artist.mAvatarSmall)) {
            return artist.mAvatarSmall;
        }
        return null;
    }

    /**
     * The chart's type field holds the SDK id. loadTopListCache uses it as the cache key, and
     * getRankDetail looks it up by rankType. The title comes from the description's type text.
     */
    public final Chart toRankChart(TopListDescription topListDescription) {
        Chart chartInfo = new Chart();
        chartInfo.setTitle(topListDescription.type);
        chartInfo.setLogo(topListDescription.picUrl);
        chartInfo.setType(topListDescription.id);
        chartInfo.setDiscription(topListDescription.content);
        return chartInfo;
    }

    /**
     * Download limit is always set. Download remain (clamped at 0), downloaded, VIP flag and VIP
     * finish are set only when a VIP end time exists. If that time fails to parse, vipFinish
     * becomes -1 and the remaining fields stay unset, because the parse comes first.
     */
    public final UserProfile toUserProfile(User user) {
        UserProfile userProfile = new UserProfile();
        userProfile.setUserId(user.getMemberId());

        int spaceTotal = user.getSpaceTotal();
        userProfile.setDownloadLimit(spaceTotal);

        String vipEndTime = user.getVipEndTime();
        if (!TextUtils.isEmpty(vipEndTime)) {
            long vipFinish;
            try {
                vipFinish = DateUtils.toDate(vipEndTime).getTime();
                int spaceUsed = user.getSpaceUsed(context);
                int remaining = spaceTotal - spaceUsed;
                userProfile.setDownloadRemain(remaining <= 0 ? 0 : remaining);
                userProfile.setDownloaded(spaceUsed);
                userProfile.setIsVip(user.isVip());
            } catch (ParseException e) {
                e.printStackTrace();
                vipFinish = -1;
            }
            userProfile.setVipFinish(vipFinish);
        }
        return userProfile;
    }

    /**
     * A share result with a non-OK code gives the sentinel string. Otherwise the share data goes
     * to the share host as a signed POST, and parseShareUrl turns the reply into a URL. The
     * parameters are kept in insertion order in a LinkedHashMap. Any exception is logged and gives
     * null.
     */
    public final String buildShareUrl(ShareMusic shareMusic, String artistName, String albumName) {
        Logger.info("getShareUrlInner " + shareMusic);
        if (shareMusic.getErrorCode() != BaseObject.OK) {
            return "GET_SHARE_SONG_FAIL";
        }

        Map<String, String> mParams = new LinkedHashMap<>();
        mParams.put("albumName", albumName);
        mParams.put("artistName", artistName);
        mParams.put("mDescription", shareMusic.mDescription);
        mParams.put("mItemId", shareMusic.mItemId);
        mParams.put("mItemUrl", shareMusic.mItemUrl);
        mParams.put("mLrcUrl", shareMusic.mLrcUrl);
        mParams.put("mName", shareMusic.mName);
        mParams.put("mPicBig", shareMusic.mPicBig);
        mParams.put("mPicPremium", shareMusic.mPicPremium);
        mParams.put("mPicSmall", shareMusic.mPicSmall);
        mParams.put("mPlayerUrl", shareMusic.mPlayerUrl);
        try {
            String jsonData = HttpUtils.signedPost(ServiceUrls.server("https://shop-app.example") + "/index.php?r=ultimobi/music/getShareUrl", mParams, "SIGN_KEY_PLACEHOLDER");
            String url = parseShareUrl(jsonData);
            Logger.info("getShareUrlInner result:" + jsonData + " url:" + url);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("getShareUrlInner Exception e:" + e.getMessage());
        }
        return null;
    }
}
