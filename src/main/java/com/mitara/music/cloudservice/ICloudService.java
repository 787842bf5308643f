/*
 * Declares the contract of a cloud music backend: searching, detail and chart lookups,
 * recommendations, share strings, login and account state, VIP orders and free VIP checks, and the
 * user's saved songs, albums, collections and followed artists. Query and mutation methods declare
 * NoSuchAlgorithmException and IOException, so callers must catch both checked failures, while the
 * account getters and savers declare neither. Ad banners differ from every other lookup by
 * arriving through an RxJava Subscriber instead of a return value.
 */
package com.mitara.music.cloudservice;

import android.content.Context;
import android.util.SparseArray;

import app.cloud.bean.SongInfo;
import app.cloud.bean.SongPlayInfo;
import app.cloud.bean.UserProfile;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.Radio2;
import app.cloud.bean.Chart;
import app.cloud.bean.RankCategory;
import app.cloud.bean.SearchResult2;
import app.cloud.bean.StyleGroup;
import app.cloud.bean.OAuthResponse;
import app.cloud.bean.LoginResult;
import app.cloud.bean.CloudEntry;

import com.mitara.music.cloudservice.Bean.BannerInterface;
import com.mitara.music.cloudservice.response.AlbumsResponse;
import com.mitara.music.cloudservice.response.ArtistWordBookResponse;
import com.mitara.music.cloudservice.response.ArtistsResponse;
import com.mitara.music.cloudservice.response.CheckFreeVipResponse;
import com.mitara.music.cloudservice.response.CollectTagsResponse;
import com.mitara.music.cloudservice.response.CollectionsResponse;
import com.mitara.music.cloudservice.response.FreeVipResponse;
import com.mitara.music.cloudservice.response.SavedAlbumsResponse;
import com.mitara.music.cloudservice.response.SavedSongsResponse;
import com.mitara.music.cloudservice.response.SearchCollectionResponse;
import com.mitara.music.cloudservice.response.ServerOrderResponse;
import com.mitara.music.cloudservice.response.SongsResponse;
import com.mitara.music.cloudservice.response.SubscriptionCollectionsResponse;
import com.mitara.music.cloudservice.response.VipTypeResponse;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

public interface ICloudService {
    /**
     * Interface fields are implicitly public static final; the search and list methods still take
     * their own size or limit argument, so PAGE_SIZE only applies where a caller passes it in.
     */
    int PAGE_SIZE = 20;
    int HOT_RANK_SONG_LIMIT = 6;
    int DAILY_SONG_LIMIT = 3;
    int RADIO_PLAY_SONGS_COUNT = 200;


    /**
     * Nested in the interface, so it is implicitly public and static. It is a checked exception,
     * yet no method here lists it in throws, so code raising it must catch or declare it itself.
     * errorCode is public and mutable and holds whatever the constructor was given.
     */
    class ErrorCodeException extends Exception {
        public int errorCode = 0;

        public ErrorCodeException(int code) {
            errorCode = code;
        }
    }

    /**
     * Each search takes a keyword plus page and size, so callers fetch results one page at a time.
     */
    SongsResponse searchSong(String keyword, int page, int size) throws NoSuchAlgorithmException, IOException;
    AlbumsResponse searchAlbum(String keyword, int page, int size) throws NoSuchAlgorithmException, IOException;
    AlbumsResponse searchAlbumByArtist(String keyword, String artist, int page, int size) throws NoSuchAlgorithmException, IOException;
    ArtistsResponse searchArtist(String keyword, int page, int size) throws NoSuchAlgorithmException, IOException;
    SearchCollectionResponse searchCollection(String keyword, int page, int size) throws NoSuchAlgorithmException, IOException;
    /**
     * Overload of searchCollection that also passes a collectType string.
     */
    SearchCollectionResponse searchCollection(String keyword, int page, int size, String collectType) throws NoSuchAlgorithmException, IOException;
    /**
     * Each share-string builder needs an Android Context and the id of the shared item, alongside
     * display names such as the singer or user name.
     */
    String makeShareSongString(Context context, String songName, String singer, long songId);
    String makeShareAlbumString(Context context, String albumName, String singer, long albumId);
    String makeShareArtistString(Context context, String artistName, long artistId);
    String makeShareCollectString(Context context, String collectName, String userName, long collectId);
    <T> T getShareMusic(Context context, long id, String shareString);
    <T> String getShareUrl(T t, String quality, String lyric);
    SearchResult2 searchAll(String keyword, int page, int size) throws NoSuchAlgorithmException, IOException;
    List<SongInfo> guessRadio() throws NoSuchAlgorithmException, IOException;
    /**
     * Quality is a free-form String here and in getSongDetail, so callers must pass a value the
     * implementation recognizes.
     */
    SongInfo getMusic(long songId, String quality) throws NoSuchAlgorithmException, IOException;
    SongPlayInfo getSongDetail(long songId, int type, String quality, String source) throws NoSuchAlgorithmException, IOException;
    List<RankCategory> getRankList() throws NoSuchAlgorithmException, IOException;
    Chart getRankDetail(String rankId) throws NoSuchAlgorithmException, IOException;
    Chart getHotSongRankDetail() throws NoSuchAlgorithmException, IOException;
    List<Radio2> getCategoryDetail(String categoryId) throws NoSuchAlgorithmException, IOException;
    AlbumInfo getAlbumDetail(long albumId, boolean flag) throws NoSuchAlgorithmException, IOException;
    Artist2 getArtistDetail(long artistId, boolean flag) throws NoSuchAlgorithmException, IOException;
    SongsResponse getArtistHotSongs(long artistId, int page, int size) throws NoSuchAlgorithmException, IOException;
    AlbumsResponse getArtistAlbums(long artistId, int page, int size) throws NoSuchAlgorithmException, IOException;
    Radio2 getRadioDetail(long id) throws NoSuchAlgorithmException, IOException;

    /**
     * Raw HashMap parameters, used here and by many methods below, are not type-checked, so
     * callers must supply exactly the keys and value types the implementation reads.
     */
    SongsResponse getHotSongs(HashMap params) throws NoSuchAlgorithmException, IOException;

    AlbumsResponse getRankNewAlbums(HashMap params) throws NoSuchAlgorithmException, IOException;

    CollectionsResponse getRecommendCollections(int page, int limit) throws NoSuchAlgorithmException, IOException;

    List<AlbumInfo> getRecommendAlbums() throws NoSuchAlgorithmException, IOException;

    List<SongInfo> getRecommendDailySongs(int limit, int offset) throws NoSuchAlgorithmException, IOException;

    /**
     * The limit is passed as a String, not an int.
     */
    List<BannerInterface> getBanners(String limit) throws NoSuchAlgorithmException, IOException;

    /**
     * SparseArray maps int keys to values without boxing them.
     */
    SparseArray<String> getRadioCategoriesIds() throws NoSuchAlgorithmException, IOException;


    /**
     * 获取专辑的风格
     * @param params
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    List<StyleGroup> getAlbumStyleEntity(HashMap params) throws NoSuchAlgorithmException, IOException;

    /**
     * 获取歌手的风格
     * @param params
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    List<StyleGroup> getArtistStyleEntity(HashMap params) throws NoSuchAlgorithmException, IOException;

    /**
     * Takes the song id as a String, unlike the long ids of the lookup methods, so a long id must
     * be converted first.
     */
    void saveMusicInfo(String songId, String dlurl);

    String getOpenIdFromCloudApp(Context context);

    String getAccessTokenFromCloudApp(Context context);

    String getDestUri(String inPath);

    String fetchLyric(long songId, String title, String singer);

    String searchLyric(String title, String singer);

    String getSmartisanToken(String appKey);

    OAuthResponse getTicketToken(String ticket, String keyname);

    String getUserAccessToken();

    void saveUserAccessToken(String access_token);

    String getHotSongRankType();

    int getDownloadRemain();

    long getPublishTime(long songId);

    /**
     * Takes the same long song id as getPublishTime and getMusic.
     */
    void recordDownloadItem(long songId);

    /**
     * Returns the CloudEntry type that saveUserInfo accepts.
     */
    CloudEntry getUserInfo(String openid);

    void noticeError(Context context, RuntimeException runtimeException);


    /**
     * The name starts with a capital letter, so implementations must match it exactly.
     */
    LoginResult Login(HashMap params) throws NoSuchAlgorithmException, IOException;

    boolean isBind();

    /**
     * 登出
     */
    public void logOut();



    String getUserOpenId();
    String getMusicUserId();
    boolean isLogined();
    boolean isAutoLogin();
    String getUserAvatar();
    public VipTypeResponse getVipOrderType(String id) throws NoSuchAlgorithmException, IOException;
    /**
     * VIP state is a flag plus begin and finish times as longs; isVip, getVipBegin and
     * getVipFinish return the same types.
     */
    void updatedVipInfo(boolean isvip, long vipbegin, long vipfinish);
    String getAccountName();

    boolean isLastAccount();
    void saveUserInfo(CloudEntry cloudEntry);
    boolean isVip();
    long getVipBegin();
    long getVipFinish();

    /**
     * Unlike the raw HashMap methods, checkFreeVip and getFreeVip take HashMap<String, Object>, so
     * keys must be Strings.
     */
    CheckFreeVipResponse checkFreeVip(HashMap<String, Object> params) throws NoSuchAlgorithmException, IOException;
    /**
     * 获取会员信息
     * @param openId
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    UserProfile getMemberInfo(String openId) throws NoSuchAlgorithmException, IOException;

    /**
     * Accepts the UserProfile type that getMemberInfo returns, so a fetched profile can be passed
     * straight in.
     */
    void saveMemberInfo(UserProfile member);

    /**
     * The order type is an int and the pay method a String; the created order comes back as a
     * ServerOrderResponse.
     */
    ServerOrderResponse createVipOrder(int type, String payType) throws NoSuchAlgorithmException, IOException;



    /**
     * The three saved-item listings share the (int type, int count) shape but return different
     * response types.
     */
    SavedSongsResponse getCollectSong(int type, int count) throws NoSuchAlgorithmException, IOException;
    SavedAlbumsResponse getCollectAlbum(int type, int count) throws NoSuchAlgorithmException, IOException;
    SubscriptionCollectionsResponse getCollectCompilation(int type, int count) throws NoSuchAlgorithmException, IOException;

    MusicCollection getCollectDetail(long collectId, boolean isFast) throws NoSuchAlgorithmException, IOException;



    /**
     * Add and remove methods take a List of ids so several items change in one call, and report
     * the outcome as a boolean.
     */
    boolean addSongToCollection(List<Long> song) throws NoSuchAlgorithmException, IOException;
    boolean addAlbumToCollection(List<Long> albumId)throws NoSuchAlgorithmException, IOException;
    boolean addCompilationToCollection(List<Long> compilationId)throws NoSuchAlgorithmException, IOException;

    boolean removeSongFromCollection(List<Long> song)throws NoSuchAlgorithmException, IOException;
    boolean removeAlbumFromCollection(List<Long> album)throws NoSuchAlgorithmException, IOException;
    boolean removeCompilationFromCollection(List<Long> compilation)throws NoSuchAlgorithmException, IOException;

    boolean followArtist(HashMap params) throws NoSuchAlgorithmException, IOException;
    boolean unfollowArtist(HashMap params) throws NoSuchAlgorithmException, IOException;

    /**
     * Unlike updateCollect and deleteCollect, returns an int rather than a boolean.
     */
    int createCollect(HashMap params) throws NoSuchAlgorithmException, IOException;
    boolean updateCollect(HashMap params) throws NoSuchAlgorithmException, IOException;
    boolean deleteCollect(HashMap params) throws NoSuchAlgorithmException, IOException;

    List<SongInfo> getUserCollectedSongs(HashMap params) throws NoSuchAlgorithmException, IOException;

    ArtistsResponse getFollowArtist(HashMap params) throws NoSuchAlgorithmException, IOException;

    FreeVipResponse getFreeVip(HashMap<String, Object> params) throws NoSuchAlgorithmException, IOException;

    boolean unLikeSong(HashMap params) throws NoSuchAlgorithmException, IOException;

    boolean updateCollectSongs(HashMap params) throws NoSuchAlgorithmException, IOException;

    CollectTagsResponse getCollectTags(HashMap parms) throws NoSuchAlgorithmException, IOException;

    String makeEncodedUrl(SongInfo info);
    /**
     * Takes a plain String, so any URI, not only one built by makeEncodedUrl, can be tested.
     */
    boolean isEncodedUrl(String uri);
    String transferImgUrl(String url, int size);
    /**
     * Returns the nested ArtistWordBook rather than the ArtistWordBookResponse wrapper.
     */
    ArtistWordBookResponse.ArtistWordBook getArtistWordBook(int index, int perSize, String charName) throws NoSuchAlgorithmException, IOException;

    /**
     * Stores and returns the check result as an int, while checkFreeVip returns a
     * CheckFreeVipResponse.
     */
    int getCheckFreeVipResult();

    void saveCheckFreeVipResult(int result);

    /**
     * The time is a long supplied by the caller, and getPayVipSuccessTime returns a long.
     */
    void savePayVipSuccessTime(long time);
    long getPayVipSuccessTime();
    /**
     * Returns nothing; the banner list goes to the given RxJava Subscriber, which may accept any
     * supertype of List<BannerInterface>.
     */
    void getAdBanners(Subscriber<? super List<BannerInterface>> subscriber, int page) throws NoSuchAlgorithmException, IOException;
}
