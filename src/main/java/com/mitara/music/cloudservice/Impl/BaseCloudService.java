/*
 * Supplies default ICloudService behaviour that concrete cloud services extend. Most data methods
 * throw NotImplementedException until a subclass overrides them, while the three artist-follow
 * methods return false or null instead. Account state goes through AccountUtils, so
 * getAccountName, getUserAvatar and the token getters return whatever saveUserInfo and
 * saveUserAccessToken stored. Network methods build a fresh Retrofit RestAdapter per call from the
 * interfaces declared here and block the calling thread until the response arrives. OAuth data
 * comes from a ContentResolver call to the account center, signed with the package name and
 * signing certificate, and logOut resets account state before running the subclass hook and cache
 * cleanup.
 */
package com.mitara.music.cloudservice.Impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.music.util.MusicUtils2;
import app.cloud.bean.SongInfo;
import app.cloud.bean.TempToken;
import app.cloud.bean.OAuthResponse;
import app.cloud.bean.LoginResult;
import app.cloud.bean.CloudEntry;
import app.data2.CollectionBackupManager;
import app.net.convert.PlainTextConverter;

import com.ixderex.music.onlinedata.ServiceUrls;
import com.mitara.music.cloudservice.ICloudService;
import com.mitara.music.cloudservice.response.AlbumsResponse;
import com.mitara.music.cloudservice.response.ArtistsResponse;
import com.mitara.music.cloudservice.response.CheckFreeVipResponse;
import com.mitara.music.cloudservice.response.FreeVipResponse;
import com.mitara.music.cloudservice.response.SearchCollectionResponse;
import com.mitara.music.cloudservice.response.SongsResponse;
import com.mitara.music.utils.AccountUtils;
import com.mitara.music.utils.ImageGetter;

import common.account.util.EncodeUtils;
import common.account.util.StateUtils;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;

import rx.Observable;
import rx.Subscriber;

public abstract class BaseCloudService implements ICloudService {

    /**
     * Provider address that requestAccountOAuth passes to ContentResolver.call; the
     * "request_account_oauth" method is invoked on it.
     */
    public static final Uri accountCenterUri = Uri.parse("content://com.mitara.cloudsync.accountcenter");

    /**
     * Unchecked, so stubs can throw it even though they declare only NoSuchAlgorithmException and
     * IOException; callers reach it only through a RuntimeException handler or an override.
     */
    public static class NotImplementedException extends RuntimeException { }

    @Override
    public LoginResult Login(HashMap map) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    /**
     * Builds a new adapter on every call with Retrofit's default JSON converter and logging off;
     * it is not final, so subclasses may change how their adapters are configured.
     */
    public RestAdapter createRestAdapter(String endpont) {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(endpont);
        builder.setLogLevel(RestAdapter.LogLevel.NONE);

        return builder.build();
    }

    /**
     * Uses PlainTextConverter so the response body comes back as a raw String instead of being
     * parsed; getLyric relies on this and the method is final so that cannot be changed.
     */
    public final RestAdapter createRestAdapterWithConverter(String endpont) {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(endpont);
        builder.setConverter(new PlainTextConverter());
        builder.setLogLevel(RestAdapter.LogLevel.NONE);

        return builder.build();
    }

    /**
     * The path value is a single segment placed after the endpoint; getLyric guarantees it
     * contains no '/'.
     */
    public interface LyricFetcher {
        @GET("/{path}")
        String fetchLyric(@Path("path") String path);
    }

    // Splits the URL at its last '/' into endpoint and path.
    public String getLyric(String url) {
        // Example: for "host/dir/song.lrc", pos is the index of the last slash, endpoint becomes
        // "host/dir" and param "song.lrc"; a URL ending in '/' gives an empty param, and a URL
        // with no '/' makes substring(0, -1) throw.
        int pos = url.lastIndexOf("/");
        String endpoint = url.substring(0, pos);
        String param = url.substring(pos + 1, url.length());
        // Synchronous call: it blocks until the lyric text arrives, and Retrofit errors surface as
        // unchecked exceptions rather than a null return.
        return createRestAdapterWithConverter(endpoint).create(LyricFetcher.class).fetchLyric(param);
    }

    @Override
    public CheckFreeVipResponse checkFreeVip(HashMap<String, Object> map) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    @Override
    public int createCollect(HashMap map) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    @Override
    public boolean deleteCollect(HashMap map) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    @Override
    public String getAccessTokenFromCloudApp(Context context) {
        // Each call makes its own provider request with a new state value, so fetching both the
        // access token and the openid costs two requests; a null result or a missing key yields
        // null.
        Bundle result = requestAccountOAuth(context, StateUtils.newState());
        if (result == null) {
            return null;
        }
        return result.getString("access_token");
    }

    @Override
    public String getAccountName() {
        // Preference order is user name, then cellphone, then email; when all three are empty the
        // result is "" rather than null.
        String displayName = "";
        if (!TextUtils.isEmpty(AccountUtils.getUserName())) {
            displayName = AccountUtils.getUserName();
        } else if (!TextUtils.isEmpty(AccountUtils.getCellphone())) {
            displayName = AccountUtils.getCellphone();
        } else if (!TextUtils.isEmpty(AccountUtils.getEmail())) {
            displayName = AccountUtils.getEmail();
        }
        return displayName;
    }

    @Override
    public int getCheckFreeVipResult() {
        throw new NotImplementedException();
    }

    @Override
    public FreeVipResponse getFreeVip(HashMap<String, Object> map) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    @Override
    public SongsResponse getHotSongs(HashMap map) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    @Override
    public String getOpenIdFromCloudApp(Context context) {
        Bundle result = requestAccountOAuth(context, StateUtils.newState());
        if (result == null) {
            return null;
        }
        return result.getString("openid");
    }

    @Override
    public long getPublishTime(long songId) {
        throw new NotImplementedException();
    }

    @Override
    public AlbumsResponse getRankNewAlbums(HashMap map) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    /**
     * Both calls POST a form-encoded body to the root of the endpoint; only the field set differs.
     */
    public interface OnTimeToken {
        @FormUrlEncoded @POST("/")
        OAuthResponse getTicketToken(@FieldMap Map<String, String> params);

        @FormUrlEncoded @POST("/")
        TempToken getToken(@Field("access_token") String accessToken);
    }

    @Override
    public String getSmartisanToken(String accessToken) {
        // A null TempToken gives a null return; network or conversion failures throw instead of
        // reaching this check.
        TempToken token = createRestAdapter(ServiceUrls.server("https://api.example")).create(OnTimeToken.class).getToken(accessToken);
        if (token != null) {
            return token.getToken();
        }
        return null;
    }

    @Override
    public OAuthResponse getTicketToken(String username, String password) {
        // Password-grant request: the credentials travel in the form body built here and are not
        // stored.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", "YOUR_APP_ID");
        parameters.put("grant_type", "password");
        parameters.put("username", username);
        parameters.put("password", password);
        return createRestAdapter(ServiceUrls.server("https://api.example")).create(OnTimeToken.class).getTicketToken(parameters);
    }

    @Override
    public String getUserAccessToken() {
        // Returns the token last written by saveUserAccessToken through AccountUtils.
        return AccountUtils.getAccessToken();
    }

    @Override
    public String getUserAvatar() {
        return AccountUtils.getUserAvatarUrl();
    }

    @Override
    public List<SongInfo> getUserCollectedSongs(HashMap map) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    public interface GetUserInfo {
        @GET("/")
        CloudEntry getUserInfo(@Query("access_token") String accessToken);
    }

    @Override
    public CloudEntry getUserInfo(String accessToken) {
        // The access token is sent as a query parameter; the returned CloudEntry can be persisted
        // with saveUserInfo.
        return createRestAdapter(ServiceUrls.server("https://api.example")).create(GetUserInfo.class).getUserInfo(accessToken);
    }

    @Override
    public String getUserOpenId() {
        return AccountUtils.getOpenid();
    }

    @Override
    public boolean isAutoLogin() {
        return AccountUtils.isAutoLogin();
    }

    @Override
    public boolean isLastAccount() {
        return AccountUtils.isTokenCurrent();
    }

    @Override
    public boolean isLogined() {
        return AccountUtils.isLoggedIn();
    }

    /**
     * Final so the cleanup order stays fixed: the login flag is cleared and AccountUtils.logout
     * runs before clearUserData, then the avatar is read back, which means the cached image is
     * evicted only if the URL is still stored after logout, and finally cookies and backup tables
     * are cleared.
     */
    @Override
    public final void logOut() {
        AccountUtils.setLoginState(false);
        AccountUtils.logout();
        clearUserData();
        String avatar = getUserAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            ImageGetter.removeCachedImages(avatar);
        }
        MusicUtils2.clearCookies();
        clearCacheAsync();
    }

    /**
     * Subclass hook run from logOut after account state is reset and before image, cookie and
     * table cleanup.
     */
    public abstract void clearUserData();

    @Override
    public void saveCheckFreeVipResult(int state) {
        throw new NotImplementedException();
    }

    @Override
    public void saveUserAccessToken(String accessToken) {
        AccountUtils.setAccessToken(accessToken);
    }

    @Override
    public void saveUserInfo(CloudEntry cloudEntry) {
        // Copies every field of the entry into AccountUtils, so getAccountName, getUserAvatar and
        // getUserOpenId reflect it afterwards; a null entry throws at the first line.
        AccountUtils.setUserAvatarUrl(cloudEntry.getAvatar_url());
        AccountUtils.setOpenid(cloudEntry.getOpenid());
        AccountUtils.setUserName(cloudEntry.getNick_name());
        AccountUtils.setUid(cloudEntry.getUid());
        AccountUtils.setCellphone(cloudEntry.getCellphone());
        AccountUtils.setEmail(cloudEntry.getEmail());
    }

    @Override
    public SearchCollectionResponse searchCollection(String iphoneNum, int offset, int limit, String type) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    @Override
    public boolean unLikeSong(HashMap map) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    @Override
    public boolean updateCollect(HashMap map) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    @Override
    public boolean updateCollectSongs(HashMap map) throws NoSuchAlgorithmException, IOException {
        throw new NotImplementedException();
    }

    /**
     * Example: [3, 7, 9] becomes "3,7,9"; null or empty gives "", and a null element throws when
     * unboxed to long.
     */
    public String joinIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (long id : ids) {
            builder.append(id);
            builder.append(",");
        }
        // Removes the trailing comma; the list is known non-empty here, so at least one comma
        // exists.
        builder.deleteCharAt(builder.length()-1);
        return builder.toString();
    }

    // Signing certificate of this app, or null if it cannot be found.
    public static byte[] getSignatureBytes(Context mContext) {
        // Scans every installed package to find this app's own entry and takes only its first
        // signature; a null PackageManager, a null list or no match all lead to null.
        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            List<PackageInfo> localList = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
            if (localList != null) {
                for (PackageInfo packageinfo : localList) {
                    if (packageinfo.packageName.equals(mContext.getPackageName())) {
                        return packageinfo.signatures[0].toByteArray();
                    }
                }
            }
        }
        return null;
    }

    public static String getSignatureString(Context context) {
        byte[] bytes = getSignatureBytes(context);
        // A null signature stays null instead of being encoded.
        return (bytes == null ? null : EncodeUtils.encodeBytes(bytes));
    }

    // Asks the account center for an OAuth result; null unless it reports result 0.
    public final Bundle requestAccountOAuth(Context mContext, String requestCode) {
        try {
            Bundle params = new Bundle();
            params.putString("appid", "YOUR_APP_ID");
            params.putString("state", requestCode);
            params.putInt("response_type", 1);
            // The sign value is the package name concatenated with the signature string; if that
            // string is null, Java string concatenation appends the text "null".
            String sign = EncodeUtils.encode(mContext.getPackageName() + getSignatureString(mContext));
            params.putString("sign", sign);

            // Any exception from building the parameters or from the provider call is caught below
            // and turns into a null result, as does any non-zero "result" code.
            Bundle ret = mContext.getContentResolver().call(accountCenterUri, "request_account_oauth", null, params);
            if (ret != null && ret.getInt("result") == 0) {
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void clearCacheAsync() {
        // Clears all CollectionBackupManager tables; the Observable emits no items, so the
        // subscriber never receives a value and subscribe() is what starts the work.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                CollectionBackupManager.getInstance().clearAllTables();
            }
        }).delay(500, TimeUnit.MILLISECONDS).subscribe();
    }


    /**
     * Unlike the stubs above, these follow methods return neutral results (false or null) instead
     * of throwing, so callers need no exception handling when a subclass leaves them alone.
     */
    @Override
    public boolean followArtist(HashMap map) throws NoSuchAlgorithmException, IOException {
        return false;
    }

    @Override
    public ArtistsResponse getFollowArtist(HashMap map) throws NoSuchAlgorithmException, IOException {
        return null;
    }

    @Override
    public boolean unfollowArtist(HashMap map) throws NoSuchAlgorithmException, IOException {
        return false;
    }
}
