/*
 * A bound service that restores backed-up collected albums and songs through
 * CollectionBackupManager on background threads and reports the outcome. A full restore runs
 * albums first, then songs only if albums succeeded. Each success is recorded in
 * SharedPreferences, so later calls skip work already done. Results go to the registered
 * IRestoreStatusCallback, or to a notification when none is registered; status 1 means success and
 * 3 means failure, and the last status is also stored. The restoring flag links the binder call,
 * the worker thread and isRunning.
 */
package com.mitara.music.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import app.data2.CollectionBackupManager;
import app.music.util.Logger;
import app.music.util.PrefUtils;
import app.music.util.TrackerReporter;

import com.mitara.music.IRestoreCollects;
import com.mitara.music.IRestoreStatusCallback;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;

import java.util.List;

public class RestoreCollectsService extends Service {
    public static String logTag = "RestoreCollectsService";
    /**
     * One binder instance is returned to every client from onBind.
     */
    public IBinder binder = new RestoreCollectsBinder();
    /**
     * Holds one callback at a time; registering replaces the previous one, and null makes
     * noticeRestoreStatus fall back to a notification.
     */
    public IRestoreStatusCallback statusCallback = null;
    /**
     * Set only by restoreAllCollects and cleared by noticeRestoreStatus. It is written and read on
     * both binder and worker threads.
     */
    public volatile boolean restoring = false;

    public final class RestoreCollectsBinder extends IRestoreCollects.Stub {

        @Override
        public void restoreAllCollects() throws RemoteException {
            Logger.debug(logTag, "RestoreCollectsService restoreAllCollectsInner ");
            // Set before the thread starts, so isRunning already reports true when this call
            // returns.
            restoring = true;
            // The work runs on a new thread so the binder call returns at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = SystemClock.uptimeMillis();
                    // Status 1 is sent here only on a true result not yet reported. Failures that
                    // threw have already sent status 3 from inside the per-part restores.
                    if (restoreAllCollectsInner()) {
                        // restoring is already false when restoreAllCollectsInner reported by
                        // itself, for example through its early return for an earlier complete
                        // restore, which sends status 1. This check keeps that status from being
                        // sent a second time.
                        if (restoring) {
                            noticeRestoreStatus(1);
                        }

                        TrackerReporter.getInstance().logEvent("A020033");
                        TrackerReporter.getInstance().flush();
                    } else if (restoring) {
                        noticeRestoreStatus(3);
                    }
                    final long spendTime = SystemClock.uptimeMillis() - startTime;
                    if (spendTime > 50) {
                        Logger.debug(logTag, "restoreAllCollectsInner spent " + spendTime + "ms");
                    }
                    // Only the full restore stops the service, whether it passed or failed; the
                    // single-part restores below do not call stopSelf.
                    stopSelf();
                }
            }).start();
        }

        @Override
        public void restoreCollectAlbums() throws RemoteException {
            Logger.debug(logTag, "RestoreCollectsService restoreCollectAlbumsInner ");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = SystemClock.uptimeMillis();
                    // Runs only the album part. Its boolean result is dropped and restoring is
                    // neither set nor checked, but an exception inside the restore still sends
                    // status 3 through noticeRestoreStatus.
                    restoreCollectAlbumsInner();
                    final long spendTime = SystemClock.uptimeMillis() - startTime;
                    if (spendTime > 50) {
                        Logger.debug(logTag, "RestoreCollectsService restoreCollectAlbumsInner spent " + spendTime + "ms");
                    }
                }
            }).start();
        }

        @Override
        public void restoreCollectedSongs() throws RemoteException {
            Logger.debug(logTag, "RestoreCollectsService restoreCollectedSongs ");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = SystemClock.uptimeMillis();
                    // Runs only the song part, on the same terms as the album-only restore above.
                    restoreCollectedSongsInner();
                    final long spendTime = SystemClock.uptimeMillis() - startTime;
                    if (spendTime > 50) {
                        Logger.debug(logTag, "RestoreCollectsService restoreCollectedSongs spent " + spendTime + "ms");
                    }
                 }
            }).start();
        }

        @Override
        public void registerStatusCallback(IRestoreStatusCallback callback)
                throws RemoteException {
            statusCallback = callback;
        }

        @Override
        public void unregisterStatusCallback() throws RemoteException {
            statusCallback = null;
        }

        @Override
        public boolean isRunning() {
            return restoring;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public CollectionBackupManager collectionBackupManager = CollectionBackupManager.getInstance();
    /**
     * Private preference file holding the album, song and overall success flags and the last
     * status. A true flag makes the matching restore return early without touching the backup
     * manager.
     */
    public SharedPreferences preferences = SmartisanApplication.getApplication()
            .getSharedPreferences("restore_collects_preferences", MODE_PRIVATE);

    /**
     * Returns true without work when songs were already restored or none are pending. Otherwise it
     * restores the pending list and stores the result as the success flag, so a false result
     * leaves the flag false and a later call retries. An exception inside the try sends status 3
     * and returns false, while a null or empty list falls through to true.
     */
    public final boolean restoreCollectedSongsInner() {
        if (PrefUtils.getBoolean(preferences, "key_restore_songs_success", false)) {
            Logger.debug(logTag, "restoreCollectedSongsInner has restored.");
            return true;
        }
        if (!collectionBackupManager.hasUnrestoredSongs()) {
            return true;
        }
        List songList = collectionBackupManager.getUnrestoredSongs();
        try {
            if (songList != null && songList.size() > 0) {
                boolean isSongSuccess = collectionBackupManager.restoreSongs(songList);
                Logger.debug(logTag, "restoreCollectedSongsInner size:"
                        + songList.size() + " success:" + isSongSuccess);
                PrefUtils.putBoolean(preferences, "key_restore_songs_success", isSongSuccess);
                return isSongSuccess;
            }
        } catch (Exception e) {
            Logger.error(logTag, "restoreCollectedSongsInner ERROR : " + e.getMessage());
            noticeRestoreStatus(3);
            return false;
        }
        return true;
    }
    /**
     * Same steps as restoreCollectedSongsInner, using the album flag and the album calls of the
     * backup manager.
     */
    public final boolean restoreCollectAlbumsInner() {
        if (PrefUtils.getBoolean(preferences, "key_restore_albums_success", false)) {
            Logger.debug(logTag, "restoreCollectAlbumsInner has restored.");
            return true;
        }
        if (!collectionBackupManager.hasUnrestoredAlbums()) {
            return true;
        }
        List albumList = collectionBackupManager.getUnrestoredAlbums();
        try {
            if (albumList != null && albumList.size() > 0) {
                boolean isAlbumSuccess = collectionBackupManager.restoreAlbums(albumList);
                Logger.debug(logTag, "restoreCollectAlbumsInner size:"
                        + albumList.size() + " success:" + isAlbumSuccess);
                PrefUtils.putBoolean(preferences, "key_restore_albums_success", isAlbumSuccess);
                return isAlbumSuccess;
            }
        } catch (Exception e) {
            Logger.error(logTag, "restoreCollectAlbumsInner ERROR : " + e.getMessage());
            noticeRestoreStatus(3);
            return false;
        }
        return true;
    }

    /**
     * When the overall flag is set, this reports status 1 itself and returns true. Otherwise
     * albums run first and songs only after albums return true, so an album failure leaves
     * isSongSuccess false. For example, albums true and songs false returns false and leaves the
     * overall flag unset, but the album flag stays true, so the next run skips albums and retries
     * only songs.
     */
    public final boolean restoreAllCollectsInner() {
        if (PrefUtils.getBoolean(preferences, "key_restore_all_collects_success", false)) {
            Logger.debug(logTag, "restoreAllCollectsInner has restored.");
            noticeRestoreStatus(1);
            return true;
        }
        long startTime = SystemClock.uptimeMillis();
        boolean isAlbumSuccess = restoreCollectAlbumsInner();
        final long spendTime1 = SystemClock.uptimeMillis() - startTime;
        if (spendTime1 > 50) {
            Logger.debug(logTag, "restoreCollectAlbumsInner spent " + spendTime1 + "ms isAlbumSuccess:" + isAlbumSuccess);
        }
        boolean isSongSuccess = false;
        if (isAlbumSuccess) {
            long startTime2 = SystemClock.uptimeMillis();
            isSongSuccess = restoreCollectedSongsInner();
            final long spendTime2 = SystemClock.uptimeMillis() - startTime2;
            if (spendTime2 > 50) {
                Logger.debug(logTag, "restoreCollectedSongsInner spent " + spendTime2 + "ms isSongSuccess:" + isSongSuccess);
            }
        }
        // The overall flag is written only when both parts succeeded in this run or were already
        // marked done.
        if (isAlbumSuccess && isSongSuccess) {
            PrefUtils.putBoolean(preferences, "key_restore_all_collects_success", true);
        }
        return isAlbumSuccess && isSongSuccess;
    }

    /**
     * Posts under tag "match" with id 0, so each post replaces the previous one with that tag and
     * id. Tapping it sends the MINE_COLLECT intent, and auto-cancel then removes it.
     */
    public final void showNotifications(boolean isSuccess) {
        Logger.info(logTag, "showNotifications matchSuccess:" + isSuccess);
        // restore failed / succeeded text resources
        int titleId = R.string.restore_collects_notifications_fail;
        if (isSuccess) {
            titleId = R.string.restore_collects_notifications_success;
        }
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mineCollectIntent = new Intent("com.smartisan.music.MINE_COLLECT");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one matching PendingIntent across calls
        // and updates it instead of creating another.
        PendingIntent pIntentPlaying = PendingIntent.getActivity(this, 0, mineCollectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String category = getString(R.string.app_name);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.stat_notify_music)
                .setContentTitle(category)
                .setContentText(getString(titleId))
                .setContentIntent(pIntentPlaying)
                .setAutoCancel(true);
        notiManager.notify("match", 0, builder.build());
    }

    /**
     * Clears restoring before reporting; the restoring checks at the end of restoreAllCollects
     * rely on this to avoid a second report. The status is stored even when delivery fails. A
     * callback exception is swallowed and does not fall back to a notification.
     */
    public final void noticeRestoreStatus(int status) {
        Logger.debug(logTag, "noticeRestoreStatus status:" + status + " mIRestoreStatusCallback:" + statusCallback);
        restoring = false;
        PrefUtils.putInt(preferences, "key_restore_match_status",status);
        if (statusCallback != null) {
            try {
                statusCallback.onStatusChanged(status);
            } catch (Exception e) {}
        } else {
            boolean isSuccess = (status == 1);
            showNotifications(isSuccess);
        }
    }
}
