/*
 * Builds the full request addresses for the music service and shares them through one lazily
 * created object. Four base hosts are chosen when an instance is built: SDKEngine's test flag
 * picks one of two hosts for each, and server() lets the music.server system property replace all
 * of them. Every endpoint field is a base plus a fixed path ending in "?", so callers append their
 * query text straight after it. getInstance creates the shared object on first use. reset drops it
 * so the next call rebuilds every field from the current flag and property.
 */
package com.ixderex.music.onlinedata;

import com.ixderex.music.SDKEngine;

/**
 * 服务器地址.
 */
public class ServiceUrls {

    /**
     * The shared instance. It is volatile so that the unlocked read in getInstance only ever sees
     * a fully constructed object.
     */
    public static volatile ServiceUrls instance;
    /**
     * Java initialises instance fields in textual order, so the four base fields must stay above
     * every endpoint that concatenates them; moving an endpoint above its base would make it begin
     * with "null". The test flag is read separately for each base when the object is built, not on
     * each request.
     */
    public final String baseUrl = SDKEngine.getInstance().isTest() ? server("http://api.st.musicapi.example:8001")
            : server("https://api.musicapi.example");
    /**
     * Host for the order and purchase endpoints: memberOrderUrl, csPurchaseHistoryUrl and the two
     * musicpack order fields. In test mode it resolves to the same host as statBaseUrl.
     */
    public final String orderBaseUrl = SDKEngine.getInstance().isTest() ? server("http://api.cs.musicapi.example")
            : server("https://order.musicapi.example");
    /**
     * Host for play-log reporting (reportSongsUrl). Like the other bases, it is replaced by the
     * music.server property when that is set.
     */
    public final String statBaseUrl = SDKEngine.getInstance().isTest() ? server("http://api.cs.musicapi.example")
            : server("https://statist.musicapi.example");
    /**
     * artistsImageZipUrl does not build on this field; it calls server() with its own host. So the
     * artist image pack ignores the test flag but still follows the music.server property.
     */
    public final String imageBaseUrl = SDKEngine.getInstance().isTest() ? server("http://sadbox.musicapi.example")
            : server("https://image.musicapi.example");
    // 获取token
    public final String accessTokenUrl = baseUrl + "/ContentServiceWS/OAuth/getAccessTokenSig?";
    // 刷新token
    public final String refreshTokenUrl = baseUrl + "/ContentServiceWS/OAuth/refreshAccessTokenSig?";
    // 通过分类id获取歌手列表
    public final String categoryArtistUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryArtist?";
    // 通过分类id获取专辑
    public final String categoryAlbumUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryAlbum?";
    // 通过歌手获取专辑列表
    public final String albumSearchByArtistUrl = baseUrl + "/ContentServiceWS/AlbumSearch/searchAlbumByArtist?";
    // 通过分类查询子分类
    public final String categoryMenuUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryMenu?";
    // 通过分类查询电台
    public final String categoryStationUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryStation?";
    // 通过分类查询所有电台信息
    public final String categoryStationExUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryStationEx?";
    // 通过电台查询歌曲列表
    public final String categoryStationItemUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryStationItem?";
    // 通过分类查询歌曲
    public final String categoryItemUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryItem?";
    // 获取分类节点列表
    public final String categoryNodelistUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryNodelist?";
    // 获取KV
    public final String categoryKvUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryKV?";
    // 获取KV条目
    public final String categoryKvItemUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryKVItem?";
    // 获取电台流派
    public final String categoryStationGenreUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryStationGenre?";
    // 获取歌词
    public final String lyricUrl = baseUrl + "/ContentServiceWS/ContentFileInfo/getLyricURL?subitemtype=LRC-LRC&itemid=";
    // 推荐电台
    public final String categoryRmdRadioUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryRmdRadio?";
    // 查询分享
    public final String shareSongUrl = baseUrl + "/ContentServiceWS/ShareInfo/shareSong?";
    // 按名称查询歌曲
    public final String itemInfoByNameUrl = baseUrl + "/ContentServiceWS/ItemInfo/getItemInfoByName?";
    // 搜索歌曲
    public final String searchItemUrl = baseUrl + "/ContentServiceWS/ItemSearch/searchItem?";
    // 拼音首字母搜索
    public final String searchItemPinyinUrl = baseUrl + "/ContentServiceWS/ItemSearch/searchItemPinyin?";
    // 歌曲预搜索
    public final String predictSearchItemUrl = baseUrl + "/ContentServiceWS/ItemSearch/predictsearchItem?";
    // 搜索歌手
    public final String searchArtistUrl = baseUrl + "/ContentServiceWS/ArtistSearch/searchArtist?";
    // 搜索专辑
    public final String searchAlbumUrl = baseUrl + "/ContentServiceWS/AlbumSearch/searchAlbum?";
    // 搜索歌单
    public final String searchPlaylistUrl = baseUrl + "/ContentServiceWS/PlaylistSearch/searchPlaylist?";
    // 查询单曲
    public final String itemInfoByNameAltUrl = baseUrl + "/ContentServiceWS/ItemInfo/getItemInfoByName?";
    // 歌手详情
    public final String artistInfoUrl = baseUrl + "/ContentServiceWS/ArtistInfo/getArtistInfo?";
    // 专辑详情
    public final String albumInfoUrl = baseUrl + "/ContentServiceWS/AlbumInfo/getAlbumInfo?";
    // 聚合查询
    public final String aggregateSearchUrl = baseUrl + "/ContentServiceWS/AggregateSearch/aggregateSearch?";
    // 聚合查询扩展
    public final String aggregateSearchExUrl = baseUrl + "/ContentServiceWS/AggregateSearch/aggregateSearchEx?";
    // 聚合预查询
    public final String predictAggregateSearchUrl = baseUrl + "/ContentServiceWS/AggregateSearch/predictAggregateSearch?";
    // 专辑详情
    public final String albumInfoAltUrl = baseUrl + "/ContentServiceWS/AlbumInfo/getAlbumInfo?";
    // 专辑单曲
    public final String albumItemBySubItemTypeUrl = baseUrl + "/ContentServiceWS/ItemInfo/getAlbumItemBySubItemTypePaged?";
    // 歌手详情(过滤)
    public final String artistInfoFilteredUrl = baseUrl + "/ContentServiceWS/ArtistInfo/getArtistInfoFiltered?";
    // 歌手专辑
    public final String artistAlbumUrl = baseUrl + "/ContentServiceWS/AlbumInfo/getArtistAlbum?";
    // 歌手单曲
    public final String artistItemBySubItemTypeUrl = baseUrl + "/ContentServiceWS/ItemInfo/getArtistItemBySubItemTypePaged?";
    // 歌手详情
    public final String artistInfoAltUrl = baseUrl + "/ContentServiceWS/ArtistInfo/getArtistInfo?";
    // 歌曲信息
    public final String itemInfoUrl = baseUrl + "/ContentServiceWS/ItemInfo/getItemInfo?";
    // 歌曲信息扩展
    public final String itemInfoExUrl = baseUrl + "/ContentServiceWS/ItemInfo/getItemInfoEx?";
    // 查询歌单
    public final String playListByLibraryIdUrl = baseUrl + "/ContentServiceWS/PlayList/getPlayListByLibraryID?";
    // 获得歌单详情
    public final String playListItemUrl = baseUrl + "/ContentServiceWS/PlayList/getPlayListItem?";
    // 分类歌曲
    public final String categoryItemAltUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryItem?";
    // 创建歌单
    public final String addPlayListUrl = baseUrl + "/ContentServiceWS/PlayList/addPlayList?";
    // 删除歌单
    public final String deletePlayListUrl = baseUrl + "/ContentServiceWS/PlayList/deletePlayList?";
    // 修改歌单信息
    public final String updatePlayListInfoUrl = baseUrl + "/ContentServiceWS/PlayList/updatePlayListInfo?";
    // 添加歌曲至歌单
    public final String addItemsToPlayListUrl = baseUrl + "/ContentServiceWS/PlayList/addItemsToPlayList?";
    // 删除歌单歌曲
    public final String deletePlayListItemsUrl = baseUrl + "/ContentServiceWS/PlayList/deletePlayListItems?";
    // 获取下载
    public final String requestDownloadUrl = baseUrl + "/StreamingAndDownloadWS/requestDownload?";
    // 回报下载
    public final String confirmDownloadUrl = baseUrl + "/StreamingAndDownloadWS/confirmDownload?";
    // 注册用户
    public final String gnRegisterUserUrl = baseUrl + "/ContentServiceWS/Recommend/gnRegisterUser?";
    // 创建电台
    public final String gnCreateRadioUrl = baseUrl + "/ContentServiceWS/Recommend/gnCreateRadio?";
    // 调整电台
    public final String gnTuningRadioUrl = baseUrl + "/ContentServiceWS/Recommend/gnTuningRadio?";
    // 向前看
    public final String gnLookAheadUrl = baseUrl + "/ContentServiceWS/Recommend/gnLookAhead?";
    // 事件上报
    public final String gnReportEventUrl = baseUrl + "/ContentServiceWS/Recommend/gnReportEvent?";
    // 推荐歌曲列表
    public final String gnRecommendUrl = baseUrl + "/ContentServiceWS/Recommend/gnRecommand?";
    // 登出
    public final String logoutUrl = baseUrl + "/ContentServiceWS/SSO/logout?";
    // 通过合作方UID登录
    public final String userLoginByPartnerUidUrl = baseUrl + "/ContentServiceWS/SSO/userLogingByPartnerUID?";
    // 通过票据登录
    public final String userLoginByLxTicketUrl = baseUrl + "/ContentServiceWS/SSO/userLoginByLXTicket?";
    // 添加用户行为
    public final String addBehaviorUrl = baseUrl + "/ContentServiceWS/Behavior/addBehavior?";
    // 获取用户行为
    public final String getBehaviorUrl = baseUrl + "/ContentServiceWS/Behavior/getBehavior?";
    // 喜欢
    public final String addLikeUrl = baseUrl + "/ContentServiceWS/Behavior/addLike?";
    // 添加收藏
    public final String addFavouriteUrl = baseUrl + "/ContentServiceWS/Behavior/addFavourite?";
    // 获取收藏列表
    public final String getFavouriteUrl = baseUrl + "/ContentServiceWS/Behavior/getFavourite?";
    // 获取收藏列表
    public final String getFavouriteAltUrl = baseUrl + "/ContentServiceWS/Behavior/getFavourite?";
    // 获取收藏列表
    public final String getFavouriteAlt2Url = baseUrl + "/ContentServiceWS/Behavior/getFavourite?";
    // 获取收藏列表
    public final String getFavouriteAlt3Url = baseUrl + "/ContentServiceWS/Behavior/getFavourite?";
    // 删除收藏
    public final String deleteFavouriteUrl = baseUrl + "/ContentServiceWS/Behavior/deleteFavourite?";
    // 是否是收藏
    public final String isFavouriteUrl = baseUrl + "/ContentServiceWS/Recommend/../Behavior/isFavourite?".replace("/Recommend/..", "");
    // 创建轨迹电台
    public final String tirCreateRadioUrl = baseUrl + "/ContentServiceWS/Recommend/TirCreateRadio?";
    // 轨迹上报
    public final String tirReportEventUrl = baseUrl + "/ContentServiceWS/Recommend/TirReportEvent?";
    // 每日推荐
    public final String tirDailyRcmdSongListUrl = baseUrl + "/ContentServiceWS/Recommend/TirDailyRcmdSongList?";
    // 你可能会喜欢的歌
    public final String tirGuessYouRadioUrl = baseUrl + "/ContentServiceWS/Recommend/TirGuessYouRadio?";
    // 播放日志上报
    public final String reportSongsUrl = statBaseUrl + "/tango-station/report/reportSongs?";
    // 歌手图片包
    public final String artistsImageZipUrl = server("http://image.musicapi.example") + "/singer/artists_{area}_{genre}_{sex}.zip";
    // 获取会员订单
    public final String memberOrderUrl = orderBaseUrl + "/tango-station/memberOrder/getMemberOrder?";
    // 获取购买历史
    public final String csPurchaseHistoryUrl = orderBaseUrl + "/tango-station/purchaseall/getCSPurchaseHistory?";

    /**
     * Category group listing on the main host. Like the other endpoint fields, it ends in "?" so
     * the caller's query string can follow directly.
     */
    public final String categoryGroupUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryGroup?";

    /**
     * Holds the same path as categoryMenuUrl, so both fields produce identical addresses.
     */
    public final String categoryMenuAltUrl = baseUrl + "/ContentServiceWS/CategoryExInfo/getCategoryMenu?";

    // Musicpacks
    public final String musicpacksUrl = baseUrl + "/ContentServiceWS/MusicpackInfo/getMusicpacks?";
    // SubMusicpacks
    public final String subMusicpacksUrl = baseUrl + "/ContentServiceWS/MusicpackInfo/getSubMusicpacks?";
    // SubMusicpackItems
    public final String subMusicpackItemsUrl = baseUrl + "/ContentServiceWS/MusicpackInfo/getSubMusicpackItems?";
    // SubMusicpackItemLink
    public final String subMusicpackItemLinkUrl = baseUrl + "/ContentServiceWS/MusicpackInfo/getSubMusicpackItemUrl?";

    // 音乐包下单
    public final String placeMusicpackOrderUrl = orderBaseUrl
            + "/atorder/musicpack/placeMusicpackOrder?";

    /**
     * Musicpack purchase-history query. It is served from the order host rather than baseUrl.
     */
    public final String musicpacksByPurchaseHistoryUrl = orderBaseUrl
            + "/atorder/musicpack/getMusicpacksByPurchaseHistory?";

    /**
     * The constructor is public, so separate instances can exist beside the shared one. Each reads
     * the test flag and the property at its own creation time.
     */
    public ServiceUrls() {
    }

    /**
     * The host the run points the catalogue at (property music.server, e.g. http://127.0.0.1:8080),
     * else the host given.
     */
    public static String server(String host) {
        // Returns the music.server value when that property is set, and otherwise the host passed
        // in. The same override is returned for every argument, so once the property is set the
        // test/production choice above no longer affects any address.
        return System.getProperty("music.server", host);
    }

    /**
     * Fast path: once the instance exists, it is returned without taking the lock.
     */
    public static ServiceUrls getInstance() {
        if (null != instance) {
            return instance;
        }
        // Checked again under the class lock, so two threads that both saw null still create only
        // one instance.
        synchronized (ServiceUrls.class) {
            if (null == instance) {
                instance = new ServiceUrls();
            }
            return instance;
        }
    }

    /**
     * Fills the three placeholders in artistsImageZipUrl. For example, sex "1", area "2" and genre
     * "3" give ".../singer/artists_2_3_1.zip". The replacements run in order sex, area, genre, so
     * an argument that itself contains "{area}" or "{genre}" is rewritten by a later call.
     * String.replace throws NullPointerException if any argument is null.
     */
    public final String buildArtistImageUrl(String sex, String area, String genre) {
        return artistsImageZipUrl.replace("{sex}", sex)
                .replace("{area}", area).replace("{genre}", genre);
    }

    /**
     * Clears the shared instance so the next getInstance builds a new one from the current test
     * flag and music.server property. References already held elsewhere keep their old addresses.
     */
    public static void reset() {
        instance = null;
    }
}
