/*
 * Gathers song-related actions: share texts and share chooser intents, checks on a song's role
 * data for playing, downloading and stream quality, and pass-through calls for playback, queueing,
 * downloads, sync and restore. Cloud work goes through CloudServiceProvider and VIP state through
 * UserSession, so the role checks depend on the current session. Quality selection starts from an
 * encoded URL: getSongDetailFromUrl reads the song id and Base64 role bytes from it,
 * getQualityLevel turns those bytes and the user's quality setting into a level, and getDestUri
 * converts the fetched detail's listen file into a destination URI.
 */
package app.data2;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import android.widget.Toast;
import app.music.util.Id3EditNavigator;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.SettingsUtils;
import app.music.util.ToastManager;

import app.cloud.bean.Operation;
import app.cloud.bean.QualityCodec;
import app.cloud.bean.QualityInfo;
import app.cloud.bean.SongInfo;
import app.cloud.bean.SongPlayInfo;

import app.account.CloudServiceProvider;

import android.util.Base64;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.PlayListActivity;
import com.mitara.music.entity.Track;
import com.ixderex.music.model.ShareMusic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

import mitara.app.share.ShareItem;

public class ShareHelper2 {
    /**
     * Created eagerly when the class loads; getInstance returns this one object.
     */
    public static ShareHelper2 instance = new ShareHelper2();

    public static ShareHelper2 getInstance() {
        return instance;
    }

    /**
     * Returns 1 when the pure-view roles, the lower roles or the listen operation is null;
     * otherwise it returns the listen operation's upgrade role.
     */
    public static int getListenUpgradeRole(SongInfo songInfo) {
        if (songInfo.getPureViewRoles() == null) {
            return 1;
        }
        QualityInfo listen = songInfo.getLowerRoles();
        if (listen == null) {
            return 1;
        }
        Operation listenOperation = listen.getListenOperation();
        if (listenOperation == null) {
            return 1;
        }
        return listenOperation.getUpgradeRole();
    }

    /**
     * Only download role 6 is restricted to VIP users; any other role, including 3 or the default
     * 1, returns true.
     */
    public static boolean isDownloadRoleAllowed(SongInfo songInfo) {
        if (getDownloadUpgradeRole(songInfo) != 6 || UserSession.getInstance().isVip()) {
            return true;
        }
        return false;
    }

    /**
     * Only an exact value of 0 counts as failed.
     */
    public static boolean isRestoreFailed(SongInfo songInfo) {
        if (songInfo.getRestoreSuccess() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Any row with this song id marks the song as unliked; a query error is logged and gives
     * false, and the cursor is closed either way.
     */
    public boolean isUnlikedSong(Context context, long songId) {
        Cursor cursor = null;
        boolean unliked = false;
        try {
            cursor = context.getContentResolver().query(UnlikeSongColumns.CONTENT_URI, UnlikeSongColumns.getProjection(), "song_id = ?", new String[]{String.valueOf(songId)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                unliked = true;
            } else {
                unliked = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unliked;
    }

    public String getShareAlbumString(Context context, String title, String surl, long albumId) {
        return CloudServiceProvider.getCloudService().makeShareAlbumString(context, title, surl, albumId);
    }

    public String getShareArtistString(Context context, String title, long artistId) {
        return CloudServiceProvider.getCloudService().makeShareArtistString(context, title, artistId);
    }

    public final String getShareSongText(Context context, String title, String surl, String shareURL) {
        // The share_message string receives title, surl and shareURL as its three format
        // arguments, in that order.
        String shareMessage = String.format(context.getResources().getString(R.string.share_message), title, surl, shareURL);
        Logger.log("getShareSongText shareMessage:" + shareMessage);
        return shareMessage;
    }

    public ShareMusic getShareMusic(Context context, long mediaId, String mediaSource) {
        return (ShareMusic) CloudServiceProvider.getCloudService().getShareMusic(context.getApplicationContext(), mediaId, mediaSource);
    }

    public String getShareSongUrl(ShareMusic music, String surl, String shareResult) {
        String shareURL = CloudServiceProvider.getCloudService().getShareUrl(music, surl, shareResult);
        Logger.log("getShareSongURL shareURL:" + shareURL);
        // An empty URL is returned as null, so callers have only null to test.
        if (TextUtils.isEmpty(shareURL)) {
            return null;
        }
        return shareURL;
    }

    /**
     * The three strings go into getShareSongText in the order given, and the intent carries only
     * this text as plain text.
     */
    public Intent createShareIntent(Context context, String title, String name, String shareResult) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, getShareSongText(context, title, name, shareResult));
        share.setType("text/plain");
        return share;
    }

    public Intent createShareChooser(Context context, String trackId, String title, String lastMediaId) {
        return Intent.createChooser(createShareIntent(context, trackId, title, lastMediaId), null);
    }

    /**
     * Builds a chooser whose entries are the apps that accept plain-text sends, each given its own
     * intent carrying the same message. When no app resolves, or every resolved app is skipped, it
     * returns the plain chooser from createShareChooser instead.
     */
    public Intent getShareIntent(Context context, String s, String title, String shareUrl, Bitmap icon, String musicUrl) {
        Intent simpleShareIntent = new Intent(Intent.ACTION_SEND);
        simpleShareIntent.setType("text/plain");
        String shareMessage = getShareSongText(context, s, title, shareUrl);
        Intent startIntent = new Intent("com.mitara.music.CHOSEN_COMPONENT");
        startIntent.putExtra("extra_share_title", title);
        startIntent.putExtra("extra_share_description", s);
        startIntent.putExtra("extra_share_url", shareUrl);
        startIntent.putExtra("extra_share_data_url", musicUrl);
        startIntent.putExtra("extra_share_bitmap", icon);
        // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses the same pending intent
        // and replaces its extras with this share's data.
        PendingIntent callback = PendingIntent.getBroadcast(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(simpleShareIntent, 0);
        if (infos.isEmpty()) {
            return createShareChooser(context, s, title, shareUrl);
        }
        List<Intent> intents = new ArrayList();
        LabeledIntent bulletIntent = null;
        for (ResolveInfo ri : infos) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            ActivityInfo activity = ri.activityInfo;
            if (activity != null) {
                Logger.log("getShareIntent => [" + activity.packageName + "," + activity.name + "]");
                // This package is left out of the list entirely.
                if ("com.tencent.mm".equals(activity.packageName)) {
                    continue;
                } else if ("com.android.browser".equals(activity.packageName)) {
                    // The browser is targeted by package only, so the system picks its activity;
                    // every other app is pinned to its exact component.
                    shareIntent.setPackage(activity.packageName);
                } else {
                    shareIntent.setComponent(new ComponentName(activity.packageName, activity.name));
                }
                LabeledIntent intent = new LabeledIntent(shareIntent, activity.packageName, ri.loadLabel(pm), ri.icon);
                // This package's entry is held aside and put first among the initial intents
                // below.
                if ("com.bullet.messenger".equals(activity.packageName)) {
                    bulletIntent = intent;
                } else {
                    intents.add(intent);
                }
            }
        }
        if (intents.isEmpty()) {
            return createShareChooser(context, s, title, shareUrl);
        }
        // The first collected intent becomes the chooser's main target and the rest become extra
        // entries, e.g. collected [A, B, C] with a held entry M gives target A and initial intents
        // [M, B, C].
        Intent chooseIntent = Intent.createChooser((Intent) intents.remove(0), null);
        if (chooseIntent == null) {
            return createShareChooser(context, s, title, shareUrl);
        }
        if (bulletIntent != null) {
            intents.add(0, bulletIntent);
        }
        // The chooser is not kept in the back stack.
        chooseIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // The system sends the callback broadcast, with the share extras set above, when the user
        // picks an app.
        chooseIntent.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, callback.getIntentSender());
        chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) intents.toArray(new Parcelable[0]));
        ArrayList<ShareItem> shareItems = new ArrayList();
        // Two custom entries, tagged SEND_TO_SESSION and SEND_TO_TIMELINE, are attached under a
        // custom extra key for the chooser to show.
        shareItems.add(ShareItem.createForCustom("com.mitara.music", R.drawable.music_incoming_wechat_icon, R.string.music_send_to_session, "SEND_TO_SESSION"));
        shareItems.add(ShareItem.createForCustom("com.mitara.music", R.drawable.music_incoming_moments_icon, R.string.music_send_to_time_line, "SEND_TO_TIMELINE"));
        chooseIntent.putParcelableArrayListExtra("EXTRA_SHARE_ITEM_DATAS", shareItems);
        return chooseIntent;
    }

    /**
     * The text comes from the cloud service, and the chooser is started from the given context
     * with no title.
     */
    public void shareAlbum(Context context, String trackId, String title, long lastMediaId) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getShareAlbumString(context, trackId, title, lastMediaId));
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, null));
    }

    public void shareCollection(Context context, String trackId, String title, long lastMediaId) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getShareCollectString(context, trackId, title, lastMediaId));
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, null));
    }

    public String getShareCollectString(Context context, String trackId, String title, long lastMediaId) {
        return CloudServiceProvider.getCloudService().makeShareCollectString(context, trackId, title, lastMediaId);
    }

    public void shareArtist(Context context, String title, long id) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getShareArtistString(context, title, id));
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, null));
    }

    public String getShareSongString(Context context, String trackId, String title, long lastMediaId) {
        return CloudServiceProvider.getCloudService().makeShareSongString(context, trackId, title, lastMediaId);
    }

    public static String makeEncodedUrl(SongInfo songInfo) {
        return CloudServiceProvider.getCloudService().makeEncodedUrl(songInfo);
    }

    public static boolean isEncodedUrl(String url) {
        return CloudServiceProvider.getCloudService().isEncodedUrl(url);
    }

    public Observable<Boolean> refreshVipState() {
        return UserSession.getInstance().refreshVipState();
    }

    /**
     * State nonzero or a local file means playable. Otherwise flag 4 is required and the restore
     * must not have failed; listen role 0 plays, role 3 plays only for VIP users, and any other
     * role does not. For example, state 0, no file, flag 4 and role 3 for a non-VIP user gives
     * false.
     */
    public static boolean isPlayable(SongInfo songInfo) {
        if (songInfo.getSongState() != 0 || songInfo.isFileExist()) {
            return true;
        }
        if (!songInfo.hasFlag(4)) {
            return false;
        }
        int role = getListenUpgradeRole(songInfo);
        if (isRestoreFailed(songInfo) || (role != 0 && (role != 3 || !UserSession.getInstance().isVip()))) {
            return false;
        }
        return true;
    }

    /**
     * A restore value of 0 or state 2 rules the song out, and flag 4 is required. Then role 0
     * allows the download, as does role 3 or 6 for a VIP user. A missing role yields 1, which
     * always gives false.
     */
    public static boolean isDownloadable(SongInfo songInfo) {
        if (songInfo.getRestoreSuccess() == 0 || songInfo.getSongState() == 2) {
            return false;
        }
        if (!songInfo.hasFlag(4)) {
            return false;
        }
        int role = getDownloadUpgradeRole(songInfo);
        if (role == 0 || (isVipRole(role) && UserSession.getInstance().isVip())) {
            return true;
        }
        return false;
    }

    /**
     * Returns 1 when the lower roles or their download operation is missing.
     */
    public static int getDownloadUpgradeRole(SongInfo songInfo) {
        QualityInfo listen = songInfo.getLowerRoles();
        if (listen == null) {
            return 1;
        }
        Operation downloadOperation = listen.getDownloadOperation();
        if (downloadOperation == null) {
            return 1;
        }
        return downloadOperation.getUpgradeRole();
    }

    /**
     * 3 and 6 are the only values treated as VIP-gated.
     */
    public static boolean isVipRole(int role) {
        return role == 3 || role == 6;
    }

    public Observable<Boolean> checkSong(Context context, long songId) {
        return CollectionBackupManager.getInstance().observeAddSongRecord(context, songId);
    }

    public int downloadSongsToPlaylist(List<SongInfo> list, long playlistId) {
        return DownloadManager.getInstance().downloadSongs((List) list, playlistId);
    }

    public int downloadSongs(List<SongInfo> list, int from) {
        // Passes -1 as the playlist id, where downloadSongsToPlaylist passes a caller-given id.
        return DownloadManager.getInstance().downloadSongs(list, -1L, from);
    }

    /**
     * Adds the one song to the play queue, as addSongs does for a list.
     */
    public void addSong(SongInfo song) {
        addSongs(Collections.singletonList(song));
    }

    public void addSongs(List<SongInfo> list) {
        MusicUtils2.addSongsToQueue(list);
    }

    public void playSongs(List<SongInfo> list, int play) {
        MusicUtils2.playSongAt(SmartisanApplication.getApplication(), list, play);
    }

    /**
     * Plays the list from its first song.
     */
    public void playSongsNow(List<SongInfo> list) {
        playSongs(list, 0);
    }

    public void enqueueSongs(List<SongInfo> list, int play) {
        MusicUtils2.playSongFrom(SmartisanApplication.getApplication(), list, play);
    }

    /**
     * Both branches pass true and wrap the one song in an array; delete goes to the backup
     * manager, save goes to the user session.
     */
    public Observable<Boolean> syncSong(SongInfo info, boolean isDelete) {
        if (isDelete) {
            return CollectionBackupManager.getInstance().observeDeleteSongs(true, new SongInfo[]{info});
        }
        return UserSession.getInstance().saveSongs(true, new SongInfo[]{info});
    }

    /**
     * The song is wrapped in a new one-element list before the call.
     */
    public void restoreSong(SongInfo info) {
        List<SongInfo> list = new ArrayList();
        list.add(info);
        restoreSongs(list);
    }

    /**
     * Any exception is logged and swallowed, so the caller gets no sign that the restore failed.
     */
    public void restoreSongs(List<SongInfo> list) {
        try {
            CollectionBackupManager.getInstance().restoreSongs(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Picks "s", "h" or "l" from the configured quality and the roles that allow it.
    public static String getQualityLevel(byte[] repByte, boolean isStreaming) {
        // Trace: setting 2 gives "h" when index 1 is available; setting 3 tries index 2 for "s",
        // then index 1 for "h"; any other setting, or no available index, stays "l". For example,
        // setting 3 with index 2 at role 6 for a non-VIP user and index 1 at role 0 gives "h".
        String level = "l";
        QualityCodec qc = new QualityCodec(repByte);
        // The decoded list is indexed by level: entry 1 is checked for "h" and entry 2 for "s".
        List<QualityInfo> lowerRoles = qc.fromBytes();
        int quality;
        if (isStreaming) {
            quality = SettingsUtils.getPlayQuality(SmartisanApplication.getApplication());
        } else {
            quality = SettingsUtils.getDownloadQuality(SmartisanApplication.getApplication());
        }
        if (quality == 2) {
            if (isQualityAvailable((List) lowerRoles, isStreaming, 1)) {
                level = "h";
            }
        } else if (quality == 3) {
            if (isQualityAvailable((List) lowerRoles, isStreaming, 2)) {
                level = "s";
            } else {
                if (isQualityAvailable((List) lowerRoles, isStreaming, 1)) {
                    level = "h";
                }
            }
        }
        return level;
    }

    /**
     * Reads the listen operation for streaming and the download operation otherwise; a null
     * operation or a role other than 0, 3 or 6 gives false, and 3 or 6 depends on the user's VIP
     * state.
     */
    public static boolean isQualityAvailable(List<QualityInfo> lowerRoles, boolean isStreaming, int qualityIndex) {
        QualityInfo qualityInfo = (QualityInfo) lowerRoles.get(qualityIndex);
        Operation operation;
        if (isStreaming) {
            operation = qualityInfo.getListenOperation();
        } else {
            operation = qualityInfo.getDownloadOperation();
        }
        if (operation != null) {
            int upgradeRole = operation.getUpgradeRole();
            if (upgradeRole == 0) {
                return true;
            }
            if (isVipRole(upgradeRole)) {
                return UserSession.getInstance().isVip();
            }
        }
        return false;
    }

    public static SongPlayInfo getSongDetail(long songId, String quality, String source) {
        try {
            // Any Throwable is logged and turned into null, so callers must handle a missing
            // detail.
            return CloudServiceProvider.getCloudService().getSongDetail(songId, 0, quality, source);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static SongPlayInfo getDefaultSongDetail(long songId, String source) {
        return getSongDetail(songId, "l", source);
    }

    /**
     * The first '&'-separated part of the query must be the numeric song id, e.g.
     * "?123&role_parameter=..." gives 123. Without role_parameter the default "l" level is used;
     * otherwise its Base64 bytes are decoded with the default flags.
     */
    public static SongPlayInfo getSongDetailFromUrl(String url, boolean isStreaming, String source) {
        Uri uri = Uri.parse(url);
        String encodedRoleParameter = uri.getQueryParameter("role_parameter");
        if (TextUtils.isEmpty(encodedRoleParameter)) {
            return getDefaultSongDetail(Long.parseLong(uri.getQuery().split("&")[0]), source);
        }
        return getSongDetail(Long.parseLong(uri.getQuery().split("&")[0]), getQualityLevel(Base64.decode(encodedRoleParameter, 0), isStreaming), source);
    }

    public static String getDestUri(String path) {
        // Always resolves at streaming quality with source "Streaming"; a null detail gives a null
        // listen file, which is passed on to getDestUri.
        return CloudServiceProvider.getCloudService().getDestUri(getListenFile(getSongDetailFromUrl(path, true, "Streaming")));
    }

    public static String getListenFile(SongPlayInfo songPlayInfo) {
        if (songPlayInfo != null) {
            return songPlayInfo.getListenFile();
        }
        return null;
    }

    /**
     * With no downloadable song it shows a toast and returns false. Otherwise it opens the
     * playlist activity, or the playlist picker with id -1 when a fragment is given on a tablet
     * activity, and returns true.
     */
    public static boolean openPlayList(List<SongInfo> favoriteSongs, Activity activity, Fragment fragment) {
        if (hasNoDownloadableSong((List) favoriteSongs)) {
            ToastManager.getInstance().createToastFromResource(SmartisanApplication.getApplication(), R.string.toast_must_download_to_play, Toast.LENGTH_SHORT).show();
            return false;
        } else if (fragment == null || !MusicUtils2.isTabletActivity(activity)) {
            PlayListActivity.startPlayList(activity);
            return true;
        } else {
            Id3EditNavigator.addPlaylistPicker(fragment, -1L, true);
            return true;
        }
    }

    /**
     * A null or empty list also returns true; the scan stops at the first downloadable song.
     */
    public static boolean hasNoDownloadableSong(List<SongInfo> favoriteSongs) {
        if (favoriteSongs != null && favoriteSongs.size() != 0) {
            for (int i = 0; i < favoriteSongs.size(); i++) {
                if (isDownloadable((SongInfo) favoriteSongs.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Network tracks get song state 0 plus their CD serial, and roles when role bytes exist; local
     * tracks get state 2 and flag 1. The track index is narrowed to int.
     */
    public static SongInfo toSongInfo(Track track) {
        SongInfo info = new SongInfo();
        info.setSongId(track.getTrackId());
        info.setSongName(track.getTrackName());
        info.setAlbumId(track.getAlbumId());
        info.setAlbumName(track.getAlbumName());
        info.setArtistId(track.getArtistId());
        info.setArtistName(track.getArtistName());
        info.setArtistLogo(track.getArtistLogo());
        info.setSingers(track.getSinger());
        info.setTrack((int) track.getTrackIndex());
        info.setAlbumArtist(track.getAlbumArtist());
        info.setAlbumLogo(track.getAlbumLogo());
        info.setPath(track.getPath());
        info.setSongState(track.isNetResource() ? 0 : 2);
        if (track.isNetResource()) {
            info.setCdSerial(track.getCdSerial());
            if (track.getSongRolesBytes() != null) {
                info.setPureViewRoles(new QualityCodec(track.getSongRolesBytes()).fromBytes());
            }
        } else {
            info.addFlag(1);
        }
        return info;
    }
}
