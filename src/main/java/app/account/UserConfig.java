/*
 * Keeps the music user's id, the VIP flag with its begin and finish times, the VIP payment time
 * and two settings (new source, download limit) in a private SharedPreferences file named
 * music_user_config. init must run before any other method, since each one goes through the static
 * prefs field and would meet a null reference otherwise. Every write goes through an editor with
 * apply, so it is saved in the background. clear removes the five account keys but leaves the
 * new-source and download-limit values in place.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

public class UserConfig {
    private static final String KEY_MUSIC_USER_ID = "key_music_user_id";
    private static final String KEY_VIP = "key_vip_state";
    private static final String KEY_VIP_BEGIN = "key_vip_begin";
    private static final String KEY_VIP_FINISH = "key_vip_finish";
    private static final String KEY_PAY_VIP_SUCCESS_TIME = "key_pay_vip_success_time";

    private static final String NEW_SOURCE = "new_source";
    private static final String DOWNLOAD_LIMIT = "download_limit";

    public static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context is taken so the static field does not hold on to the context
        // that was passed in.
        prefs = context.getApplicationContext().getSharedPreferences("music_user_config", Context.MODE_PRIVATE);
    }

    public static boolean isNewSource() {
       // Defaults to true while the flag has never been written or after nothing set it.
       return prefs.getBoolean(NEW_SOURCE, true);
    }

    public static String getMusicUserId() {
        // Null when no id has been stored, for example after clear.
        String userId = prefs.getString(KEY_MUSIC_USER_ID, null);
        return userId;
    }

    public static void setMusicUserId(String musicUserId) {
        prefs.edit().putString(KEY_MUSIC_USER_ID, musicUserId).apply();
    }

    /**
     * All three values go into one editor, so a single apply stores them together.
     */
    public static void setVipState(boolean isVip, long begin, long finish) {
        prefs.edit().putBoolean(KEY_VIP, isVip)
                .putLong(KEY_VIP_BEGIN, begin)
                .putLong(KEY_VIP_FINISH, finish).apply();
    }

    public static void setPayVipSuccessTime(long success) {
        prefs.edit().putLong(KEY_PAY_VIP_SUCCESS_TIME, success).apply();
    }

    public static long getPayVipSuccessTime() {
        // -1 stands for no recorded payment time; the VIP begin and finish getters use the same
        // default.
        return prefs.getLong(KEY_PAY_VIP_SUCCESS_TIME, -1L);
    }

    public static long getVipBegin() {
        return prefs.getLong(KEY_VIP_BEGIN, -1L);
    }

    public static long getVipFinish() {
        return prefs.getLong(KEY_VIP_FINISH, -1L);
    }
    public static void clear() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(KEY_VIP);
        edit.remove(KEY_VIP_BEGIN);
        edit.remove(KEY_VIP_FINISH);
        edit.remove(KEY_MUSIC_USER_ID);
        edit.remove(KEY_PAY_VIP_SUCCESS_TIME);
        edit.apply();
    }

    public static void setNewSource(boolean value) {
        prefs.edit().putBoolean(NEW_SOURCE, value).apply();
    }

    public static void setDownloadLimit(int value) {
        prefs.edit().putInt(DOWNLOAD_LIMIT, value).apply();
    }
}
