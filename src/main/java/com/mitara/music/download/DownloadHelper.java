/*
 * Queues song downloads with the system DownloadManager and moves each finished file into a
 * per-album folder. A lazily created singleton registers a content observer on the downloads
 * provider; each change is parsed to a download id and, on the main thread, matched against
 * downloadMap before updateView acts on the status. On failure the listener gets -2 and the entry
 * is dropped; on success the temp file is copied to the album folder, scanned and tagged; while
 * running, progress in degrees goes to the listener. Two static maps hold the shared state: idMap
 * from song id to download id, and downloadMap from download id to DownloadEntity. Both public
 * download methods go through checkDownloadEnv, which may ask before using mobile data.
 */
package com.mitara.music.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.app.Activity;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.mitara.music.Constants;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.menu.NetStatePromptDialog;
import com.mitara.music.netease.Song;
import app.download.NetworkUtils;
import app.music.util.FileUtils;
import app.music.util.Logger;
import com.mitara.music.utils.MediaUtil;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;
import com.mitara.music.utils.SingleMediaScanner;
import com.mitara.music.utils.SmartisanMusicUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class DownloadHelper {
    private static final String PATH = Constants.CLOUD_MUSIC_PATH;
    private static final String TEMP_PATH = Environment.getExternalStorageDirectory() + "/smartisan/music/temp";
    /**
     * A .nomedia file tells media scanners to skip the temp folder, so half-written .tmp files are
     * not indexed.
     */
    private static final File nomediaFile = new File(TEMP_PATH, ".nomedia");
    private static DownloadManager downloadManager;
    private static DownloadHelper downloadHelper;
    /**
     * Keyed by song id with the download id as value; downloadMap below goes from download id to
     * entity, and getEntity chains the two.
     */
    private static final HashMap<Long, Long> idMap = new HashMap<Long, Long>();
    private static final HashMap<Long, DownloadEntity> downloadMap = new HashMap<Long,DownloadEntity>();
    /**
     * The observer's changes and the listener calls are posted here because the observer has no
     * handler, so its onChange does not run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registered with descendants enabled, so per-download uris ending in an id also reach
     * onChange.
     */
    private static final Uri downloadUri = Uri.parse("content://downloads/my_downloads");
    /**
     * Set after the user accepts the mobile-data prompt; checkDownloadEnv then skips the prompt
     * for as long as this instance lives.
     */
    private boolean isShowing = false;

    /**
     * The service lookup and observer registration happen once, because instances() constructs
     * only when no instance exists.
     */
    private DownloadHelper() {
        downloadManager = (DownloadManager) SmartisanApplication.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        init(SmartisanApplication.getApplication());
    }

    public static DownloadHelper instances() {
        if (downloadHelper == null) {
            downloadHelper = new DownloadHelper();
        }
        return downloadHelper;
    }

    public void download(final Activity activity, final Song song, final DownloadEntity.DownloadListener downloadListener,final int id3tag) {

        checkDownloadEnv(activity, new Runnable() {
            @Override
            public void run() {
                if(activity != null) {
                    MusicUtils2.showToast(activity, activity.getString(R.string.download_start));
                    // A song already tracked in idMap is skipped, with only the start toast shown
                    // above.
                    if (!idMap.containsKey(song.getId())) {
                        long id = down(activity, song);
                        // down returns -1 when the song has no URL or is already queued or on
                        // disk, and no entity is stored then.
                        if (id > 0 && !downloadMap.containsKey(id)) {
                            DownloadEntity entity = new DownloadEntity(id, song.getId(), song, downloadListener);
                            entity.setId3tag(id3tag);
                            entity.setYear(Integer.parseInt(MediaUtil.getYear(song.getAlbum().getPublishTime())));
                            downloadMap.put(id, entity);
                        }
                    }
                }
            }
        });
    }

    private long down(Context context,Song song) {
        long id = -1;
        String murl = getUrl(song);
        if (null != murl) {
            Uri uri = Uri.parse(murl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Wi-Fi or mobile, but not while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE );
            request.setAllowedOverRoaming(false);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The MIME type comes from the URL's extension, e.g. a URL ending in .mp3 gives
            // audio/mpeg; an unknown extension gives null.
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(murl));
            request.setMimeType(mimeString);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            // The file lands in the temp folder as getTempName plus ".tmp"; updateView rebuilds
            // the same name to find it, so the two must stay in step.
            request.setDestinationInExternalPublicDir("/smartisan/music/temp",  getTempName(song) + ".tmp");
            request.setTitle(song.getName());
            // Only a song that is not yet tracked and not already on disk is queued and gets its id recorded.
            if (!idMap.containsKey(song.getId()) && !MusicUtils.isAlreadyExiest(song)) {
                id = downloadManager.enqueue(request);
                idMap.put(song.getId(), id);
            } else {
                MusicUtils2.showToast(context, song.getName() + " is already exist ! ");
                Logger.d("the id is already exist ! id = " + id);
            }
            Logger.d("request id is " + id + "song.getId() is :" + song.getId() + ".mp3");
        } else {
            Logger.e("null is : " + song);
        }
        return id;
    }

    private String getTempName(Song song) {
        // Both the temp file and the final .mp3 are named from this, so the song id and name must
        // be the same when the download starts and when it completes.
        return song.getId() + "_" + MusicUtils2.sanitizeFileName(song.getName());
    }

    private String getUrl(Song song) {
        // Takes the first non-empty of hurl, nurl, lurl and burl in that order; null when all are
        // empty, which down treats as nothing to download.
        String murl = null;
        if (!TextUtils.isEmpty(song.getHurl())) {
            murl = song.getHurl();
        } else if (!TextUtils.isEmpty(song.getNurl())) {
            murl = song.getNurl();
        } else if (!TextUtils.isEmpty(song.getLurl())) {
            murl = song.getLurl();
        } else if (!TextUtils.isEmpty(song.getBurl())) {
            murl = song.getBurl();
        }
        return murl;
    }

    public void downloadSongList(final Activity activity,final List<Song> mSongs) {

        checkDownloadEnv(activity, new Runnable() {
            @Override
            public void run() {
                if(activity != null) {
                    if(mSongs == null || mSongs.size() <= 0){
                        MusicUtils2.showToast(activity, activity.getString(R.string.no_song));
                        return ;
                    }
                    long id;
                    // i counts songs skipped as already tracked or on disk; only when it equals
                    // the list size is the all-downloaded toast shown.
                    int i = 0;
                    for (Song song : mSongs) {
                        if (!idMap.containsKey(song.getId()) && !MusicUtils.isAlreadyExiest(song)) {
                            // The album folder is made before queueing; if it cannot be made the
                            // loop stops at that song, while songs queued before it keep
                            // downloading.
                            if(fileIsExists(PATH+song.getAlbumName())) {
                                id = down(activity, song);
                                if(!downloadMap.containsKey(id)) {
                                    // No listener here, so progress for list downloads shows only
                                    // in the system notification.
                                    DownloadEntity entity = new DownloadEntity(id, song.getId(), song, null);
                                    // The tag is the song's 1-based place in the list, e.g. the
                                    // third song gets 3.
                                    entity.setId3tag(mSongs.indexOf(song)+1);
                                    entity.setYear(Integer.parseInt(MediaUtil.getYear(song.getAlbum().getPublishTime())));
                                    downloadMap.put(id, entity);
                                }
                            } else {
                                MusicUtils2.showToast(activity, activity.getString(R.string.download_flase));
                                break;
                            }
                        } else {
                            i++;
                        }
                    }
                    if(i == mSongs.size()) {
                        MusicUtils2.showToast(activity, activity.getString(R.string.allmusic_download_scuess));
                    } else {
                        MusicUtils2.showToast(activity, activity.getString(R.string.download_start));
                    }
                }
            }
        });

    }

    private boolean fileIsExists(String mPATH) {
        // Returns true if the path is already a directory; otherwise it tries mkdirs and returns
        // its result, so a plain file at the path yields false.
        File f = new File(mPATH);
        if (!f.exists() || !f.isDirectory()) {
            return f.mkdirs();
        }
        return true;
    }

    private void init(Context context) {
        DownloadChangeObserver downloadObserver = new DownloadChangeObserver(context);
        context.getContentResolver().registerContentObserver(
                downloadUri, true, downloadObserver);
    }

    @SuppressLint("NewApi")
    class DownloadChangeObserver extends ContentObserver {

        Context context;

        public DownloadChangeObserver(Context context) {
            super(null);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Logger.d("onChange uri is : " + uri.toString());
            final long id;
            try {
                // parseId reads the last path segment as a number; a change on the base uri has
                // none and is dropped here.
                id = ContentUris.parseId(uri);
            } catch (NumberFormatException e) {
                return;
            }
            // Changes for downloads this class did not start are ignored. The maps are only
            // touched on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (id > 0 && downloadMap.containsKey(id)) {
                        updateView(context, id);
                    }
                }
            });
        }
    }

    private void updateView(final Context context, final long updateDownloadId) {
        final DownloadEntity entity = downloadMap.get(updateDownloadId);
        // The status query fills the entity's status and sizes, which the switch below and
        // getProgess read.
        MusicUtils.getMusicDownloadStatus(context, updateDownloadId, entity);
        if (entity == null || context == null) return ;
        final DownloadEntity.DownloadListener listener = entity.getListener();
        Logger.d("entity.getDownloadStatus() is : " + entity.getDownloadStatus());
        // Any status other than these three, such as pending or paused, is ignored.
        switch (entity.getDownloadStatus()) {
        // 下载失败返回的值
        case DownloadManager.STATUS_FAILED:
            // Failure is handled only when no file path is found for the download; -2 lets the
            // listener tell failure from the -1 of unknown progress.
            if(MusicUtils.getFilePathFromDownloadId(context, updateDownloadId) == null) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressChangged(-2.0f);
                        }
                    });
                }
                // Dropping both map entries lets the same song be queued again later.
                long removeId = entity.getTrackId();
                idMap.remove(removeId);
                downloadMap.remove(updateDownloadId);
                Logger.d(removeId + " : " + entity.getTitle() + " :" + updateDownloadId + " is downloadfailed !!!---");
            }
            break;

        // 下载成功返回的值
        case DownloadManager.STATUS_SUCCESSFUL:
            Song song = entity.getSong();
            String tempName = getTempName(song);
            String path = TEMP_PATH + "/" + tempName + ".tmp";
            // For album X and temp name 42_Song, this gives PATH + "X/42_Song.mp3".
            final String newSongPath = PATH + song.getAlbumName() + "/" + tempName + ".mp3";
            File completeFile = new File(path);
            if (completeFile.exists()) {
                if(FileUtils.ensureParentDirectory(newSongPath)) {
                    // Copy then delete rather than move; if the copy fails, the temp file and map
                    // entries stay, so a later change for the same id tries again.
                    if(FileUtils.copyFile(path, newSongPath)) {
                        final long trackId = entity.getTrackId();
                        completeFile.delete();
                        // Both the removed temp path and the new file are scanned; only the new
                        // file's scan carries the listener that writes id3tag and year.
                        new SingleMediaScanner(context, new File(path), null);
                        new SingleMediaScanner(context, new File(newSongPath), new CompletedListener(newSongPath, entity.getId3tag(), entity.getYear()));
                        idMap.remove(trackId);
                        downloadMap.remove(updateDownloadId);
                        // Deletes any media store row still pointing at the temp file path.
                        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + " = ? " , new String[]{path});
                    } else {
                        Logger.e("copyFile  error");
                    }
                } else {
                    Logger.e("makeDirs(newSongPath)  error");
                }
            } else {
                Logger.e("completeFile not  exists");
            }
            break;
        case DownloadManager.STATUS_RUNNING:
            if (listener != null) {
                // updateView already runs on the main thread, so this post only defers the call to
                // a later message; the value is 0 to 360 degrees, or -1 while sizes are unknown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgressChangged(entity.getProgess());
                        Logger.d("downloadAngle is : " + entity.getProgess());
                    }
                });
            }
            break;
        }
    }

    private class CompletedListener implements SingleMediaScanner.OnMyScanCompletedListener {
        private final String path;
        private final int id3Tag;
        private final int year;
        public CompletedListener(String path, int id3Tag, int year){
            this.path = path;
            this.id3Tag = id3Tag;
            this.year = year;
        }
        @Override
        public void onScanCompleted(Uri uri) {
            // Without an application object the tags are left as the scan found them.
            if(SmartisanApplication.getApplication() != null) {
                ContentResolver cr = SmartisanApplication.getApplication().getContentResolver();
                MediaUtil.updateDownloadMusicInfo(cr, path, id3Tag, year);
            }
        }
    }

    /**
     * Takes a song id, not a download id, and returns null when that song is not tracked.
     */
    public DownloadEntity getEntity (Long id) {
        DownloadEntity entity = null;
        if (idMap.containsKey(id)) {
            long downID = idMap.get(id);
            entity = downloadMap.get(downID);
        }
        return entity;
    }

    /**
     * Checks run in order: storage present, .nomedia and temp folder, activity, free space,
     * network. The runnable runs at once unless a toast stops it or the mobile-data prompt is
     * shown first.
     */
    private void checkDownloadEnv(Activity act, Runnable runnable) {
        if(!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(act, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            // The .nomedia file is created only once the temp folder exists; an IOException is
            // only printed.
            if (!nomediaFile.exists() && FileUtils.ensureDirectory(TEMP_PATH)) {//add .nomedia file
                try {
                    nomediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(!fileIsExists(TEMP_PATH)) {
                if (act != null) {
                    MusicUtils2.showToast(act, act.getString(R.string.download_flase));
                }
            } else if (act == null) {
                Logger.d("context == null || song == null");
            } else if (!SmartisanMusicUtils.enoughAvailableSpace()) {
                Toast.makeText(act,R.string.low_storage_space, Toast.LENGTH_SHORT).show();
            } else if (NetworkUtils.getNetworkType(act) == -1) {
                Toast.makeText(act,R.string.net_error, Toast.LENGTH_SHORT).show();
            } else if (NetworkUtils.getNetworkType(act) == 0 && !isShowing){
                inMobileNet(act, runnable);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * The queued work runs only when continue is pressed; dismissing the dialog queues nothing.
     * After the first accept, isShowing stops later prompts.
     */
    private void inMobileNet(final Activity act, final Runnable runnable) {
        NetStatePromptDialog mNetStatePromptDialog = new NetStatePromptDialog(act, new NetStatePromptDialog.IPressContinueButtonListener() {
            @Override
            public void onPressed() {
                runnable.run();
                isShowing = true;
            }
        });
        mNetStatePromptDialog.show();
    }
}
