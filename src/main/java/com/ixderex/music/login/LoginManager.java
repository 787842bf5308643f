/*
 * Logs a user in against remote service URLs, either by partner UID with an OAuth check or by
 * ticket, and keeps the result as a local database record that getUser reads back. Each blocking
 * login calls DataAcquirer and then saveUser. Each async overload runs that login on
 * DataRequestThreadPool and reports to a LoginInterface in onPostRun. Logout deletes the local
 * record before telling the server. A single shared instance comes from getInstance, and whichever
 * overload runs first fixes the context that every later database call uses.
 */
package com.ixderex.music.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.login.db.DBConfig;
import com.ixderex.music.login.db.DBHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.User;
import com.ixderex.music.oauth.OAuthHelper;
import com.ixderex.music.oauth.OAuthManager;
import com.ixderex.music.onlinedata.ServiceUrls;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

public class LoginManager {
    public static final String TAG = LoginManager.class.getName();
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a reference to an
     * instance that is only partly built.
     */
    public static volatile LoginManager instance = null;
    public Context mContext;

    public static final int CHECKUSER_CODE_OK = 0;
    public static final int CHECKUSER_CODE_ERROR = 8;

    public final static int USER_EMAIL_USED = 23204;
    public final static int USER_PHONE_USED = 23203;
    public final static int USER_NO_BIND_BAIDU = 23201;
    public final static int USER_NORMALIZE_HAS_BIND = 23200;
    public final static int USER_WRONG_PHONE = 23202;
    public final static int USER_NORMALIZE_WEAK_PASSWORD = 23207;
    public final static int USER_NORMALIZE_WRONG_CAPTCHA = 23206;
    public final static int USER_WRONG_EMAIL = 23205;

    public LoginManager(Context context) {
        mContext = context;
    }

    /**
     * The unlocked check serves the common case. The second check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static LoginManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager(SDKEngine.getInstance().getContext());
                }
            }
            return instance;
        }
    }

    /**
     * Once an instance exists, the context passed here is ignored and the original mContext is
     * kept.
     */
    public static LoginManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager(context);
                }
            }
            return instance;
        }
    }

    /**
     * Blocks on the network, so it must not run on the UI thread. If OAuth validation fails, no
     * request is made and the returned user carries ERROR_OAUTH_ERROR. Otherwise it returns
     * whatever acquire returned.
     */
    public User loginByPartnerUID(Context context, String uid) {
        LogUtil.i(TAG, "loginByPartnerUID");
        User user = new User(uid);

        OAuthManager oauth = OAuthManager.getInstance(context);
        if (oauth.validateOAuth(context)) {
            String DeviceCode = DeviceId.getIMEI(context);
            String ak = OAuthHelper.getToken().getAccessToken();
            // PKey is an MD5 of the access token, uid and device code joined in exactly that
            // order, so changing the order changes the key sent.
            String password = MD5Util.encode(ak + uid + DeviceCode);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("PUID", uid);
            params.put("DeviceCode", DeviceCode);
            params.put("PKey", password);
            DataAcquirer<User> da = new DataAcquirer<User>();
            User tU = da.acquire(context, ServiceUrls.getInstance().userLoginByPartnerUidUrl, params, user, 0L, 3);

            // saveUser returns early when the member id is empty, so a failed login leaves the
            // stored user untouched.
            saveUser(tU);

            user = tU;
        } else {
            LogUtil.i(TAG, "validateOAuth error");
            user.setErrorCode(BaseObject.ERROR_OAUTH_ERROR);
            user.setErrorDescription("server oauth error");
        }

        return user;
    }

    /**
     * Same flow as loginByPartnerUID without the OAuth check: the ticket and device code go
     * straight to the service, and the returned user is saved when it has a member id.
     */
    public User userLoginByLXTicket(Context context, String ticket) {
        LogUtil.i(TAG, "userLoginByLXTicket");
        User user = new User(ticket);
        String DeviceCode = DeviceId.getIMEI(context);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lpsust", ticket);
        params.put("devicecode", DeviceCode);
        DataAcquirer<User> da = new DataAcquirer<User>();
        User tU = da.acquire(context, ServiceUrls.getInstance().userLoginByLxTicketUrl, params, user, 0L, 3);

        saveUser(tU);

        user = tU;

        return user;
    }

    public void loginByPartnerUID(final Context context, final String uid, final LoginInterface listener) {
        LogUtil.i(TAG, "loginByPartnerUID");

        // run executes on the pool, then onPostRun reads mUser, which run stored in the job's
        // field.
        DataRequestThreadPool.submit(new Job() {
            public User mUser;

            @Override
            public void run() {
                mUser = loginByPartnerUID(context, uid);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    // Success means a non-empty member id, the same test saveUser uses before
                    // storing. With a null listener the login still runs and is saved, but no
                    // result is reported.
                    if (null == mUser || TextUtil.isEmpty(mUser.getMemberId())) {
                        listener.onLoginFailed();
                    } else {
                        listener.onLoginSuccess(mUser);
                    }
                }
            }
        });
    }

    public void userLoginByLXTicket(final Context context, final String ticket, final LoginInterface listener) {

        // Mirrors the partner-UID overload: the ticket login runs in run, and onPostRun picks
        // success or failure by member id.
        DataRequestThreadPool.submit(new Job() {
            public User mUser;

            @Override
            public void run() {
                mUser = userLoginByLXTicket(context, ticket);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    if (null == mUser || TextUtil.isEmpty(mUser.getMemberId())) {
                        listener.onLoginFailed();
                    } else {
                        listener.onLoginSuccess(mUser);
                    }
                }
            }
        });
    }

    public void logoutAsync(final Context context) {
        LogUtil.d(TAG, "logoutAsync");
        // Fire-and-forget: callers get no result, and onPostRun only logs.
        DataRequestThreadPool.submit(new Job() {

            @Override
            public void onPostRun() {
                LogUtil.i("Job", "用户已注销");

            }

            @Override
            public void run() {
                logoutSync(context);
            }
        });
    }

    /**
     * With no stored user, it returns without any server call.
     */
    private void logoutSync(Context context) {
        LogUtil.d(TAG, "logoutSync");

        User user = getUser();

        if (null == user) {
            LogUtil.i(TAG, "未登录");
            return;
        }

        // The local record is deleted before the server request, so the device counts as logged
        // out even if that request fails. The response filled into result is not read.
        clearUser(user);

        HashMap<String, String> params = new HashMap<String, String>();
        User result = new User();
        params.put("memberid", user.getMemberId());
        params.put("devicetype", "AndroidClient");

        DataAcquirer<User> da = new DataAcquirer<User>();
        da.acquire(context, ServiceUrls.getInstance().logoutUrl, params, result);
    }

    public interface LoginInterface {
        public void onLoginSuccess(User user);

        public void onLoginFailed();

        public void onCancel();
    }

    public interface UserBindListener {
        public void onCheckUserInfo(int resultCode);

        public void onSendBindCode(int resultCode);

        public void onBindCode(int resultCode);
    }

    /**
     * Users without a member id are not saved. Otherwise the SDK engine's user is cleared and a
     * new row is inserted, with added_time set to the current wall-clock milliseconds.
     */
    private void saveUser(User user) {
        if (TextUtil.isEmpty(user.getMemberId())) {
            return;
        }

        SDKEngine.getInstance().clearUser();

        ContentValues values = new ContentValues();
        values.put("puid", user.getUid());
        LogUtil.i(TAG, "saveUser:" + user.getUid());
        values.put("member_id", user.getMemberId());
        LogUtil.i(TAG, "saveUser:" + user.getMemberId());
        values.put("library_id", user.getLibraryID());
        values.put("subscription_plan_id", user.getSubscriptionplanId());

        LogUtil.i(TAG, "saveUser:" + user.getSubscriptionplanId());
        values.put("vip_end_time", user.getVipEndTime());
        LogUtil.i(TAG, "saveUser:" + user.getVipEndTime());
        values.put("space_total", user.getSpaceTotal());
        LogUtil.i(TAG, "saveUser:" + user.getSpaceTotal());
        // Space used is computed from mContext, not the context passed to the login call.
        int spaceUsed = user.getSpaceUsed(mContext);
        values.put("space_used", spaceUsed);
        LogUtil.i(TAG, "saveUser:" + spaceUsed);
        values.put("added_time", System.currentTimeMillis());
        DBHelper.getInstance(mContext).insert(DBConfig.UserItemColumns.getContentUri(), values);
    }

    /**
     * Only rows whose member_id matches are deleted, and other stored users stay.
     */
    public void clearUser(User user) {

        DBHelper.getInstance(mContext).delete(DBConfig.UserItemColumns.getContentUri(),
            "member_id=?", new String[] { user.getMemberId() });

    }

    /**
     * The query has no selection or sort order, so when several rows exist, which one comes back
     * depends on the provider. An empty table or a null cursor gives null.
     */
    public User getUser() {
        User user = null;

        Cursor cursor = null;
        try {
            cursor = DBHelper.getInstance(mContext).query(DBConfig.UserItemColumns.getContentUri(), null, null, null,
                null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // getColumnIndexOrThrow throws if a column is missing. The finally block still
                // closes the cursor in that case.
                String puid = cursor.getString(cursor.getColumnIndexOrThrow("puid"));
                LogUtil.i(TAG, "getUser:" + puid);
                String memberId = cursor.getString(cursor.getColumnIndexOrThrow("member_id"));
                LogUtil.i(TAG, "getUser:" + memberId);
                String libraryId = cursor.getString(cursor.getColumnIndexOrThrow("library_id"));
                int subscriptionplanId = cursor.getInt(cursor.getColumnIndexOrThrow("subscription_plan_id"));
                LogUtil.i(TAG, "getUser:" + subscriptionplanId);
                String vipEndTime = cursor.getString(cursor.getColumnIndexOrThrow("vip_end_time"));
                LogUtil.i(TAG, "getUser:" + vipEndTime);
                int spaceTotal = cursor.getInt(cursor.getColumnIndexOrThrow("space_total"));
                LogUtil.i(TAG, "getUser:" + spaceTotal);
                int spaceUsed = cursor.getInt(cursor.getColumnIndexOrThrow("space_used"));
                LogUtil.i(TAG, "getUser:" + spaceUsed);

                // The constructor order differs from the read order: both space values come before
                // vipEndTime.
                user = new User(puid, memberId, libraryId, subscriptionplanId, spaceTotal, spaceUsed, vipEndTime);

            }

        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        return user;
    }
}
