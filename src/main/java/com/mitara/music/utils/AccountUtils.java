/*
 * Static store for the signed-in user's account data and icon-refresh timestamps, all kept in one
 * SharedPreferences file opened by init. init must run before any other method, since every
 * accessor reads prefs. The access-token setter, the user icon timestamp setters and logout call
 * notifyObservers, which walks the registered UserChangedObserver list; removal during that walk
 * goes through the live iterator. The class also reads and normalizes the device IMEI, appending a
 * Luhn check digit to 14-digit values.
 */
package com.mitara.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.data2.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import b.d.a.b_2;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtils {

    public static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("user_config", Context.MODE_PRIVATE);
        // Runs after prefs is assigned, because the staleness check reads it.
        refreshIconsIfStale();
    }

    public static void refreshIconsIfStale() {
        // Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in an int
        // before widening to long.
        final long intervalTime = 7 * 24 * 60 * 60 * 1000; //7天
        // Defaults to 0 when nothing is stored, so the first run always counts as stale and stamps
        // all three times.
        long updateTime = getUserAllIconUpdateTime();
        long currentTime = System.currentTimeMillis();
        if (currentTime - updateTime > intervalTime) {
            // The first two setters each notify observers, so one refresh triggers two update
            // passes.
            setUserAllIconUpdateTime(currentTime);
            setUserMineIconUpdateTime(currentTime);
            setAllIconUpdateTime(currentTime);
        }
    }

    public static void setUserMineIconUpdateTime(long updateTime) {
        // commit writes synchronously, so the value is stored before observers are told.
        prefs.edit().putLong("user_mine_icon_update_time", updateTime).commit();
        notifyObservers();
    }

    public static long getUserAllIconUpdateTime() {
        return prefs.getLong("user_all_icon_update_time", 0);
    }

    public static void setUserAllIconUpdateTime(long updateTime) {
        prefs.edit().putLong("user_all_icon_update_time", updateTime).commit();
        notifyObservers();
    }

    public static void setAllIconUpdateTime(long updateTime) {
        prefs.edit().putLong("all_icon_update_time", updateTime).commit();
    }

    public static void removeObserver(UserChangedObserver ob) {
        // During a notify pass, removal goes through that pass's iterator, which drops the element
        // last returned by next(); this lets an observer unregister itself from update() without a
        // ConcurrentModificationException.
        if (observerIterator != null) {
            observerIterator.remove();
        } else {
            observers.remove(ob);
        }
    }

    /**
     * 是否已登录
     */
    public static boolean isLoggedIn() {
        return hasAccessToken();
    }

    public static boolean hasAccessToken() {
        // An empty or missing token means signed out, since the getter defaults to an empty
        // string.
        return !TextUtils.isEmpty(getAccessToken());
    }

    public static String getAccessToken() {
        return prefs.getString("access_token", "");
    }

    public static void setAccessToken(String accessToken) {
        prefs.edit().putString("access_token", accessToken).commit();
        notifyObservers();
    }

    public static void setOpenid(String openid) {
        prefs.edit().putString("openid", openid).commit();
    }

    public static String getOpenid() {
        // Unlike the other string getters, this one defaults to null.
        return prefs.getString("openid", null);
    }

    public static void setUserName(String userName) {
        prefs.edit().putString("user_name", userName).commit();
    }

    public static String getUserName() {
        return prefs.getString("user_name", "");
    }

    public static void setUserAvatarUrl(String avatarUrl) {
        // Evicts cached images for the previous URL before the new one is stored, since
        // refreshAvatar reads the stored URL.
        refreshAvatar();
        prefs.edit().putString("user_avatar_url", avatarUrl).commit();
    }

    public static String getUserAvatarUrl() {
        return prefs.getString("user_avatar_url", "");
    }

    public static void refreshAvatar() {
        // Both the profile size and the ID-card avatar size are evicted, each as a square of that
        // dimension in pixels.
        int avatarWidth = (int) SmartisanApplication.getApplication().getResources().getDimension(R.dimen.profile_avatar_size);
        ImageSize targetSize = new ImageSize(avatarWidth, avatarWidth);
        int smallAvatarWidth = (int) SmartisanApplication.getApplication().getResources().getDimension(R.dimen.user_avatar_id_card_width);
        ImageSize smallTargetSize = new ImageSize(smallAvatarWidth, smallAvatarWidth);
        String url = getUserAvatarUrl();
        ImageLoaderConfig.getInstance().clearImageCache(url, targetSize, smallTargetSize);
    }

    public static String getEmail() {
        return prefs.getString("email", "");
    }

    public static void setEmail(String email) {
        prefs.edit().putString("email", email).commit();
    }

    public static void setCellphone(String cellphone) {
        prefs.edit().putString("cellphone", cellphone).commit();
    }

    public static String getCellphone() {
        return prefs.getString("cellphone", "");
    }

    public static void setUid(String uid) {
        prefs.edit().putString("uid", uid).commit();
    }

    public static void logout() {
        // Runs before the URL key is removed, so the cached avatar for the old URL is evicted.
        refreshAvatar();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("user_ticket");
        editor.remove("user_id");
        editor.remove("user_hash");
        editor.remove("user_mine_icon_update_time");
        editor.remove("user_avatar_key");
        editor.remove("user_avatar_url");
        editor.remove("user_name");
        editor.remove("access_token");
        editor.remove("openid");
        editor.remove("expire_id");
        editor.remove("xiami_user_id");
        editor.remove("xiami_open_id");
        editor.remove("is_xiami_vip");
        editor.remove("vip_begin");
        editor.remove("vip_finish");
        editor.remove("free_vip_result");
        editor.remove("pay_vip_success_time");
        editor.remove("uid");
        editor.remove("cellphone");
        editor.remove("email");
        editor.commit();
        // Observers see the cleared state because commit finishes first.
        notifyObservers();
    }

    /**
     * Signed in means an access token is stored, so signing out drops it.
     */
    public static void setLoginState(boolean loggedIn) {
        if (!loggedIn) {
            prefs.edit().remove("access_token").commit();
        }
    }

    public static void setAutoLogin(boolean autoLogin) {
        prefs.edit().putBoolean("auto_login", autoLogin).commit();
    }

    public static void addObserver(UserChangedObserver ob) {
        // Duplicates by equals are ignored, so each observer is called once per pass.
        if (!observers.contains(ob)) {
            observers.add(ob);
        }
    }

    public static boolean isAutoLogin() {
        // Auto login stays on unless it was explicitly turned off.
        return prefs.getBoolean("auto_login", true);
    }

    /**
     * 手机的识别码
     */
    public static String imei;

    public static String getImei() {
        // Cached in the static field; a null result is looked up again on the next call.
        if (imei == null) {
            imei = b_2.a(SmartisanApplication.getApplication()).a();
        }
        if (imei != null) {
            // An all-zero identifier is discarded as null.
            if (isAllZeros(imei)) {
                imei = null;
            } else if (imei.length() == 14) {
                imei = appendCheckDigit(imei);
            }
        }
        if (imei == null || imei.length() == 0) {
            Log.e("MusicPlayer", "getImei empty:" + imei);
        }
        return imei;
    }

    /**
     * 判断是否全部为0
     */
    public static boolean isAllZeros(String imei) {
        Pattern p = Pattern.compile("[0]*");
        Matcher m = p.matcher(imei);
        return m.matches();
    }

    /**
     * 按Luhn算法在末尾追加一位校验码
     */
    public static String appendCheckDigit(String imei15) {
        // 各位数字之和，偶数位先乘2
        int sumOdd = 0;
        int sumOddHx;
        // 拿到每一位的imei
        char[] chImei = imei15.toCharArray();
        // Example with 12345678901234: even indices add 1+3+5+7+9+1+3=29, odd indices doubled give
        // 4+8+3+7+0+4+8=34 (12 counts as 1+2), total 63.
        for(int i=0;i<chImei.length;i++){
            try{
                if (i % 2 != 0) {
                    sumOddHx = Integer.parseInt(String.valueOf(chImei[i])) * 2;
                    // A doubled digit of 10 or more adds its two digits, e.g. 7 doubles to 14 and
                    // adds 5.
                    if (sumOddHx >= 10) {
                        sumOdd += sumOddHx / 10 + sumOddHx % 10;
                    } else {
                        sumOdd += sumOddHx;
                    }
                } else {
                    sumOdd += Integer.parseInt(String.valueOf(chImei[i]));
                }
            }catch (Exception e) {
                Log.e("CloudGalleryApp", "parser error " + e.getMessage());
                // Any non-digit character makes the input come back unchanged, without a check
                // digit.
                return imei15;
            }

        }
        // The check digit brings the total up to a multiple of 10: 63 ends in 3, so 7 is appended,
        // giving 123456789012347.
        String checkDigitStr = String.valueOf(sumOdd % 10);
        int checkDigit = 0;
        if (!"0".equals(checkDigitStr)) {
            checkDigit = 10 - Integer.parseInt(checkDigitStr);
        }
        StringBuilder sb = new StringBuilder(imei15);
        sb.append(checkDigit);
        return sb.toString();
    }

    public static ArrayList<UserChangedObserver> observers = new ArrayList<UserChangedObserver>();
    public static Iterator<UserChangedObserver> observerIterator;

    public static void notifyObservers() {
        // Saving and restoring the previous iterator lets an update() start a nested notify
        // without losing the outer pass's iterator for removeObserver.
        Iterator<UserChangedObserver> previousIterator = observerIterator;
        observerIterator = observers.iterator();
        try {
            while (observerIterator.hasNext()) {
                observerIterator.next().update();
            }
        } finally {
            // Restored even if an observer throws, so a later removeObserver outside any pass
            // falls back to removing from the list.
            observerIterator = previousIterator;
        }
    }

    public interface UserChangedObserver {
        void update();
    }

    public static boolean isTokenCurrent() {
        String currentToken = prefs.getString("current_token", null);
        // False when no token was saved by saveCurrentToken, or when the access token has changed
        // since then.
        return currentToken != null && currentToken.equals(getAccessToken());
    }

    public static void saveCurrentToken() {
        // apply writes asynchronously, unlike the commit used by the other setters.
        prefs.edit().putString("current_token", getAccessToken()).apply();
    }
}
