/*
 * Turns a list of songs into queued download rows and reports the outcome as an integer code.
 * downloadSongs sorts the songs, checks the environment and the server's remaining quota, inserts
 * the rows through the content resolver and starts the sync service. showDownloadError turns the
 * returned code into a toast through the messageIds table. Negative codes mean no download
 * started. 0 means it started normally, and 1 means it started after the download storage was
 * switched.
 */
package app.data2;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.SparseIntArray;

import app.account.CloudServiceProvider;
import app.cloud.bean.QualityCodec;
import app.cloud.bean.SongInfo;
import app.data.downloaditem.DownloadItemContract;
import app.data.downloaditem.DownloadItemEditor;
import app.download.NetworkUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.StorageUtils;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.data.SyncService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManager {
    public static DownloadManager instance = new DownloadManager();
    /**
     * Maps each result code to a string resource id. It is filled once by the static block below
     * and read by showDownloadError.
     */
    public static final SparseIntArray messageIds = new SparseIntArray();
    public static final int NO_ERROR = 0;

    /**
     * A code with no entry in messageIds shows nothing. Code 1 shows the "download start" toast
     * and then also shows the storage-changed dialog.
     */
    public static void showDownloadError(Context context, int errorCode) {
        if(messageIds.indexOfKey(errorCode) > -1) {
            ToastManager.getInstance().showMessageById(context, messageIds.get(errorCode));
            if(DownloadManager.DOWNLOAD_ERROR_INTERNAL_STORAGE == errorCode) {
                showErrorDialog(context);
            }
        }
    }

    /**
     * A light-themed dialog with a title, a message and a single button that only dismisses it.
     */
    public static void showErrorDialog(Context context) {
        Resources res = context.getResources();
        AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(res.getString(R.string.storage_path_changed_title))
                .setMessage(res.getString(R.string.storage_path_changed_content))
                .setPositiveButton(res.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    public static final int DOWNLOAD_ERROR_ENVIRONMENT = -3;
    public static final int DOWNLOAD_ERROR_NETWORK = -4;
    public static final int DOWNLOAD_ERROR_STORAGE = -5;
    public static final int DOWNLOAD_ERROR_MEMBER_ONLY = -6;
    public static final int DOWNLOAD_ERROR_VALIDATION_ONLY = -1;
    /**
     * Positive, unlike the error codes. checkDownloadEnv returns it when it moved downloads to
     * external storage, and downloadSongs passes it through as a successful start.
     */
    public static final int DOWNLOAD_ERROR_INTERNAL_STORAGE = 1;
    public static final int DOWNLOAD_ERROR_NOTHING_TO_DOWNLOAD = -2;
    public static final int DOWNLOAD_ERROR_DOWNLOAD_REMAIN_NONE = -7;
    public static final int DOWNLOAD_ERROR_PURE_VIEW_ONLY = -8;
    public static final int DOWNLOAD_ERROR_COMMON_ONLY = -9;
    public static final int DOWNLOAD_ERROR_VALIDATION_ADDED = -10;
    public static final int DOWNLOAD_ERROR_ALL_NOT_DOWNLOAD_AVAILABLE = -11;

    public static final int DOWNLOAD_ERROR_ALL_SONGS_EXIST = -12;
    public static final int DOWNLOAD_ERROR_SONG_EXISTS = -13;

    static {
        messageIds.put(DOWNLOAD_ERROR_VALIDATION_ONLY, R.string.can_not_download);
        messageIds.put(DOWNLOAD_ERROR_ENVIRONMENT, R.string.download_flase);
        messageIds.put(NO_ERROR, R.string.download_start);
        messageIds.put(DOWNLOAD_ERROR_INTERNAL_STORAGE, R.string.download_start);
        messageIds.put(DOWNLOAD_ERROR_NETWORK, R.string.net_error);
        messageIds.put(DOWNLOAD_ERROR_STORAGE, R.string.low_storage_space);
        messageIds.put(DOWNLOAD_ERROR_MEMBER_ONLY, R.string.need_vip_download);
        messageIds.put(DOWNLOAD_ERROR_DOWNLOAD_REMAIN_NONE, R.string.limit_download_quota);
        messageIds.put(DOWNLOAD_ERROR_PURE_VIEW_ONLY, R.string.can_not_download_collect);
        messageIds.put(DOWNLOAD_ERROR_COMMON_ONLY, R.string.can_not_download_album);
        messageIds.put(DOWNLOAD_ERROR_VALIDATION_ADDED, R.string.add_to_playlist);
        messageIds.put(DOWNLOAD_ERROR_ALL_NOT_DOWNLOAD_AVAILABLE, R.string.can_not_download_for_copyright);

        messageIds.put(DOWNLOAD_ERROR_ALL_SONGS_EXIST, R.string.can_not_download_for_all_downloaded);
        messageIds.put(DOWNLOAD_ERROR_SONG_EXISTS, R.string.file_already_exist);
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Passes -1 as the download role, so neither role-specific early return in the three-argument
     * overload can fire.
     */
    public int downloadSongs(List<SongInfo> songInfos, long playlistId) {
        return downloadSongs(songInfos, playlistId, -1);
    }

    public int downloadSongs(List<SongInfo> songInfoList, long playlistId, int downloadRole) {
        int songSize = songInfoList.size();
        // A single song gets extra checks before the general sorting. It is rejected if it already
        // exists on disk and no playlist was given (playlistId -1), or if its upgrade role is
        // non-zero.
        if(songSize == 1) {
            //判断单曲的状态
            SongInfo songInfo = songInfoList.get(0);
            if(playlistId == -1L && songInfo.isFileExist()) {
                return DOWNLOAD_ERROR_SONG_EXISTS;
            }

            int errorcode = ShareHelper2.getDownloadUpgradeRole(songInfo);
            if(errorcode != NO_ERROR) {
                // A non-VIP role error is always mapped and returned. A VIP role error is returned
                // only when the session does not report isUnsupported; otherwise the song goes on
                // to the loop below.
                if(!ShareHelper2.isVipRole(errorcode)) {
                    return mapErrorCode(errorcode);
                } else if(!UserSession.getInstance().isUnsupported()) {
                    return mapErrorCode(errorcode);
                }
            }
        }

        List<ContentValues> downloadItems = new ArrayList<ContentValues>();
        List<SongInfo> validSongs = new ArrayList<SongInfo>();
        List<SongInfo> existSongs = new ArrayList<SongInfo>();
        int invalidSize = 0;
        // Sorts each song into one of three groups. Downloadable songs not yet offline become
        // download rows and valid songs. Downloadable songs already offline, and non-downloadable
        // songs that are local or offline, count as existing. Non-local, non-offline songs that
        // cannot be downloaded add to invalidSize.
        for (SongInfo songInfo : songInfoList) {
            if(ShareHelper2.isDownloadable(songInfo)) {
                if(!MusicUtils2.isSongAvailableOffline(songInfo)) {
                    DownloadItemEditor downloadItem  = toDownloadItem(songInfo, playlistId);
                    downloadItems.add(downloadItem.getValues());
                    validSongs.add(songInfo);
                } else {
                    existSongs.add(songInfo);
                }
            } else {
                if(!songInfo.isLocalSong() && !MusicUtils2.isSongAvailableOffline(songInfo)) {
                    invalidSize++;
                } else {
                    existSongs.add(songInfo);
                }
            }
        }

        Logger.info("downloadSong size:" + songSize + " isDownloadAvailable:" + downloadItems.size()
                + " validSongs:" +validSongs.size() + " existSongs:"+ existSongs.size() + " invalidSize:" + invalidSize);
        // When nothing can be downloaded, role 1 or 2 takes precedence. Otherwise, with 3 songs
        // that all exist, they are added to the playlist and -12 is returned. With 1 invalid and 2
        // existing songs, -11 is returned.
        if(validSongs.size() == 0) {
            if(downloadRole == 1){
                return DOWNLOAD_ERROR_COMMON_ONLY;
            }
            if(downloadRole == 2){
                return DOWNLOAD_ERROR_PURE_VIEW_ONLY;
            }

            if(songSize == existSongs.size()){
                MusicUtils2.addSongsToPlaylist(existSongs, playlistId);
                return DOWNLOAD_ERROR_ALL_SONGS_EXIST;
            }
            if(songSize == (invalidSize + existSongs.size())) {
                return DOWNLOAD_ERROR_ALL_NOT_DOWNLOAD_AVAILABLE;
            }
        }

        boolean startDownload = validSongs.size() > 0;
        boolean songsAdded = false;
        // Exactly one existing song is added to a positive playlist id. The result decides between
        // -10 and -1 below.
        if(existSongs.size() == 1 && playlistId > 0) {
            songsAdded = MusicUtils2.addSongToPlaylist(existSongs.get(0), playlistId);
        }

        if (!startDownload) {
            if (playlistId > 0) {
                if(existSongs.size() == songInfoList.size() && songsAdded) {
                    return DOWNLOAD_ERROR_VALIDATION_ADDED;
                }
                return DOWNLOAD_ERROR_VALIDATION_ONLY;
            }
            return DOWNLOAD_ERROR_NOTHING_TO_DOWNLOAD;
        }

        Context appContext = SmartisanApplication.getApplication();
        // Negative environment codes stop here, before any quota is consumed. A result of 0 or 1
        // is kept and becomes this method's return value at the end.
        int errorCode = checkDownloadEnv(appContext);
        if(errorCode < 0) {
            return errorCode;
        }

        // Keeps only songs whose upgrade role is 3. Only those count against the remaining
        // download quota and are recorded with the cloud service.
        Iterator iterator = validSongs.iterator();
        while(iterator.hasNext()) {
            SongInfo validSong = (SongInfo)iterator.next();
            int role = ShareHelper2.getDownloadUpgradeRole(validSong);
            if(role != 3) {
                iterator.remove();
            }
        }

        // For example, with a remaining quota of 2 and 3 role-3 songs, -7 is returned and nothing
        // is inserted.
        if(CloudServiceProvider.getCloudService().getDownloadRemain() < validSongs.size()) {
            return DOWNLOAD_ERROR_DOWNLOAD_REMAIN_NONE;
        }

        for (SongInfo list : validSongs) {
            CloudServiceProvider.getCloudService().recordDownloadItem(list.getSongId());
        }

        Context app = SmartisanApplication.getApplication();
        // The rows built in the sorting loop are inserted in a single bulkInsert. The sync service
        // is then started with the begin-download action.
        app.getContentResolver().bulkInsert(DownloadItemContract.DOWNLOAD_ITEM_URI, downloadItems.toArray(new ContentValues[downloadItems.size()]));
        Context application = SmartisanApplication.getApplication();
        SyncService.startWithAction(application, "com.mitara.music.BEGIN_DOWNLOAD");
        return errorCode;
    }

    /**
     * Builds the content-provider row for one song with download state 2. Duration is converted
     * from seconds to milliseconds, so 245 becomes 245000. Track encodes disc and track number as
     * cdSerial*1000+track, so disc 2, track 5 becomes 2005.
     */
    public final DownloadItemEditor toDownloadItem(SongInfo songInfo, long playlistId) {
        DownloadItemEditor downloadItem = new DownloadItemEditor();
        downloadItem.setAlbum(songInfo.getAlbumName());
        downloadItem.setAlbumArtist(songInfo.getArtistName());
        downloadItem.setAlbumId(Long.valueOf(songInfo.getAlbumId()));
        downloadItem.setAlbumLogo(songInfo.getAlbumLogo());
        downloadItem.setMimeType("http-stream");
        downloadItem.setArtist(songInfo.getSingers());
        downloadItem.setDownloadState(Long.valueOf(2L));
        downloadItem.setArtistId(Long.valueOf(songInfo.getArtistId()));
        downloadItem.setArtistLogo(songInfo.getArtistLogo());
        downloadItem.setYear(Long.valueOf(songInfo.getYear()));
        downloadItem.setPlaylistId(Long.valueOf(playlistId));
        downloadItem.setData(ShareHelper2.makeEncodedUrl(songInfo));
        downloadItem.setDuration(Long.valueOf(songInfo.getLength() * 1000L));
        downloadItem.setTitle(songInfo.getSongName());
        downloadItem.setId(songInfo.getSongId());
        downloadItem.setTrack(Long.valueOf(songInfo.getCdSerial() * 1000L + songInfo.getTrack()));
        QualityCodec qualityCodec = new QualityCodec(songInfo.getPureViewRoles());
        downloadItem.setPureviewRoles(qualityCodec.toBytes());
        downloadItem.setDownloadPath(getDownloadPath(songInfo));
        return downloadItem;
    }

    /**
     * Songs with upgrade role 6 go to the cache directory. Every other song, or a null song, goes
     * to the temp directory.
     */
    public final String getDownloadPath(SongInfo songInfo){
        if(songInfo != null && ShareHelper2.getDownloadUpgradeRole(songInfo) == 6){
            return "/smartisan/music/cache";
        }
        return "/smartisan/music/temp";
    }

    /**
     * Roles 3 and 6 map to the member-only error; every other value maps to -1.
     */
    public static int mapErrorCode(int errorCode) {
        switch (errorCode) {
            case 3:
            case 6:
                return DOWNLOAD_ERROR_MEMBER_ONLY;
        }
        return DOWNLOAD_ERROR_VALIDATION_ONLY;
    }

    /**
     * Null context and missing network are checked first. When internal storage lacks space, the
     * path type is reset to 0, the directory switches to external storage and 1 is remembered. The
     * space check and temp-directory preparation then run on whichever directory is chosen.
     */
    public final int checkDownloadEnv(Context context) {
        if(context == null) {
            Logger.error("checkDownloadEnv context == null");
            return DOWNLOAD_ERROR_ENVIRONMENT;
        } else if(!(NetworkUtils.isNetworkAvailable(context))) {
            return DOWNLOAD_ERROR_NETWORK;
        } else {
            int errorCode = 0;
            File downloadDir = StorageUtils.getStorageDir(context, "storage_path_music");
            if(!StorageUtils.isInExternalStorage(downloadDir) && !StorageUtils.hasEnoughSpace(downloadDir)) {
                StorageUtils.setStoragePathType(context, 0);
                downloadDir = new File(StorageUtils.getExternalStoragePath());
                errorCode = 1;
            }

            if(!StorageUtils.hasEnoughSpace(downloadDir)) {
                return DOWNLOAD_ERROR_STORAGE;
            } else if(!StorageUtils.prepareTempDir(downloadDir)) {
                return DOWNLOAD_ERROR_ENVIRONMENT;
            }
            return errorCode;
        }
    }

}
