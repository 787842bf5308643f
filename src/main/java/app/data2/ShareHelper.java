/*
 * Starts an activity for the share action with the title, description, image URL, music URL and
 * cover bitmap as extras. The channel sets the share type: 0 for SEND_TO_SESSION, 1 for
 * SEND_TO_TIMELINE, none otherwise. A failure to start is logged and swallowed, and the tracker
 * event is recorded only after the start succeeds.
 */
package app.data2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.music.util.Logger;
import app.music.util.TrackerReporter;

public class ShareHelper {
    public static void shareMusic(Context context, String shareChannel, String title, String shareText, String imgUrl, String musicUrl, Bitmap cover) {
        Intent intent = new Intent("com.mitara.music.share.SHARE_MUSIC");
        intent.putExtra("extra_share_title", title);
        intent.putExtra("extra_share_description", shareText);
        intent.putExtra("extra_share_url", imgUrl);
        intent.putExtra("extra_share_data_url", musicUrl);
        // The bitmap travels in the intent as a Parcelable extra, so its size counts toward the
        // intent's transaction size limit.
        intent.putExtra("extra_share_bitmap", cover);
        // Any other channel string, including null, leaves the share type extra unset.
        if (TextUtils.equals("SEND_TO_SESSION", shareChannel)) {
            intent.putExtra("extra_share_share_type", 0);
        }
        if (TextUtils.equals("SEND_TO_TIMELINE", shareChannel)) {
            intent.putExtra("extra_share_share_type", 1);
        }

        try {
            context.startActivity(intent);
            // Logged only when startActivity returns without throwing.
            TrackerReporter.getInstance().logEvent("A020034");
        } catch (Exception e) {
            // Covers, for example, ActivityNotFoundException when no activity handles the action.
            Logger.error("Can't start MusicShare. e:" + e.getMessage());
        }
    }


}
