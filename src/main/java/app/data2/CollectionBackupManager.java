/*
 * Keeps the on-device lists of collected playlists, albums, artists and songs in content-provider
 * tables and keeps them in step with a cloud collection service. Reads build selections from two
 * columns: sync_state, where 1 is written for rows known to the server, and COLUMN3, where 1 marks
 * a removed row and 2 a song flagged by markSongsInvalid. Writes follow one pattern: a batch of
 * updates keyed by id, then a bulk insert of only the items whose update matched no row. Remote
 * calls run only while UserSession reports a bound account. Most public entry points wrap one of
 * these steps in an rx Observable that emits a single value and completes. A second path copies
 * the current song and album tables into the V1 tables, and later rebuilds entries from them by
 * searching the cloud catalogue.
 */
package app.data2;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import app.music.util.PrefUtils;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.QualityInfo;
import app.cloud.bean.QualityCodec;
import app.cloud.bean.SongInfo;
import app.account.CloudServiceProvider;
import app.database.audio.AudioQuery;
import app.database.audio.AudioRow;
import app.data.collect.CollectAlbumContract;
import app.data.collect.CollectArtistsContract;
import app.data.collect.CollectContract;
import app.data.collect.CollectSongsContract;
import app.data.netaudio.AudioNetCursor;
import app.data.netaudio.AudioNetQuery;
import app.data.netaudio.AudioNetUpdater;
import app.download.NetworkUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.cloudservice.response.AlbumsResponse;
import com.mitara.music.cloudservice.response.BaseCloudResponse;
import com.mitara.music.cloudservice.response.SongsResponse;
import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class CollectionBackupManager {

    /**
     * The one shared instance. getInstance creates it lazily, and the field stays public and
     * writable.
     */
    public static CollectionBackupManager sInstance;
    /**
     * Application context taken when the instance is built. Every resolver call that goes through
     * this field uses it, so no Activity is held.
     */
    public Context context = SmartisanApplication.getApplication();

    /**
     * Synchronized so that two threads racing on the first call cannot each build an instance and
     * leave callers with different copies.
     */
    public synchronized static CollectionBackupManager getInstance() {
        if (sInstance == null) {
            sInstance = new CollectionBackupManager();
        }
        return sInstance;
    }

    /**
     * True when the V1 album table still has at least one entry that no restore pass has marked
     * and that is not removed. The cursor is closed in finally even though the method returns
     * inside the try. A null cursor counts as "nothing to restore".
     */
    public boolean hasUnrestoredAlbums() {
        ContentResolver resolver = context.getContentResolver();
        // "is_restore_success IS NULL" picks rows that updateRestoreAlbums has not stamped yet.
        // The COLUMN3 test keeps NULL as well as any value other than 1, so rows never marked
        // removed still match.
        Cursor cursor = resolver.query(CollectAlbumContract.V1_COLLECT_ALBUM_URI, null,
                "is_restore_success IS NULL AND(COLUMN3 != 1 OR COLUMN3 IS NULL)",
                null, null);
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                return count > 0;
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Same check as hasUnrestoredAlbums, run against the V1 song table. It turns false once
     * updateRestoreSongs has written any non-null is_restore_success to every remaining row.
     */
    public boolean hasUnrestoredSongs() {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CollectSongsContract.V1_COLLECT_SONGS_URI, null,
                "is_restore_success IS NULL AND(COLUMN3 != 1 OR COLUMN3 IS NULL)",
                null, null);
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                return count > 0;
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Loads the V1 album rows that hasUnrestoredAlbums counts, in provider order. It returns an
     * empty list, never null, when the cursor is null or empty. These are the inputs that
     * restoreAlbums expects.
     */
    public List<AlbumInfo> getUnrestoredAlbums() {
        List<AlbumInfo> unrestoredAlbums = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CollectAlbumContract.V1_COLLECT_ALBUM_URI, null,
                "is_restore_success IS NULL AND(COLUMN3 != 1 OR COLUMN3 IS NULL)",
                null, null);
        if (cursor != null) {
            try {
                // moveToFirst returns false on an empty cursor. That skips the loop, and the list
                // stays empty.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        AlbumInfo albumInfo = cursorToAlbum(cursor);
                        unrestoredAlbums.add(albumInfo);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return unrestoredAlbums;
    }

    /**
     * Loads unrestored V1 song rows with cursorToSongBasic, so each SongInfo has ids, names,
     * logos, track, length in seconds and decoded roles, but no path or song_state. restoreSongs
     * only needs the name and the singers from these.
     */
    public List<SongInfo> getUnrestoredSongs() {
        List<SongInfo> unRestoredSongs = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CollectSongsContract.V1_COLLECT_SONGS_URI, null,
                "is_restore_success IS NULL AND(COLUMN3 != 1 OR COLUMN3 IS NULL)",
                null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        SongInfo songInfo = cursorToSongBasic(cursor);
                        unRestoredSongs.add(songInfo);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return unRestoredSongs;
    }

    /**
     * Matches rows that are both removed (COLUMN3 = 1) and carry sync_state 1. The clear* methods
     * use it so they only purge removals that were already written with sync_state 1.
     */
    public final String deletedSelection() {
        return "sync_state = 1 AND COLUMN3 = 1";
    }


    /**
     * Turns ids into a comma list for an SQL IN clause. For example, [4, 9, 12] appends "4,9,12,"
     * and then loses the final comma, giving "4,9,12". A null or empty list gives "", so the
     * caller's clause reads "in ()".
     */
    public String joinIds(List<Long> ids) {
        final String result;
        if (ids == null || ids.isEmpty()) {
            result = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (long aid : ids) {
                builder.append(aid);
                builder.append(",");
            }
            // The loop leaves a trailing comma after the last id. This removes it, and it is safe
            // because the non-empty branch appended at least one id.
            int index = builder.length() - 1;
            builder.deleteCharAt(index);
            result = builder.toString();
        }
        return result;
    }

    /**
     * Fire-and-forget remote removal. It copies the varargs into a boxed list for the service call
     * and prints any Throwable instead of rethrowing it, so callers get no sign of success or
     * failure and no local row is touched.
     */
    public void removeSongsFromCollection(long... songIds) {
        try {
            ArrayList<Long> list = new ArrayList<>();
            for (long tid : songIds) {
                list.add(tid);
            }
            CloudServiceProvider.getCloudService().removeSongFromCollection(list);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On subscribe, asks the cloud service to unfollow each artist in turn while an account is
     * bound. It then marks the local artist rows removed and emits whether any row changed. The
     * local step runs even when no account is bound.
     */
    public Observable<Boolean> observeUnfollowArtists(final long... artistsIds) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (UserSession.getInstance().isBind()) {
                    try {
                        // One unfollowArtist request per id, each with a fresh map holding the key
                        // "id". An exception stops the loop, so later ids are not sent.
                        for (int i = 0; i < artistsIds.length; i++) {
                            HashMap<String,Object> map = new HashMap<String,Object>();
                            map.put("id",artistsIds[i]);
                            CloudServiceProvider.getCloudService().unfollowArtist(map);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
                try {
                    // markArtistsDeleted writes COLUMN3 "1" and sync_state "0". Because sync_state
                    // is not 1, these rows do not match deletedSelection until something sets
                    // sync_state to 1.
                    boolean result =  markArtistsDeleted(artistsIds);
                    subscriber.onNext(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }

        });
    }

    /**
     * Physically removes playlist rows that are marked removed and have sync_state 1.
     * markCollectionsDeleted writes exactly that pair, so it feeds this purge directly.
     */
    public void clearCollections() {
        context.getContentResolver().delete(CollectContract.COLLECT_URI,
                deletedSelection(), null);
    }

    /**
     * Purges artist rows matching deletedSelection. markArtistsDeleted sets sync_state 0, so those
     * rows wait here until markArtistDirty or a save sets sync_state 1.
     */
    public void clearArtists() {
        context.getContentResolver().delete(CollectArtistsContract.COLLECT_ARTISTS_URI,
                deletedSelection(), null);
    }

    /**
     * Same purge for albums. markAlbumsDeleted leaves sync_state 0, so freshly removed albums are
     * kept until their sync_state becomes 1.
     */
    public void clearAlbums() {
        context.getContentResolver().delete(CollectAlbumContract.COLLECT_ALBUM_URI,
                deletedSelection(), null);
    }

    /**
     * Same purge for songs. markSongsDeleted writes sync_state 0, so only songs that reached
     * sync_state 1 with COLUMN3 = 1 are dropped.
     */
    public void clearSongs() {
        context.getContentResolver().delete(CollectSongsContract.COLLECT_SONGS_URI,
                deletedSelection(), null);
    }

    /** Marks the cloud data as synced, so CloudSyncer.sync does not run again. */
    public void completeSync() {
        // Stores the flag in the shared preferences file named after the package, opened
        // MODE_PRIVATE.
        PrefUtils.putBoolean(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE),
                "is_sync_cloud_data", true);
    }

    /**
     * Wipes local collection data in one applyBatch. The unlike-song table, artists, albums and
     * playlists lose every row. The song table loses only rows with song_state 0, so rows with any
     * other song_state stay. Operations run in list order.
     */
    public void clearAllTables() {
        ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(buildDeleteAllOperation(UnlikeSongColumns.CONTENT_URI));
        operations.add(buildDeleteAllOperation(CollectArtistsContract.COLLECT_ARTISTS_URI));
        operations.add(buildDeleteUnsyncedOperation(CollectSongsContract.COLLECT_SONGS_URI));
        operations.add(buildDeleteAllOperation(CollectAlbumContract.COLLECT_ALBUM_URI));
        operations.add(buildDeleteAllOperation(CollectContract.COLLECT_URI));
        try {
            // On RemoteException or OperationApplicationException the trace is printed and nothing
            // is logged. Deletions the provider applied before the failure are not undone here.
            ContentProviderResult[] updated = resolver.applyBatch("com.mitara.music.data.provider", operations);
            // applyBatch returns one result per operation, in order. Each log line pairs the
            // result's uri with its deleted-row count.
            for (ContentProviderResult result : updated) {
                Logger.info("ClearTable",  result.uri + " deleted count : " + result.count);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
    /**
     * "1=1" is a selection that holds for every row, so the delete empties the table. The provider
     * may treat it differently from a null selection, for example in the count it returns.
     */
    public final ContentProviderOperation buildDeleteAllOperation(Uri uri) {
        return ContentProviderOperation.newDelete(uri).withSelection("1=1", null).build();
    }

    /**
     * Matches only rows with song_state 0, the state this class gives songs known by a server id.
     * Rows in any other state survive clearAllTables.
     */
    public final ContentProviderOperation buildDeleteUnsyncedOperation(Uri uri){
        return ContentProviderOperation.newDelete(uri).withSelection("song_state = 0", null).build();
    }

    /**
     * Removes songs from the collection. Songs in state 0 are taken as server ids. All others are
     * taken as local ids: resolveSongIds moves those with a known net id into the server list, and
     * the rest go into collectedList. Local rows for collectedList are deleted outright, while
     * server ids go through removeSongsByIds. True only when both parts report success.
     */
    public boolean deleteSongs(boolean isLocalCollected, SongInfo... songs) {
        ArrayList<Long> serverIdList = new ArrayList<>();
        ArrayList<Long> collectedList = new ArrayList<>();
        List<Long> pathedSongList = new ArrayList<>();
        for (SongInfo songInfo: songs) {
            if (songInfo.getSongState() == 0) {
                serverIdList.add(songInfo.getSongId());
            } else {
                pathedSongList.add(songInfo.getSongId());
            }
        }
        // songInfoMap is null here, so resolveSongIds only shifts ids between lists and does not
        // re-key any map. An empty pathed list returns early and leaves collectedList empty, and
        // deleteCollectSongs then returns true.
        resolveSongIds(pathedSongList, serverIdList, collectedList, null);
        boolean deletePathTasks = deleteCollectSongs(collectedList);
        boolean deleteServerTasks = removeSongsByIds(isLocalCollected, serverIdList);
        return deletePathTasks && deleteServerTasks;
    }

    /**
     * Maps the current playlist row to a MusicCollection. getColumnIndexOrThrow throws
     * IllegalArgumentException if any of the six columns is missing, so the query must use a
     * projection that includes them; a null projection does. It does not move the cursor.
     */
    public final MusicCollection cursorToCollection(Cursor cursor) {
        MusicCollection collection = new MusicCollection();
        int idIndex = cursor.getColumnIndexOrThrow("list_id");
        collection.setCollectionId(cursor.getInt(idIndex));
        int nameIndex = cursor.getColumnIndexOrThrow("collect_name");
        collection.setCollectionName(cursor.getString(nameIndex));
        int logoIndex = cursor.getColumnIndexOrThrow("collect_logo");
        collection.setCollectionLogo(cursor.getString(logoIndex));
        int countIndex = cursor.getColumnIndexOrThrow("song_count");
        collection.setSongCount(cursor.getInt(countIndex));
        int userNameIndex =
                cursor.getColumnIndexOrThrow("user_name");
        collection.setUserName(cursor.getString(userNameIndex));
        int userIdIndex = cursor.getColumnIndexOrThrow("user_id");
        collection.setUserId(cursor.getInt(userIdIndex));
        return collection;
    }

    /**
     * Builds the playlist selection from two flags. isLocalCollected adds "sync_state != 1",
     * keeping rows not yet synced. fromServer picks removed rows (COLUMN3 = 1) instead of live
     * ones. For example, (true, false) gives "sync_state != 1 AND (COLUMN3 != 1  OR COLUMN3 IS
     * NULL )", and (false, true) gives "(COLUMN3 = 1)".
     */
    public List<MusicCollection> getCollections(boolean isLocalCollected, boolean fromServer) {
        StringBuilder selectBuilder = new StringBuilder();
        if (isLocalCollected) {
            selectBuilder.append("sync_state != 1");
            selectBuilder.append(" AND ");
        }
        selectBuilder.append("(");
        selectBuilder.append("COLUMN3");
        // The parentheses matter in the live branch. Without them, the OR would bind looser than
        // the sync_state AND and pull in synced rows with a NULL COLUMN3.
        if (fromServer) {
            selectBuilder.append(" = 1)");
        } else {
            selectBuilder.append(" != 1 ");
            selectBuilder.append(" OR ");
            selectBuilder.append("COLUMN3");
            selectBuilder.append(" IS NULL ");
            selectBuilder.append(")");
        }
        // Local-only lists come back newest-inserted first by table_id. Otherwise rows sort by the
        // saved time, newest first, with list_id breaking ties so equal times keep a stable order.
        StringBuilder declBuilder = new StringBuilder();
        if (isLocalCollected) {
            declBuilder.append("table_id").append(" DESC");
        } else {
            declBuilder.append("sort_time_index").append(" DESC ");
            declBuilder.append(", ");
            declBuilder.append("list_id").append(" DESC");
        }
        String selection = selectBuilder.toString();
        String orderBy = declBuilder.toString();
        ContentResolver resolver = context.getContentResolver();
        // The projection is null, so every column is returned, which both cursorToCollection and
        // the sort_time_index lookup below need.
        Cursor cursor = resolver.query(CollectContract.COLLECT_URI, null, selection, null, orderBy);
        List<MusicCollection> collectionList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    MusicCollection collection = cursorToCollection(cursor);
                    // The date is filled from sort_time_index, the value the save methods set from
                    // the item's date or from the current time when the date is 0 or less.
                    int sortTimeIndex = cursor.getColumnIndexOrThrow("sort_time_index");
                    collection.setDate(cursor.getLong(sortTimeIndex));
                    collectionList.add(collection);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed only on the normal path. If mapping throws, the cursor is left
            // to the exception's caller.
            cursor.close();
        }
        return collectionList;
    }

    /**
     * Sets sync_state 1 on the given album rows. It reports true only when the number of updated
     * rows equals the list size. For example, [7, 7] updates one row against a size of 2 and
     * returns false, and an id with no row also makes it false.
     */
    public Boolean markAlbumsDirty(List<Long> albumIdList) {
        final int listSize = albumIdList.size();
        ContentValues values = new ContentValues();
        values.put("sync_state", 1);
        // TextUtils.join gives the same comma list as joinIds. For example, [3, 8] becomes
        // "album_id in (3,8)".
        String where = "album_id in (" + TextUtils.join(",", albumIdList) + ")";
        ContentResolver resolver = context.getContentResolver();
        int result = resolver.update(CollectAlbumContract.COLLECT_ALBUM_URI, values, where, null);
        return listSize == result;
    }

    /**
     * Same as markAlbumsDirty but for playlists keyed by list_id, built with joinIds. Duplicate or
     * unknown ids make the row count differ from the list size and give false.
     */
    public Boolean markCollectionsDirty(List<Long> collectionIdList) {
        final int listSize = collectionIdList.size();
        ContentValues values = new ContentValues();
        values.put("sync_state", 1);
        String where = "list_id in (" + joinIds(collectionIdList) + ")";
        ContentResolver resolver = context.getContentResolver();
        int result = resolver.update(CollectContract.COLLECT_URI, values, where, null);
        return listSize == result;
    }

    /**
     * Sets sync_state 1 on collected songs by song_id. Every row with a given song_id is updated,
     * so two rows sharing an id push the count past the list size and give false.
     */
    public Boolean markSongsDirty(List<Long> songIdList) {
        final int listSize = songIdList.size();
        ContentValues values = new ContentValues();
        values.put("sync_state", 1);
        String where = "song_id in (" + joinIds(songIdList) + ")";
        ContentResolver resolver = context.getContentResolver();
        int result = resolver.update(CollectSongsContract.COLLECT_SONGS_URI, values, where, null);
        return listSize == result;
    }

    /**
     * Single-artist form. True only when exactly one row changed, so a missing artist and
     * duplicate artist rows both give false. The Long is concatenated as is, so a null id yields
     * "artist_id in (null)".
     */
    public Boolean markArtistDirty(Long artistId) {
        ContentValues values = new ContentValues();
        values.put("sync_state", 1);
        String where = "artist_id in (" + artistId + ")";
        ContentResolver resolver = context.getContentResolver();
        int result = resolver.update(CollectArtistsContract.COLLECT_ARTISTS_URI, values, where, null);
        return 1 == result;
    }

    // sortType 0 orders by collect time, any other value by title
    public final List<SongInfo> getSongs(boolean isLocalCollected, boolean isServerRemoved, int sortType) {
        // Builds the same selection as getCollections. isLocalCollected keeps rows with sync_state
        // other than 1, and isServerRemoved switches from live rows to removed ones.
        StringBuilder selectBuilder = new StringBuilder();

        if (isLocalCollected) {
            selectBuilder.append("sync_state != 1");
            selectBuilder.append(" AND ");
        }

        selectBuilder.append("(");
        selectBuilder.append("COLUMN3");
        if (isServerRemoved) {
            selectBuilder.append(" = 1)");
        } else {
            selectBuilder.append(" != 1 ");
            selectBuilder.append(" OR ");
            selectBuilder.append("COLUMN3");
            selectBuilder.append(" IS NULL ");
            selectBuilder.append(")");
        }
        String orderBy;
        // With sortType 0, local-only lists sort by table_id, otherwise by saved time. Any other
        // sortType orders by the title key, then by pinyin_name to break ties.
        if (sortType == 0) {
            if (isLocalCollected) {
                orderBy = "table_id DESC";
            } else {
                orderBy = "sort_time_index DESC ";
            }
        } else {
            orderBy = "title_key_index,pinyin_name";
        }
        // querySongs fills path, song_state, restore result and flag, and runs checkFileExist on
        // each song. It swallows query errors and returns what it read.
        return querySongs(selectBuilder.toString(), orderBy);
    }

    /**
     * Lists albums with the same selection scheme as getSongs. Each AlbumInfo also carries its
     * restore result and its saved time. With sortType 0 the non-local order breaks equal times by
     * album_id, newest first.
     */
    public final List<AlbumInfo> getAlbums(boolean isLocalCollected, boolean isServerRemoved,
                                      int sortType) {
        StringBuilder selectBuilder = new StringBuilder();
        if (isLocalCollected) {
            selectBuilder.append("sync_state != 1");
            selectBuilder.append(" AND ");
        }
        selectBuilder.append("(");
        selectBuilder.append("COLUMN3");
        if (isServerRemoved) {
            selectBuilder.append(" = 1)");
        } else {
            selectBuilder.append(" != 1 ");
            selectBuilder.append(" OR ");
            selectBuilder.append("COLUMN3");
            selectBuilder.append(" IS NULL ");
            selectBuilder.append(")");
        }
        String selection = selectBuilder.toString();
        String orderBy;
        if (sortType == 0) {
            if (isLocalCollected) {
                orderBy = "table_id DESC";
            } else {
                orderBy = "sort_time_index DESC , album_id DESC";
            }
        } else {
            orderBy = "title_key_index,pinyin_name";
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CollectAlbumContract.COLLECT_ALBUM_URI, null, selection,
                null, orderBy);
        List<AlbumInfo> albumList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    AlbumInfo albumInfo = cursorToAlbum(cursor);
                    // getInt returns 0 for a NULL column, so albums that never went through a
                    // restore read as 0 rather than unset.
                    int restoreSuccessIndex = cursor
                            .getColumnIndexOrThrow("is_restore_success");
                    albumInfo.setRestoreSuccess(cursor.getInt(restoreSuccessIndex));
                    int sortTimeIndex = cursor.getColumnIndexOrThrow("sort_time_index");
                    albumInfo.setDate(cursor.getLong(sortTimeIndex));
                    albumList.add(albumInfo);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return albumList;
    }

    /**
     * Lists artists with the same live or removed and local-only filters. The order is always
     * newest row first by table_id, with no sort option.
     */
    public final List<Artist2> getArtists(boolean isLocalCollected, boolean isServerRemoved) {
        StringBuilder selectBuilder = new StringBuilder();
        if (isLocalCollected) {
            selectBuilder.append("sync_state != 1");
            selectBuilder.append(" AND ");
        }
        selectBuilder.append("(");
        selectBuilder.append("COLUMN3");
        if (isServerRemoved) {
            selectBuilder.append(" = 1)");
        } else {
            selectBuilder.append(" != 1 ");
            selectBuilder.append(" OR ");
            selectBuilder.append("COLUMN3");
            selectBuilder.append(" IS NULL ");
            selectBuilder.append(")");
        }
        String selection = selectBuilder.toString();
        String orderBy = "table_id DESC";
        ContentResolver resolver = context.getContentResolver();
        // The contract's projection is used here rather than null. It has to include every column
        // cursorToArtist asks for, or getColumnIndexOrThrow throws.
        Cursor cursor = resolver.query(CollectArtistsContract.COLLECT_ARTISTS_URI, CollectArtistsContract
                .getProjection(), selection, null, orderBy);
        List<Artist2> artistList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Artist2 artist = cursorToArtist(cursor);
                    artistList.add(artist);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return artistList;
    }


    /**
     * Maps the current artist row. count_likes fills the fan count, recommends fills the share
     * count, and COLUMN1 is read as the area text.
     */
    public final Artist2 cursorToArtist(Cursor cursor) {
        Artist2 artist = new Artist2();
        int idIndex = cursor.getColumnIndexOrThrow("artist_id");
        artist.setArtistId(cursor.getLong(idIndex));
        int nameIndex = cursor.getColumnIndexOrThrow("artist_name");
        artist.setArtistName(cursor.getString(nameIndex));
        int logoIndex = cursor.getColumnIndexOrThrow("artist_logo");
        artist.setArtistLogo(cursor.getString(logoIndex));
        int categoryIndex = cursor.getColumnIndexOrThrow("category");
        artist.setCategory(cursor.getInt(categoryIndex));
        int fansIndex = cursor.getColumnIndexOrThrow("count_likes");
        artist.setFans(cursor.getInt(fansIndex));
        int shareIndex = cursor.getColumnIndexOrThrow("recommends");
        artist.setShareCount(cursor.getInt(shareIndex));
        int areaIndex = cursor.getColumnIndexOrThrow("COLUMN1");
        artist.setArea(cursor.getString(areaIndex));
        return artist;
    }

    /**
     * Emits all live albums, including synced ones, ordered by saved time and then album_id,
     * newest first. Query work happens on whichever scheduler the subscriber uses.
     */
    public Observable<List<AlbumInfo>> observeAlbums() {
        return Observable.create(new Observable.OnSubscribe<List<AlbumInfo>>() {
            @Override
            public void call(Subscriber<? super List<AlbumInfo>> subscriber) {
                try {
                    List<AlbumInfo> result = getAlbums(false, false, 0);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Same album set as observeAlbums, but sorted by title key and pinyin_name.
     */
    public Observable<List<AlbumInfo>> observeAlbumsByName() {
        return Observable.create(new Observable.OnSubscribe<List<AlbumInfo>>() {
            @Override
            public void call(Subscriber<? super List<AlbumInfo>> subscriber) {
                try {
                    List<AlbumInfo> result = getAlbums(false, false, 1);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Emits every live artist, synced or not, newest row first.
     */
    public Observable<List<Artist2>> observeArtists() {
        return Observable.create(new Observable.OnSubscribe<List<Artist2>>() {
            @Override
            public void call(Subscriber<? super List<Artist2>> subscriber) {
                try {
                    List<Artist2> result = getArtists(false, false);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Emits all live songs sorted by sort_time_index, newest first. observeSongsByTime issues the
     * identical query.
     */
    public Observable<List<SongInfo>> observeSongs() {
        return Observable.create(new Observable.OnSubscribe<List<SongInfo>>() {
            @Override
            public void call(Subscriber<? super List<SongInfo>> subscriber) {
                try {
                    List<SongInfo> result = getSongs(false, false, 0);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Live songs sorted by title key, then pinyin_name.
     */
    public Observable<List<SongInfo>> observeSongsByName() {
        return Observable.create(new Observable.OnSubscribe<List<SongInfo>>() {
            @Override
            public void call(Subscriber<? super List<SongInfo>> subscriber) {
                try {
                    List<SongInfo> result = getSongs(false, false, 1);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Emits all live playlists sorted by saved time, then list_id, newest first.
     */
    public Observable<List<MusicCollection>> observeCollections() {
        return Observable.create(new Observable.OnSubscribe<List<MusicCollection>>() {
            @Override
            public void call(Subscriber<? super List<MusicCollection>> subscriber) {
                try {
                    List<MusicCollection> result =  getCollections(false, false);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Emits albums marked removed (COLUMN3 = 1), whatever their sync_state, sorted like
     * observeAlbums.
     */
    public Observable<List<AlbumInfo>> observeDeletedAlbums() {
        return Observable.create(new Observable.OnSubscribe<List<AlbumInfo>>() {
            @Override
            public void call(Subscriber<? super List<AlbumInfo>> subscriber) {
                try {
                    List<AlbumInfo> result = getAlbums(false, true, 0);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Emits artists marked removed, newest row first.
     */
    public Observable<List<Artist2>> observeDeletedArtists() {
        return Observable.create(new Observable.OnSubscribe<List<Artist2>>() {
            @Override
            public void call(Subscriber<? super List<Artist2>> subscriber) {
                try {
                    List<Artist2> result = getArtists(false, true);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Emits playlists marked removed. Once clearCollections runs, those with sync_state 1 are gone
     * from this list.
     */
    public Observable<List<MusicCollection>> observeDeletedCollections() {
        return Observable.create(new Observable.OnSubscribe<List<MusicCollection>>() {
            @Override
            public void call(Subscriber<? super List<MusicCollection>> subscriber) {
                try {
                    List<MusicCollection> result =  getCollections(false, true);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Selects exactly the rows markSongsDeleted leaves behind when the server refused a removal:
     * server songs (state 0) marked removed with sync_state 0. They come oldest first by table_id.
     */
    public Observable<List<SongInfo>> observePendingSongDeletes() {
        return Observable.create(new Observable.OnSubscribe<List<SongInfo>>() {
            @Override
            public void call(Subscriber<? super List<SongInfo>> subscriber) {
                try {
                    String selection = "sync_state = 0 AND song_state = 0 AND COLUMN3 = 1 ";
                    String orderBy = "table_id asc";
                    List<SongInfo> result = querySongs(selection, orderBy);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Albums that are live and not yet at sync_state 1, newest row first.
     */
    public Observable<List<AlbumInfo>> observeUnsyncedAlbums() {
        return Observable.create(new Observable.OnSubscribe<List<AlbumInfo>>() {
            @Override
            public void call(Subscriber<? super List<AlbumInfo>> subscriber) {
                try {
                    List<AlbumInfo> result = getAlbums(true, false, 0);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Server songs (state 0) with sync_state 0 that are not removed, oldest first. These are the
     * rows written when the remote add failed or was skipped.
     */
    public Observable<List<SongInfo>> observePendingSongSync() {
        return Observable.create(new Observable.OnSubscribe<List<SongInfo>>() {
            @Override
            public void call(Subscriber<? super List<SongInfo>> subscriber) {
                try {
                    String selection = "sync_state = 0 AND song_state = 0 AND (COLUMN3 != 1 OR COLUMN3 IS NULL)";
                    String orderBy = "table_id asc";
                    List<SongInfo> result = querySongs(selection, orderBy);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Live playlists whose sync_state is not 1, newest row first.
     */
    public Observable<List<MusicCollection>> observeUnsyncedCollections() {
        return Observable.create(new Observable.OnSubscribe<List<MusicCollection>>() {
            @Override
            public void call(Subscriber<? super List<MusicCollection>> subscriber) {
                try {
                    List<MusicCollection> result =  getCollections(true, false);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Runs the same query as observeSongs: live songs, newest saved time first.
     */
    public Observable<List<SongInfo>> observeSongsByTime() {
        return Observable.create(new Observable.OnSubscribe<List<SongInfo>>() {
            @Override
            public void call(Subscriber<? super List<SongInfo>> subscriber) {
                try {
                    List<SongInfo> result = getSongs(false, false, 0);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Reads every song_id from the unlike-song table with no selection or order, so it returns
     * them in provider order. It returns an empty list when the cursor is null or empty.
     */
    public List<Long> getSongIds() {
        String[] columns = new String[]{"song_id"};
        Context mContext = SmartisanApplication.getApplication();
        Cursor c = mContext.getContentResolver().query(UnlikeSongColumns.CONTENT_URI, columns, null, null, null);
        ArrayList<Long> list = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // Index 0 is correct because the projection requests only the song_id column.
                    long songID = c.getLong(0);
                    list.add(songID);
                } while (c.moveToNext());
            }
            c.close();
        }
        return list;
    }

    /**
     * Rx wrapper around getSongIds that emits the full id list once.
     */
    public Observable<List<Long>> observeSongIds() {
        return Observable.create(new Observable.OnSubscribe<List<Long>>() {
            @Override
            public void call(Subscriber<? super List<Long>> subscriber) {
                try {
                    List<Long> result = getSongIds();
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Stamps is_restore_success = 1 on the V1 album rows for each given album, one update per
     * album_id, so hasUnrestoredAlbums stops counting them. restoreAlbums calls it with the full
     * input list after the matched albums were saved.
     */
    public boolean updateRestoreAlbums(List<AlbumInfo> collAllAlbums) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        final int size = collAllAlbums.size();
        for (AlbumInfo albumInfo: collAllAlbums) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(CollectAlbumContract.V1_COLLECT_ALBUM_URI);
            String selection = "album_id = ? ";
            String[] selectionArg = new String[]{
                    String.valueOf(albumInfo.getAlbumId())
            };
            builder.withSelection(selection, selectionArg);
            builder.withValue("is_restore_success", 1);
            operations.add(builder.build());
        }
        ContentProviderResult[] results = null;
        try {
            // If the batch throws, results stays null and the method returns false.
            results = resolver.applyBatch("com.mitara.music.data.provider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        if (results != null) {
            Logger.debug( "updateBackupCollectAlbumsToDb size:" + size + " results:" + results.length);
            // applyBatch yields one result per operation, so this compares the operation count
            // with the input size. It does not check how many rows each update touched.
            return size == results.length;
        }
        return false;
    }

    /**
     * Writes each song's own restore value into its V1 row by song_id. A song whose restore value
     * is 0 is still stamped, so it also leaves the unrestored set, since that set selects on IS
     * NULL.
     */
    public boolean updateRestoreSongs(List<SongInfo> songList) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        final int size = songList.size();
        for (SongInfo songInfo: songList) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(CollectSongsContract.V1_COLLECT_SONGS_URI);
            String selection = "song_id = ? ";
            String[] selectionArg = new String[]{
                    String.valueOf(songInfo.getSongId())
            };
            builder.withSelection(selection, selectionArg);
            builder.withValue("is_restore_success", songInfo.getRestoreSuccess());
            operations.add(builder.build());
        }
        ContentProviderResult[] results = null;
        try {
            results = resolver.applyBatch("com.mitara.music.data.provider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        if (results != null) {
            Logger.debug( "updateBackupCollectSongsToDb size:"
                    + size + " results:" + results.length);

            return size == results.length;
        }
        return false;
    }

    /**
     * Upserts playlists. First, one update per list_id sets sync_state, clears the removed mark
     * and refreshes the sort time. Then every playlist whose update matched nothing is
     * bulk-inserted with user_id. For example, for three playlists with update counts [1,0,1], one
     * row is inserted; if bulkInsert reports 1, 2+1 equals 3 and the method returns true.
     */
    public final boolean saveCollections(String userId, boolean isSynced, MusicCollection... collections) {
        int successCount = 0;
        ContentProviderResult[] results = null;
        int colCount = collections.length;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (MusicCollection collection: collections) {
            ContentProviderOperation.Builder collectionBuilder = ContentProviderOperation.newUpdate(CollectContract.COLLECT_URI);
            collectionBuilder.withSelection("list_id = " + collection.getCollectionId(), null);
            collectionBuilder.withValue("sync_state", isSynced ? 1 : 0);
            // Writing "0" to COLUMN3 brings back a row previously marked removed, so re-adding a
            // removed playlist reuses its row.
            collectionBuilder.withValue("COLUMN3", "0");
            long time = collection.getDate();
            // A date of 0 or less falls back to the current time, so new entries sort as newest.
            long sortTime = time > 0 ? time : (System.currentTimeMillis());
            collectionBuilder.withValue("sort_time_index", sortTime);
            operations.add(collectionBuilder.build());
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            results = resolver.applyBatch("com.mitara.music.data.provider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        List<ContentValues> valueList = new ArrayList<ContentValues>();
        for (int index = 0; index < colCount; index++) {
            // results[i] belongs to collections[i] because exactly one operation was queued per
            // playlist, in array order. A null results array, from a failed batch, sends every
            // playlist to the insert.
            if(results != null && results[index].count != 0) {
                successCount++;
                continue ;
            }
            MusicCollection collection = collections[index];
            // The insert path takes its columns from toContentValue and only adds user_id,
            // sync_state and sort time on top. The update path never changes user_id.
            ContentValues values = collection.toContentValue();
            values.put("user_id", userId);
            values.put("sync_state", isSynced ? 1 : 0);
            long time = collection.getDate();
            long sortTime = time > 0 ? time : (System.currentTimeMillis());
            values.put("sort_time_index", sortTime);
            valueList.add(values);
        }
        ContentValues[] collectionValues = valueList.toArray(new ContentValues[valueList
                .size()]);
        // bulkInsert returns how many rows the provider inserted. Any shortfall leaves
        // successCount below colCount and yields false.
        successCount += resolver.bulkInsert(CollectContract.COLLECT_URI, collectionValues);
        return colCount == successCount;
    }

    /**
     * Asks the cloud service to add the given server song ids to the user's collection. It returns
     * false without a request when no account is bound or the list is null or empty, and returns
     * false when the call throws.
     */
    public final boolean addSongsToCollection(List<Long> serverIdList) {
        if(!UserSession.getInstance().isBind() || serverIdList == null || serverIdList.isEmpty()) {
            return false;
        }
        boolean result = false;
        try {
            result = CloudServiceProvider.getCloudService().addSongToCollection(serverIdList);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes a new path onto the collected song rows, pairing pathList[i] with idList[i]. Extra
     * entries in the longer list are ignored. For example, 3 paths and 2 ids give 2 updates. Batch
     * failures are printed and not reported.
     */
    public void updateSongPaths(List<String> pathList, List<Long> idList) {
        ContentResolver resolver = context.getContentResolver();
        int size = Math.min(pathList.size(), idList.size());
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < size;i++) {
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(CollectSongsContract.COLLECT_SONGS_URI);
            String filePath = pathList.get(i);
            builder.withSelection("song_id = " + idList.get(i), null);
            builder.withValue("path", filePath);
            operations.add(builder.build());
        }
        try {
            resolver.applyBatch("com.mitara.music.data.provider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }


    /**
     * Emits whether a live playlist row with that list_id exists. Rows marked removed count as
     * absent.
     */
    public Observable<Boolean> observeHasCollection(final long mColId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean result = hasRows(CollectContract.COLLECT_URI, null,
                            "list_id = ? AND (COLUMN3 != 1  OR COLUMN3 IS NULL )", new String[]{String.valueOf(mColId)});
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Maps a song row without song_state or path. The layout is shared with the V1 table, which is
     * why getUnrestoredSongs can use it.
     */
    public final SongInfo cursorToSongBasic(Cursor cursor) {
        SongInfo song = new SongInfo();
        int index = cursor.getColumnIndexOrThrow("song_id");
        song.setSongId(cursor.getLong(index));
        index = cursor.getColumnIndexOrThrow("song_name");
        song.setSongName(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("artist_id");
        song.setArtistId(cursor.getLong(index));
        index = cursor.getColumnIndexOrThrow("artist_name");
        song.setArtistName(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("artist_logo");
        song.setArtistLogo(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("album_id");
        song.setAlbumId(cursor.getLong(index));
        index = cursor.getColumnIndexOrThrow("album_name");
        song.setAlbumName(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("album_logo");
        song.setAlbumLogo(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("singers");
        song.setSingers(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("track");
        song.setTrack(cursor.getInt(index));
        index = cursor.getColumnIndexOrThrow("COLUMN1");
        // Length is stored in milliseconds and integer-divided into seconds. For example, 215900
        // becomes 215.
        song.setLength(cursor.getInt(index) / 1000); // millisecond --> second

        index = cursor.getColumnIndexOrThrow("COLUMN2");
        song.setAlbumArtist(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("available");
        cursor.getInt(index);
        index = cursor.getColumnIndexOrThrow("quality");
        cursor.getString(index);
        index = cursor.getColumnIndexOrThrow("pureview_roles");
        // The roles blob is decoded by QualityCodec into the list set on the song. buildSongValues
        // encodes it the same way when writing.
        byte[] qualityInfoBlob = cursor.getBlob(index);
        QualityCodec codec = new QualityCodec(qualityInfoBlob);
        song.setPureViewRoles(codec.fromBytes());
        return song;
    }

    /**
     * Same mapping as cursorToSongBasic, plus song_state and path. deleteSongs and removeSong
     * branch on the state, and checkFileExist relies on the path.
     */
    public final SongInfo cursorToSongWithState(Cursor cursor) {
        SongInfo song = new SongInfo();
        int index = cursor.getColumnIndexOrThrow("song_id");
        song.setSongId(cursor.getLong(index));
        index = cursor.getColumnIndexOrThrow("song_name");
        song.setSongName(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("artist_id");
        song.setArtistId(cursor.getLong(index));
        index = cursor.getColumnIndexOrThrow("artist_name");
        song.setArtistName(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("artist_logo");
        song.setArtistLogo(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("album_id");
        song.setAlbumId(cursor.getLong(index));
        index = cursor.getColumnIndexOrThrow("album_name");
        song.setAlbumName(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("album_logo");
        song.setAlbumLogo(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("singers");
        song.setSingers(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("track");
        song.setTrack(cursor.getInt(index));
        index = cursor.getColumnIndexOrThrow("COLUMN1");
        song.setLength(cursor.getInt(index) / 1000); // millisecond --> second
        index = cursor.getColumnIndexOrThrow("COLUMN2");
        song.setAlbumArtist(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("song_state");
        song.setSongState(cursor.getInt(index));
        index = cursor.getColumnIndexOrThrow("path");
        song.setPath(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("available");
        cursor.getInt(index);
        index = cursor.getColumnIndexOrThrow("quality");
        cursor.getString(index);
        index = cursor.getColumnIndexOrThrow("pureview_roles");
        byte[] qualityInfoBlob = cursor.getBlob(index);
        QualityCodec codec = new QualityCodec(qualityInfoBlob);
        song.setPureViewRoles(codec.fromBytes());
        return song;
    }

    /**
     * Emits whether the artist has a live row. The contract projection is passed, but only the row
     * count matters.
     */
    public Observable<Boolean> observeHasArtist(final long artistId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean result = hasRows(CollectArtistsContract.COLLECT_ARTISTS_URI, CollectArtistsContract.getProjection(),
                            "artist_id = ? AND (COLUMN3 != 1  OR COLUMN3 IS NULL )", new String[]{String.valueOf(artistId)});
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Upserts artists the same way saveCollections does. An update by artist_id sets sync_state
     * and clears the removed mark, and every artist whose update matched nothing is bulk-inserted
     * with user_id. True only when updates plus inserts cover every artist.
     */
    public final boolean saveArtists(String userId, boolean isSynced, Artist2... artists) {
        int successCount = 0;
        ContentValues values = null;
        int colCount = artists.length;
        ContentProviderResult[] results = null;
        {
            final ContentProviderOperation.Builder artistBuilder = ContentProviderOperation
                    .newUpdate(CollectArtistsContract.COLLECT_ARTISTS_URI);
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (Artist2 artist: artists) {
                artistBuilder.withSelection("artist_id = "
                        + artist.getArtistId(), null);
                artistBuilder.withValue("sync_state", isSynced ? 1 : 0);
                artistBuilder.withValue("COLUMN3", "0");
                operations.add(artistBuilder.build());
            }
            ContentResolver resolver = context.getContentResolver();
            try {
                results = resolver.applyBatch("com.mitara.music.data.provider", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
            List<ContentValues> valueList = new ArrayList<ContentValues>();
            for (int index = 0; index < colCount; index++) {
                // Relies on one queued operation per artist, in array order, so results[index]
                // lines up with artists[index].
                if(results != null && results[index].count != 0) {
                    successCount++;
                    continue ;
                }
                Artist2 artist = artists[index];
                values = artist.toContentValue();
                values.put("user_id", userId);
                values.put("sync_state", isSynced ? 1 : 0);
                valueList.add(values);
            }
            ContentValues[] artistValues = valueList.toArray(new ContentValues[valueList.size()]);
            successCount += resolver.bulkInsert(CollectArtistsContract.COLLECT_ARTISTS_URI, artistValues);
        }
        return colCount == successCount;
    }

    public Observable<Boolean> observeSaveArtists(final String userId, final boolean isSynced, final Artist2... artists) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // keeps the result of the last follow request that completed
                boolean success = false;
                // Remote follows are sent only for items not already synced and only while bound.
                // The local save still runs afterwards in every case.
                if (!isSynced && UserSession.getInstance().isBind()) {
                    try {
                        for (Artist2 artist : artists) {
                            HashMap<String,Object> map = new HashMap<String,Object>();
                            map.put("id", artist.getArtistId());
                            success = CloudServiceProvider.getCloudService().followArtist(map);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
                try {
                    // The rows get sync_state 1 when the caller said they were synced or the last
                    // follow request returned true. Otherwise they stay 0 for a later sync.
                    boolean result = saveArtists(userId, isSynced || success, artists);
                    subscriber.onNext(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Removes playlists from the cloud collection while bound, with one request for all ids.
     * Either way it then marks the local rows removed and emits whether any changed.
     */
    public Observable<Boolean> observeRemoveCompilations(final long... listIds) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (UserSession.getInstance().isBind()) {
                    ArrayList<Long> list = new ArrayList<Long>();
                    for (long id : listIds) {
                        list.add(id);
                    }
                    try {
                        CloudServiceProvider.getCloudService().removeCompilationFromCollection(list);
                    } catch (Throwable error) {
                        error.printStackTrace();
                        subscriber.onError(error);
                    }
                }
                try {
                    // markCollectionsDeleted writes sync_state 1 along with the removed mark, so
                    // these rows match deletedSelection and the next clearCollections deletes
                    // them.
                    boolean result  = markCollectionsDeleted(listIds);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Marks playlists removed with COLUMN3 "1" and sync_state 1. Returns true when at least one
     * row changed, so a partial match still counts as success.
     */
    public final boolean markCollectionsDeleted(long... listIds) {
        ContentValues values = new ContentValues();
        values.put("COLUMN3", "1");
        values.put("sync_state", 1);
        ContentResolver resolver = context.getContentResolver();
        int result = resolver.update(CollectContract.COLLECT_URI, values, buildInClause(
                "list_id", listIds), null);
        return result > 0;
    }


    /**
     * Marks artists removed but writes sync_state "0", unlike playlists, so they appear in
     * observeDeletedArtists and survive clearArtists. True when any row changed.
     */
    public final boolean markArtistsDeleted(long... artistIds) {
        ContentValues values = new ContentValues();
        values.put("COLUMN3", "1");
        values.put("sync_state", "0");
        ContentResolver resolver = context.getContentResolver();
        int result = resolver.update(CollectArtistsContract.COLLECT_ARTISTS_URI, values, buildInClause(
                "artist_id", artistIds), null);
        return result > 0;
    }

    /**
     * Builds "column IN (...)" from varargs ids. For example, ("artist_id", 12, 30) appends
     * "12,30,", then drops the final comma and appends " ) ", giving "artist_id IN (12,30 ) ".
     */
    public final String buildInClause(String column, long... ids){
        StringBuilder builder = new StringBuilder();
        builder.append(column);
        builder.append(" IN (");
        for(long id: ids){
            builder.append(id).append(",");
        }
        int index = builder.length() - 1;
        builder.deleteCharAt(index).append(" ) ");
        return builder.toString();
    }

    /**
     * Sends one remote add for all playlists when they are not marked synced and an account is
     * bound. It then upserts them locally with sync_state 1 if either the caller said synced or
     * the add returned true.
     */
    public Observable<Boolean> observeSaveCollections(final String userId, final boolean isSynced, final MusicCollection... collections) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean success = false;
                if (!isSynced && UserSession.getInstance().isBind()) {
                    List<Long> list = new ArrayList<Long>();
                    for (MusicCollection collection : collections) {
                        // Playlist ids are int in MusicCollection and are widened to long for the
                        // request list.
                        list.add((long) collection.getCollectionId());
                    }
                    try {
                        success = CloudServiceProvider.getCloudService().addCompilationToCollection(list);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
                try {
                    boolean result = saveCollections(userId, success || isSynced, collections);
                    subscriber.onNext(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * True when the query returns at least one row. A null cursor counts as no rows. No sort order
     * is applied, since only the count is read.
     */
    public final boolean hasRows(Uri uri, String[] projection, String selection, String[] args) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, projection, selection, args, null);
        boolean result = cursor != null ? cursor.getCount() > 0 : false;
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes collected song rows by song_id. A null or empty list skips the delete and returns
     * true. For example, [3, 7, 9] produces "song_id IN (3,7,9)", with ")" written after the
     * element equal to the last one.
     */
    public final boolean deleteCollectSongs(List<Long> idList) {
        boolean result = true;
        if(idList != null && !idList.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append("song_id");
            builder.append(" IN (");
            long last = idList.get(idList.size() - 1);
            for(long id: idList){
                builder.append(id);
                builder.append( id == last ? ")" : ",");
            }
            ContentResolver resolver = context.getContentResolver();
            int delCount = resolver.delete(CollectSongsContract.COLLECT_SONGS_URI, builder.toString(), null);
            Logger.debug( "removeCollectSongsFromDb delete:" + delCount);
            // True only when the deleted row count equals the list size. Ids with no row, or with
            // two rows, make it false.
            result = delCount == idList.size();
        }
        return result;
    }

    /**
     * Removes albums from the cloud collection while bound, then marks the local rows removed
     * through a URI built from isSynced, and emits whether any row changed.
     */
    public Observable<Boolean> observeRemoveAlbums(final boolean isSynced, final long... albumIds) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (UserSession.getInstance().isBind()) {
                    try {
                        ArrayList<Long> list = new ArrayList<Long>();
                        for (long id : albumIds) {
                            list.add(id);
                        }
                        CloudServiceProvider.getCloudService().removeAlbumFromCollection(list);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
                try {
                    boolean result = markAlbumsDeleted(isSynced, albumIds);
                    subscriber.onNext(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Writes COLUMN3 "1" and sync_state "0" to the matched albums. The isSynced flag only selects
     * which URI BaseContentProvider.buildUri returns. True if any row changed.
     */
    public final boolean markAlbumsDeleted(boolean isSynced, long... albumIds) {
        ContentValues values = new ContentValues();
        values.put("COLUMN3", "1");
        values.put("sync_state", "0");
        ContentResolver resolver = context.getContentResolver();

        Uri albumUri = BaseContentProvider.buildUri(CollectAlbumContract.COLLECT_ALBUM_URI, isSynced);
        int result = resolver.update(albumUri, values, buildInClause(
                "album_id", albumIds), null);
        return result > 0;
    }


    // save albums
    public final boolean saveAlbumRows(String userId, boolean isSynced, AlbumInfo... albums) {
        // Upserts albums like saveCollections, but also refreshes title_key_index from the album
        // name on both paths. The insert path also writes the album's restore value, which the
        // update path leaves as it was.
        final int size = albums.length;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (AlbumInfo album: albums) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(CollectAlbumContract.COLLECT_ALBUM_URI);
            builder.withSelection("album_id = " + album.getAlbumId(), null);
            builder.withValue("sync_state", isSynced ? 1 : 0);
            builder.withValue("COLUMN3", "0");
            long time = album.getDate();
            long sortTime = time > 0 ? time : (System.currentTimeMillis());
            builder.withValue("sort_time_index", sortTime);
            int sortIndex = MusicUtils.getSortIndex(album.getAlbumName());
            builder.withValue("title_key_index", sortIndex);
            operations.add(builder.build());
        }
        ContentResolver resolver = context.getContentResolver();
        ContentProviderResult[] results = null;
        try {
            results = resolver.applyBatch("com.mitara.music.data.provider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        List<ContentValues> valueList = new ArrayList<ContentValues>();
        int successCount = 0;
        for (int index = 0; index < size; index++) {
            // results[index] corresponds to albums[index] because one update was queued per album,
            // in order. A failed batch leaves results null and sends every album to the insert.
            if(results != null && results[index].count != 0) {
                successCount++;
                continue ;
            }
            AlbumInfo albumInfo = albums[index];
            ContentValues values = albumInfo.toContentValue();
            values.put("user_id", userId);
            values.put("sync_state", isSynced ? 1 : 0);
            int sortIndex = MusicUtils.getSortIndex(albumInfo.getAlbumName());
            values.put("title_key_index", sortIndex);
            values.put("is_restore_success", albumInfo.getRestoreSuccess());
            long time = albumInfo.getDate();
            values.put("sort_time_index",
                    (time > 0 ? time : System.currentTimeMillis()));
            valueList.add(values);
        }
        ContentValues[] albumValues = valueList.toArray(new ContentValues[valueList
                .size()]);
        // size counts albums, so an album that is updated and inserted can't both count. Each
        // album adds at most one via the update path and the rest depend on bulkInsert's count.
        successCount += resolver.bulkInsert(CollectAlbumContract.COLLECT_ALBUM_URI, albumValues);
        return size == successCount;
    }

    /**
     * Inserts songs that are already known locally with sync_state 1, in songList order. Ids
     * missing from the map are skipped. Nothing happens when either argument is null or nothing is
     * left to insert.
     */
    public final void insertSongsFromMap(List<Long> songList, Map<Long, SongInfo> songInfoMap) {
        if (songList == null || songInfoMap == null) {
            return;
        }
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        final int count = songList.size();
        final long position = System.currentTimeMillis();
        for (int index = 0; index < count; index++) {
            SongInfo songInfo = songInfoMap.get(songList.get(index));
            if (songInfo != null) {
                ContentValues values = songInfo.toContentValue();
                values.put("sync_state", 1);
                String songName = songInfo.getSongName();
                int sortIndex = MusicUtils.getSortIndex(songName);
                values.put("album_id", songInfo.getAlbumId());
                values.put("artist_id", songInfo.getArtistId());
                values.put("title_key_index", sortIndex);
                // Each song's sort time is the shared start time plus its position. For example,
                // with start T, ids [a, b, c] get T, T+1 and T+2, so time-sorted lists show c
                // first. A skipped id still uses up its offset.
                values.put("sort_time_index", position + index);
                valuesList.add(values);
            }
        }
        if (!valuesList.isEmpty()) {
            ContentValues[] result = valuesList.toArray(new ContentValues[valuesList
                    .size()]);
            ContentResolver resolver = context.getContentResolver();
            resolver.bulkInsert(BaseContentProvider.buildUri(CollectSongsContract.COLLECT_SONGS_URI, true), result);
        }
    }

    /**
     * Runs an arbitrary selection against the collected songs table and maps every row with state
     * and path. It also fills the restore result and the stored flag. Any Exception is printed and
     * the songs read so far are returned. The cursor is closed in finally.
     */
    public final List<SongInfo> querySongs(String selection, String orderBy) {
        List<SongInfo> songList = new ArrayList<SongInfo>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CollectSongsContract.COLLECT_SONGS_URI, null, selection, null, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        SongInfo song = cursorToSongWithState(cursor);
                        // checkFileExist is called while mapping, so each returned song carries
                        // the file check as of this query.
                        song.checkFileExist();
                        int index = cursor
                                .getColumnIndexOrThrow("is_restore_success");
                        song.setRestoreSuccess(cursor.getInt(index));
                        // Flag 4 is cleared on the freshly built song before the stored flag
                        // column is added to it.
                        song.clearFlag(4);
                        index = cursor.getColumnIndexOrThrow("flag");
                        song.addFlag(cursor.getInt(index));
                        songList.add(song);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songList;
    }

    /**
     * Copies every live song row of the current table into the V1 table with user_id -1. First it
     * tries an update by song_id, then bulk-inserts the ones that matched nothing. Only when all
     * of them landed does it delete the current song table. With 0 live rows it copies and deletes
     * nothing and returns true, since 0 == 0 == 0.
     */
    public boolean backupXiamiSongs() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        List<ContentValues> copyList = new ArrayList<ContentValues>();
        ContentResolver resolver = SmartisanApplication.getApplication()
                .getContentResolver();
        // This selection has no parentheses because it stands alone. Rows marked removed are left
        // out of the copy.
        String selection = "COLUMN3 != 1 OR COLUMN3 IS NULL";
        Cursor cursor = resolver.query(CollectSongsContract.COLLECT_SONGS_URI, null, selection,
                null, null);
        if (cursor != null) {
            // count is taken before iterating and is the number of copy candidates that every
            // later comparison uses.
            int count = cursor.getCount();
            Logger.debug( "backupCollectXiamiSong count: " + count);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int index = cursor.getColumnIndexOrThrow("song_id");
                    long songId = cursor.getLong(index);
                    index = cursor.getColumnIndexOrThrow("song_name");
                    String songName = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("artist_id");
                    long artistId = cursor.getLong(index);
                    index = cursor.getColumnIndexOrThrow("artist_name");
                    String artistName = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("artist_logo");
                    String artistLogo = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("album_id");
                    long albumId = cursor.getLong(index);
                    index = cursor.getColumnIndexOrThrow("album_name");
                    String albumName = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("album_logo");
                    String albumLogo = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("singers");
                    String singers = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("track");
                    int track = cursor.getInt(index);
                    index = cursor.getColumnIndexOrThrow("COLUMN1");
                    int duration = cursor.getInt(index);
                    index = cursor.getColumnIndexOrThrow("COLUMN2");
                    String albumartist = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("available");
                    int available = cursor.getInt(index);
                    index = cursor.getColumnIndexOrThrow("quality");
                    String quality = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("pureview_roles");
                    byte[] qualityInfoBlob = cursor.getBlob(index);
                    index = cursor.getColumnIndexOrThrow("title_key_index");
                    int keyIndex = cursor.getInt(index);
                    index = cursor.getColumnIndexOrThrow("COLUMN3");
                    int column3 = cursor.getInt(index);
                    ContentValues values = new ContentValues();
                    values.put("song_name",
                            songName);
                    values.put("song_id", songId);
                    values.put("artist_id",
                            artistId);
                    values.put("artist_name",
                            artistName);
                    values.put("artist_logo",
                            artistLogo);
                    values.put("album_name",
                            albumName);
                    values.put("COLUMN2",
                            albumartist);
                    values.put("album_id",
                            albumId);
                    values.put("album_logo",
                            albumLogo);
                    values.put("singers", singers);
                    values.put("track", track);
                    values.put("COLUMN1", duration);
                    values.put("available",
                            available);
                    values.put("quality",
                            quality);
                    values.put("pureview_roles",
                            qualityInfoBlob);
                    values.put("title_key_index", keyIndex);
                    // user_id -1 labels the copied rows. saveSongs and saveAlbums write "-1" as
                    // user_id too.
                    values.put("user_id", -1);
                    values.put("COLUMN3", column3);
                    copyList.add(values);
                    // The update targets the V1 table through BaseContentProvider.buildUri with
                    // true, keyed by song_id, and carries the whole copied row.
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate(BaseContentProvider.buildUri(CollectSongsContract.V1_COLLECT_SONGS_URI, true));
                    String columnId = "song_id";
                    builder.withSelection(columnId + " = " + songId, null);
                    builder.withValues(values);
                    operations.add(builder.build());
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            Logger.debug( "backupCollectXiamiSong operations size: "
                    + operations.size());

            ContentProviderResult[] providerResults = null;
            try {
                providerResults = resolver.applyBatch(
                        "com.mitara.music.data.provider", operations);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error( "backupCollectXiamiSong e:" + e.toString());
                // A failed batch returns false before any insert or delete, so the current table
                // is left as it was.
                return false;
            }
            List<ContentValues> valuesList = new ArrayList<ContentValues>();
            int successCount = 0;
            // results[i] matches copyList[i] because each row queued one update and one copy.
            // Unmatched copies are collected for the insert.
            for (int index = 0; index < count; index++) {
                if (providerResults != null && providerResults[index].count != 0) {
                    successCount++;
                    continue;
                }
                ContentValues contentValues = copyList.get(index);
                valuesList.add(contentValues);
            }
            if (!valuesList.isEmpty()) {
                ContentValues[] result = valuesList
                        .toArray(new ContentValues[valuesList.size()]);
                successCount += resolver.bulkInsert(BaseContentProvider.buildUri(CollectSongsContract.V1_COLLECT_SONGS_URI, true),
                        result);
            }
            Logger.debug( "backupCollectXiamiSong count:" + count
                    + " result:" + successCount);
            int deleteCount = 0;
            // The current table is only deleted once the copy count matches. The delete has no
            // selection, so it is not limited to the copied rows.
            if (count > 0 && count == successCount) {
                deleteCount = resolver.delete(CollectSongsContract.COLLECT_SONGS_URI, null,
                        null);
                Logger.debug( "backupCollectXiamiSong deleteCount:"
                        + deleteCount);
            }
            // True only when the candidate count, the copied count and the deleted count all
            // agree. Rows in the table that weren't copied, such as removed ones, raise
            // deleteCount and make this false.
            return count == successCount && successCount == deleteCount;
        }
        return false;
    }

    /**
     * Album counterpart of backupXiamiSongs. It copies live album rows, with user_id -1, into the
     * V1 album table by update-then-insert, deletes the current album table when every row was
     * copied, and returns true only when all three counts agree.
     */
    public boolean backupXiamiAlbums() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        List<ContentValues> copyList = new ArrayList<ContentValues>();
        ContentResolver resolver = SmartisanApplication.getApplication()
                .getContentResolver();
        // Removed albums are excluded from the copy, just as for songs.
        String selection = "COLUMN3 != 1 OR COLUMN3 IS NULL";
        Cursor cursor = resolver.query(CollectAlbumContract.COLLECT_ALBUM_URI, null, selection,
                null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            Logger.debug( "backupCollectXiamiAlbum count: " + count);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int index = cursor.getColumnIndexOrThrow("album_id");
                    long albumId = cursor.getLong(index);
                    index = cursor.getColumnIndexOrThrow("album_name");
                    String albumName = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("album_logo");
                    String albumLogo = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("artist_id");
                    long artistId = cursor.getLong(index);
                    index = cursor.getColumnIndexOrThrow("artist_name");
                    String artistName = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("artist_logo");
                    String artistLogo = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("song_count");
                    int songCount = cursor.getInt(index);
                    index = cursor.getColumnIndexOrThrow("cd_count");
                    int cdCount = cursor.getInt(index);
                    index = cursor.getColumnIndexOrThrow("description");
                    String description = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("grade");
                    float grade = cursor.getFloat(index);
                    index = cursor.getColumnIndexOrThrow("gmt_publish");
                    int publishTime = cursor.getInt(index);
                    index = cursor.getColumnIndexOrThrow("pinyin_name");
                    String pinyinName = cursor.getString(index);
                    index = cursor.getColumnIndexOrThrow("title_key_index");
                    int keyIndex = cursor.getInt(index);
                    index = cursor.getColumnIndexOrThrow("COLUMN3");
                    int column3 = cursor.getInt(index);
                    ContentValues values = new ContentValues();
                    values.put("album_id", albumId);
                    values.put("album_name", albumName);
                    values.put("album_logo", albumLogo);
                    values.put("artist_id", artistId);
                    values.put("artist_name", artistName);
                    values.put("artist_logo", artistLogo);
                    values.put("song_count", songCount);
                    values.put("grade", grade);
                    values.put("cd_count", cdCount);
                    values.put("description", description);
                    values.put("gmt_publish", publishTime);
                    values.put("pinyin_name", pinyinName);
                    values.put("user_id", -1);
                    values.put("title_key_index", keyIndex);
                    values.put("COLUMN3", column3);
                    copyList.add(values);
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate(BaseContentProvider.buildUri(CollectAlbumContract.V1_COLLECT_ALBUM_URI, true));
                    // Each copy updates the V1 row with the same album_id. If none exists, the
                    // insert below adds it.
                    builder.withSelection("album_id = " + albumId, null);
                    builder.withValues(values);
                    operations.add(builder.build());
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            Logger.debug( "backupCollectXiamiAlbum operations size: "
                    + operations.size());

            ContentProviderResult[] providerResults = null;
            try {
                providerResults = resolver.applyBatch(
                        "com.mitara.music.data.provider", operations);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error( "backupCollectXiamiAlbum e:" + e.toString());
                return false;
            }
            List<ContentValues> valuesList = new ArrayList<ContentValues>();
            int successCount = 0;
            for (int index = 0; index < count; index++) {
                if (providerResults != null && providerResults[index].count != 0) {
                    successCount++;
                    continue;
                }
                ContentValues contentValues = copyList.get(index);
                valuesList.add(contentValues);
            }
            if (!valuesList.isEmpty()) {
                ContentValues[] result = valuesList
                        .toArray(new ContentValues[valuesList.size()]);
                successCount += resolver.bulkInsert(BaseContentProvider.buildUri(CollectAlbumContract.V1_COLLECT_ALBUM_URI, true),
                        result);
            }
            Logger.debug( "backupCollectXiamiAlbum count:" + count
                    + " result:" + successCount);
            int deleteCount = 0;
            // The delete runs only after every candidate copied. With count 0 it is skipped and
            // the method returns true.
            if (count > 0 && count == successCount) {
                deleteCount = resolver.delete(CollectAlbumContract.COLLECT_ALBUM_URI, null,
                        null);
                Logger.debug( "backupCollectXiamiAlbum deleteCount:"
                        + deleteCount);
            }
            return count == successCount && successCount == deleteCount;
        }
        return false;
    }

    // 搜索收藏的专辑
    public boolean restoreAlbums(List<AlbumInfo> collAlbums) throws Exception {
        // For each local album, searches the cloud by album name (page 1, at most 20 hits) and
        // keeps the hit whose name and artist both match. If one cloud album is hit twice, the
        // fetched song count decides which local entry stands in for it. Failed albums are saved
        // as local entries with restore value 0. Any exception aborts the whole run.
        List<AlbumInfo> matchedList = new ArrayList<AlbumInfo>();
        // Remembers one local album per name, the first seen unless replaced below. It is used
        // when a second local album resolves to the same cloud album.
        Map<String, AlbumInfo> albumMap = new HashMap<String, AlbumInfo>();
        if (collAlbums != null && collAlbums.size() > 0) {
            for (AlbumInfo localAlbum: collAlbums) {
                String albumName = localAlbum.getAlbumName();
                String atirstName = localAlbum.getArtistName();
                // Only the first local album for a name is stored here. Later duplicates reach the
                // map only through the song-count branch.
                if (!albumMap.containsKey(albumName)) {
                    albumMap.put(albumName, localAlbum);
                }
                try {
                    // Only the first page of up to 20 results is searched. A correct album beyond
                    // that page is treated as no match.
                    int maxCount = 20;
                    int curPage = 1;
                    BaseCloudResponse response = CloudServiceProvider.getCloudService().searchAlbum(albumName, curPage, maxCount);
                    if (response != null && response.getData() != null
                            && ((AlbumsResponse.Albums) response.getData()).albums != null) {
                        AlbumInfo serverAlbum = findAlbumByNameAndArtist(
                                ((AlbumsResponse.Albums) response.getData()).albums, albumName, atirstName);
                        if (serverAlbum != null) {
                            // contains uses AlbumInfo equality, which is how a second local album
                            // mapping to the same cloud album is detected.
                            if (matchedList.contains(serverAlbum)) {
                                int totalSize = CloudServiceProvider.getCloudService()
                                        .getAlbumDetail(serverAlbum.getAlbumId(), false).getSongCount();
                                AlbumInfo localAlbumPre = albumMap.get(albumName);
                                if (localAlbumPre != null) {
                                    // Example: two local "A" albums by X with 10 and 12 songs, and
                                    // the cloud album has 12. The second pass finds 12 ≠ 10,
                                    // replaces the cloud entry with the first local album at
                                    // restore 0, then adds the cloud album at restore 1 and maps
                                    // "A" to the 12-song album.
                                    if (totalSize != localAlbumPre.getSongCount()) {
                                        int index = matchedList.indexOf(serverAlbum);
                                        localAlbumPre.setRestoreSuccess(0);
                                        matchedList.set(index, localAlbumPre);
                                        if (totalSize == localAlbum.getSongCount()) {
                                            serverAlbum.setRestoreSuccess(1);
                                            matchedList.add(serverAlbum);
                                            albumMap.put(albumName, localAlbum);
                                        } else {
                                            localAlbum.setRestoreSuccess(0);
                                            matchedList.add(localAlbum);
                                        }
                                    } else if (totalSize != localAlbum.getSongCount()) {
                                        localAlbum.setRestoreSuccess(0);
                                        matchedList.add(localAlbum);
                                    }
                                }
                            } else {
                                serverAlbum.setRestoreSuccess(1);
                                matchedList.add(serverAlbum);
                            }
                        } else {
                            // No name-and-artist match, or an empty artist name: the local album
                            // is kept with restore 0. When the response or its album list is null,
                            // nothing is added for this album at all.
                            localAlbum.setRestoreSuccess(0);
                            matchedList.add(localAlbum);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrowing ends the loop. Albums matched so far are neither saved nor
                    // stamped, so hasUnrestoredAlbums still reports them.
                    throw e;
                }
            }
        }
        Logger.debug( "searchMatchCollectedAlbumsFromNet albumMap size:"
                + albumMap.size() + " matchedList size:" + matchedList.size());
        // The V1 rows are stamped only if saving the matched list succeeded. An empty matched list
        // makes saveAlbums return false, and nothing is stamped.
        if (saveAlbums(matchedList)) {
            Logger.debug( "addBackupCollectAlbumsToDb matchedList success !");
            if (collAlbums != null) {
                return updateRestoreAlbums(collAlbums);
            }
        }
        return false;
    }

    /**
     * Returns the first album whose name and artist both equal the given ones. An empty artist
     * name returns null at once. Comparison is exact and case-sensitive.
     */
    public final AlbumInfo findAlbumByNameAndArtist(List<AlbumInfo> list, String albumName, String artistName) {
        if (TextUtils.isEmpty(artistName)) {
            return null;
        }
        if (list != null && !list.isEmpty()) {
            for (AlbumInfo album: list) {
                if (albumName.equals(album.getAlbumName())
                        && artistName.equals(album.getArtistName())) {
                    return album;
                }

            }
        }
        return null;
    }

    /**
     * For each local song, searches the cloud by song name (first page, up to 20) and takes the
     * first result whose singers string is exactly the local one. Matches are saved at restore 1,
     * misses as the local song at restore 0. After a successful save the V1 rows are stamped with
     * the local songs' restore values.
     */
    public boolean restoreSongs(List<SongInfo> collSongs) throws Exception {
        List<SongInfo> matchedList = new ArrayList<SongInfo>();
        if (collSongs != null && collSongs.size() > 0) {
            for (SongInfo localSong: collSongs) {
                String songName = localSong.getSongName();
                String singers = localSong.getSingers();
                try {
                    int maxCount = 20;
                    int curPage = 1;
                    BaseCloudResponse response = CloudServiceProvider.getCloudService().searchSong(songName, curPage, maxCount);
                    if (response != null && response.getData() != null
                            && ((SongsResponse.Songs) response.getData()).songs != null) {
                        // Only singers are compared, so any result with the same singers text is
                        // accepted even if its title differs from the searched name.
                        SongInfo serverSong = findSongBySingers(((SongsResponse.Songs) response.getData()).songs, singers);
                        if (serverSong != null) {
                            serverSong.setRestoreSuccess(1);
                            matchedList.add(serverSong);
                        } else {
                            localSong.setRestoreSuccess(0);
                            matchedList.add(localSong);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
        // saveSongs returns false for an empty list, so when nothing matched or nothing was
        // searched, the V1 rows are not stamped.
        if (saveSongs(matchedList)) {
            Logger.debug( "addBackupCollectSongsToDb matchlist success !");
            if (collSongs != null) {
                return updateRestoreSongs(collSongs);
            }
        }
        return false;
    }


    /**
     * First song whose singers string equals the given one exactly. An empty or null singers value
     * returns null.
     */
    public final SongInfo findSongBySingers(List<SongInfo> list, String singers) {
        if (TextUtils.isEmpty(singers)) {
            return null;
        }
        if (list != null && !list.isEmpty()) {
            for (SongInfo song: list) {
                if (singers.equals(song.getSingers())) {
                    return song;
                }
            }
        }
        return null;
    }

    public long getLocalSongId(long songId) {
        return TrackLookup.getTrackId(context, songId);
    }

    /**
     * Deletes every row of the unlike-song table with that song_id. True when at least one row was
     * removed. The id is passed as a bound argument, not concatenated.
     */
    public Boolean removeSongRecord(Long songId) {
        ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
        final String where = "song_id=?";
        final String[] whereValues = new String[]{String.valueOf(songId)};
        final int deleteCount = resolver.delete(UnlikeSongColumns.CONTENT_URI, where, whereValues);
        return deleteCount>0;
    }

    /**
     * Saves with user_id "-1" and isSynced false. Each song's own state decides whether it is
     * built as a server song.
     */
    public boolean saveSongs(List<SongInfo> collSongs) {
        boolean result = false;
        if (collSongs != null && collSongs.size() > 0) {
            SongInfo[] songs = new SongInfo[collSongs.size()];
            collSongs.toArray(songs);
            result = saveSongRows("-1", false, false, songs);
        }
        return result;
    }

    /**
     * Saves albums with user_id "-1" and sync_state 0. A null or empty list returns false without
     * touching the provider.
     */
    public boolean saveAlbums(List<AlbumInfo> collAlbums) {
        boolean result = false;
        if (collAlbums != null && collAlbums.size() > 0) {
            AlbumInfo[] albums = new AlbumInfo[collAlbums.size()];
            collAlbums.toArray(albums);
            result = saveAlbumRows("-1", false, albums);
        }
        return result;
    }

    /**
     * Song upsert. buildSongValues builds the row, an update by song_id is tried, and unmatched
     * songs are bulk-inserted with user_id, restore value and sort time added. fromServer is
     * accepted but the shown body does not read it.
     */
    public boolean saveSongRows(String userId, boolean isSynced, boolean fromServer, SongInfo... songs) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        List<ContentValues> copyList = new ArrayList<ContentValues>();
        final int size = songs.length;
        for (SongInfo songInfo : songs) {
            // Songs in state 0 get the full server-song row, with cloud fields overlaid by local
            // file tags. All others get only name, path, available 0 and the current time.
            ContentValues values = buildSongValues(songInfo, songInfo.getSongId(), isSynced,
                    songInfo.getSongState() == 0);
            copyList.add(values);
            operations.add(buildSongUpdate(songInfo.getSongId(), values));
        }
        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch("com.mitara.music.data.provider", operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        int result = 0;
        for (int index = 0; index < size; index++) {
            // results[index] pairs with songs[index]. A failed batch leaves results null and
            // routes every song to the insert.
            if (results != null && results[index].count != 0) {
                result++;
                continue;
            }
            ContentValues contentValues = copyList.get(index);
            SongInfo songInfo = songs[index];
            contentValues.put("user_id", userId);
            contentValues.put("is_restore_success", songInfo.getRestoreSuccess());
            long sortTime = songInfo.getDate();
            contentValues.put("sort_time_index",
                    (sortTime > 0 ? sortTime : System.currentTimeMillis()));
            valuesList.add(contentValues);
        }
        if (!valuesList.isEmpty()) {
            ContentValues[] collections = valuesList.toArray(new ContentValues[valuesList.size()]);
            result += context.getContentResolver().bulkInsert(
                    BaseContentProvider.buildUri(CollectSongsContract.COLLECT_SONGS_URI, true), collections);
        }
        return size == result;
    }

    /**
     * Adds albums to the cloud collection in one request when not synced and bound, then upserts
     * them locally with sync_state 1 if synced or if the request returned true.
     */
    public Observable<Boolean> observeSaveAlbums(final String userId, final boolean isSynced, final AlbumInfo... albums) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean success = false;
                if (!isSynced && UserSession.getInstance().isBind()) {
                    List<Long> list = new ArrayList<Long>();
                    for (AlbumInfo album : albums) {
                        list.add(album.getAlbumId());
                    }
                    try {
                        success = CloudServiceProvider.getCloudService().addAlbumToCollection(list);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
                try {
                    boolean result = saveAlbumRows(userId, isSynced || success, albums);
                    subscriber.onNext(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Rx wrapper around addNetSongs. All remote and local work happens on subscribe.
     */
    public Observable<Boolean> observeSaveSongs(final String userId, final boolean isSynced, final SongInfo... collSongs) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean result = addNetSongs(userId, isSynced, collSongs);
                    subscriber.onNext(result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Adds songs to the collection. State 0 songs are server songs and state 2 songs are local
     * files; other states are only logged. Local files with a known net id are turned into server
     * songs. The rest are inserted locally as synced. Server songs are sent to the cloud unless
     * isSynced and then upserted. The result reflects only the server-song part.
     */
    public boolean addNetSongs(String userId, boolean isSynced, SongInfo... songs) {
        List<Long> serverIdList = new ArrayList<Long>();
        Map<Long, SongInfo> songInfoMap = new HashMap<Long, SongInfo>();
        List<Long> pathedSongList = new ArrayList<Long>();
        ArrayList<Long> syncedSongList = new ArrayList<Long>();
        for (SongInfo songInfo: songs) {
            songInfoMap.put(songInfo.getSongId(), songInfo);
            if (songInfo.getSongState() == 0) {
                serverIdList.add(songInfo.getSongId());
            } else if (songInfo.getSongState() == 2) {
                pathedSongList.add(songInfo.getSongId());
            } else {
                Logger.error( "collect song with error state: id["
                        + songInfo.getSongId() + "]  name[" + songInfo.getSongName()
                        + "]  state[" + songInfo.getSongState() + "]");
            }
        }
        // After this call, serverIdList also holds net ids found for local files, songInfoMap is
        // keyed by those net ids, and syncedSongList holds the local ids that had no net id.
        resolveSongIds(pathedSongList, serverIdList, syncedSongList, songInfoMap);
        // Local-only songs skip the cloud and are inserted straight away with sync_state 1.
        // insertSongsFromMap ignores ids missing from the map.
        insertSongsFromMap(syncedSongList, songInfoMap);
        // || short-circuits, so when isSynced is true the remote add is never sent. Otherwise its
        // result becomes the sync_state for the server songs.
        return addNetSongsToDb(userId, isSynced || addSongsToCollection(serverIdList), isSynced,
                serverIdList, songInfoMap);
    }

    /**
     * For each pathed local id whose net audio row has a positive net id, moves that id into
     * serverIdList, without duplicates, and out of pathedSongList. When a map is given, it re-keys
     * the song under its net id and copies album and artist ids from the net row. Whatever stays
     * in pathedSongList is appended to collectedList.
     */
    public final void resolveSongIds(final List<Long> pathedSongList, final List<Long> serverIdList, List<Long> collectedList, Map<Long, SongInfo> songInfoMap) {
        // Nothing is appended to collectedList when the pathed list is empty or any list is null,
        // so callers then get an empty collectedList.
        if (pathedSongList == null || serverIdList == null || pathedSongList.isEmpty()) {
            return;
        }
        if (collectedList == null) {
            return;
        }

        AudioNetQuery query = new AudioNetQuery();
        query.whereIdIn(pathedSongList);
        AudioNetCursor cursor = null;
        try {
            cursor = query.query(context);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long netId = cursor.getNetId();
                    // Net ids of 0 or less mean "no cloud id". updateSongFromCloud writes -2 for
                    // files it could not match, and that value also lands here.
                    if(netId>0){
                        Long id = cursor.getId();
                        if(!serverIdList.contains(netId)){
                            serverIdList.add(netId);
                        }
                        // remove is called with a Long, so it removes that value rather than the
                        // element at that index.
                        pathedSongList.remove(id);
                        if(songInfoMap != null){
                            SongInfo songInfo = songInfoMap.get(id);
                            if(songInfo != null){
                                // Re-keying lets addNetSongsToDb look the song up by the net id it
                                // now finds in serverIdList.
                                songInfoMap.remove(id);
                                songInfoMap.put(netId, songInfo);
                                songInfo.setAlbumId(cursor.getAlbumId());
                                songInfo.setArtistId(cursor.getArtistId());
                            }
                        }
                    }
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
            // This runs in finally, so if the query fails the unresolved local ids still reach
            // collectedList and are handled as local rows.
            collectedList.addAll(pathedSongList);
        }
    }


    /**
     * Upserts server songs for each id in idList that has an entry in songInfoMap, forcing
     * song_state 0 and using isTaskDone as sync_state. Ids without an entry are removed from the
     * caller's list. New rows are inserted only when isSynced is false or an account is bound.
     * True when updates plus inserts equal the remaining id count.
     */
    public final boolean addNetSongsToDb(String userId, boolean isTaskDone, boolean isSynced, List<Long> idList, Map<Long, SongInfo> songInfoMap) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        List<ContentValues> copyList = new ArrayList<ContentValues>();
        ContentProviderResult[] results = null;
        for (int i = 0; i < idList.size(); i++) {
            Long id = idList.get(i);
            final SongInfo songInfo = songInfoMap.get(id);
            if(songInfo != null){
                ContentValues values = buildSongValues(songInfo, id.longValue(), isTaskDone, true);
                values.put("song_state", 0);
                copyList.add(values);
                operations.add(buildSongUpdate(id.longValue(), values));
            } else{
                // Removing the element and stepping i back keeps the next id from being skipped.
                // Afterwards idList, copyList and operations all line up by index.
                idList.remove(i);
                i--;
            }
        }
        try {
            results = context.getContentResolver().applyBatch("com.mitara.music.data.provider", operations);
        }
        catch (Exception e) {
            Logger.error( "addNetCollectSongToDb applyBatch newUpdate failed.");
            e.printStackTrace();
        }
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        final int size = idList.size();
		int result = 0;
        for (int index = 0; index < size; index++) {
            // count stays null when the batch failed. The && below then sends the row to the
            // insert without unboxing null.
            Integer count = results != null ? results[index].count : null;
            Logger.debug( "addNetCollectSongToDb results:" + count);
            if (results != null && count != 0) {
                result++;
                continue;
            }
            ContentValues contentValues = copyList.get(index);
            SongInfo songInfo = songInfoMap.get(idList.get(index));
            contentValues.put("user_id", userId);
            contentValues.put("is_restore_success",
                    songInfo.getRestoreSuccess());
            long sortTime = songInfo.getDate();
            contentValues.put(
                    "sort_time_index",
                    (sortTime > 0 ? sortTime : System.currentTimeMillis()));
            contentValues.put("song_state", 0);
            valuesList.add(contentValues);
        }
        if(!valuesList.isEmpty()){
            // rows from the server are only inserted while an account is bound
            boolean userBind = !isSynced || UserSession.getInstance().isBind();
            if (userBind) {
                try {
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues[] collections = valuesList.toArray(new ContentValues[valuesList.size()]);
                    result += resolver.bulkInsert(BaseContentProvider.buildUri(CollectSongsContract.COLLECT_SONGS_URI, true), collections);
                } catch (Exception e) {
                    Logger.error( "addNetCollectSongToDb bulkInsert failed.");
                    e.printStackTrace();
                }
            } else {
                Logger.warn( "addNetCollectSongToDb fromServer :" + isSynced + " isBind:" + UserSession.getInstance().isBind());
            }
        }
        Logger.debug( "addNetCollectSongToDb size:" + size + " result:" + result);
        return size == result;
    }


    /**
     * Asks the cloud to drop the given server songs. If it agrees, the local rows are deleted. If
     * it returns false, they are only marked removed with sync_state 0, which is what
     * observePendingSongDeletes picks up. Null or empty input returns true, and a thrown exception
     * returns false with nothing changed.
     */
    public final boolean removeSongsByIds(boolean isSynced, List<Long> serverIdList) {
        try {
            // 取消收藏.
            if (serverIdList != null && !serverIdList.isEmpty()) {
                return CloudServiceProvider.getCloudService().removeSongFromCollection(serverIdList)
                        ? deleteCollectSongs(serverIdList) : markSongsDeleted(isSynced, serverIdList);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Marks only server songs (song_state 0) with each id as removed, with sync_state 0, through a
     * URI built from isSynced. True whenever the batch ran with at least one operation, however
     * many rows matched.
     */
    public boolean markSongsDeleted(boolean isSynced, List<Long> serverIdList) {
        if(serverIdList == null || serverIdList.isEmpty()) {
            return true;
        }
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for(long id: serverIdList){
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                    BaseContentProvider.buildUri(CollectSongsContract.COLLECT_SONGS_URI, isSynced));
            // The song_state = 0 condition keeps a local-file row that shares the numeric id from
            // being marked.
            builder.withSelection("song_id = " + id + " AND song_state = 0", null);
            builder.withValue("sync_state", 0);
            builder.withValue("COLUMN3", "1");
            operations.add(builder.build());
        }
        try {
            ContentProviderResult[] results = resolver.applyBatch("com.mitara.music.data.provider", operations);
            return results != null && results.length > 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Makes the song's collected state equal collect. removeSong reports whether the song is
     * currently collected. If that already matches, it emits true without changes. Otherwise it
     * adds the song with user "-1" and not synced, or deletes it remotely and locally.
     */
    public Observable<Boolean> observeCollectSong(final SongInfo song, final boolean collect) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean isCollected = removeSong(song);
                    Logger.debug( "collectSong isCollected:" + isCollected + " collect:" + collect);
                    if(isCollected == collect){
                        subscriber.onNext(Boolean.TRUE);
                    } else {
                        boolean result = collect ? addNetSongs("-1", false, new SongInfo[]{song}) :
                                deleteSongs(true, new SongInfo[]{song});
                        subscriber.onNext(result);
                    }
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Despite the name, removes nothing: reports whether the song is currently collected and live.
     * Server songs (state 0) are looked up by id. Other songs first get a cloud lookup, then are
     * checked under the id returned by TrackLookup.getPlayTime when positive, else by their own id
     * or path in state 2. Exceptions yield false.
     */
    public boolean removeSong(SongInfo info) {
        boolean result = false;
        try{
            if(info.getSongState() == 0){
                result = isSongInState(0, info.getSongId());
            }else{
                // Done before the lookup because updateSongFromCloud can relink the row to a cloud
                // id and state 0, which the checks below would then see.
                updateSongFromCloud(info.getSongId(), 2);
                long id	= TrackLookup.getPlayTime(context, info.getSongId());
                if(id > 0){
                    result = isSongInState(0,id);
                }else{
                    result = isSongByIdOrPath(2, info.getSongId(), info.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True when a live row with the id exists in the given state or in state 1. For example, (0,
     * 42) selects "song_state IN( 0, 1) ... AND song_id = 42". When the first row is in state 1, a
     * cloud lookup runs for it.
     */
    public boolean isSongInState(int state, long id) {
        String selection = "song_state IN( " + state + ", 1)  AND (COLUMN3 != 1  OR COLUMN3 IS NULL ) AND song_id = " + id;
        String[] projection = new String[] { "song_id", "song_state"};
        boolean result = false;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CollectSongsContract.COLLECT_SONGS_URI, projection, selection, null, null);
            if(cursor != null && cursor.moveToFirst()){
                result = true;
                int songState = cursor.getInt(1);
                // A state-1 row triggers updateSongFromCloud with state 1, so the result can
                // relink the row but never calls saveTrackInfo, which only runs for state 2.
                if(songState == 1){
                    updateSongFromCloud(id,songState);
                    result = true;
                }
            }
        } catch (Throwable e) {
            // a failed query counts as not collected
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Like isSongInState, but also matches a row whose path equals the given one. Single quotes
     * are doubled for the SQL literal, so "it's" becomes 'it''s'. A null path becomes "", which
     * matches rows with an empty path.
     */
    public boolean isSongByIdOrPath(int state, long id, String path) {
        if(path == null){
            path = "";
        } else {
            path = path.replaceAll("'", "''");
        }
        String selection = "song_state IN( " + state + ", 1)  AND (COLUMN3 != 1  OR COLUMN3 IS NULL ) AND (song_id = "
                + id + " OR path = '" + path + "' )";
        String[] projection = new String[] { "song_id", "song_state"};
        boolean result = false;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CollectSongsContract.COLLECT_SONGS_URI, projection, selection, null, null);
            if(cursor != null && cursor.moveToFirst()){
                result = true;
                int songState = cursor.getInt(1);
                if(songState == 1){
                    updateSongFromCloud(id,songState);
                    result = true;
                }
            }
        } catch (Throwable e) {
            // a failed query counts as not collected
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Tries to link a local audio entry to a cloud song. It proceeds only when the net row exists,
     * its net id is exactly -1 and the network is up. It parses an id from the file path. A
     * positive id fetches the cloud song and relinks the collected row. Otherwise net id -2 is
     * written, so later calls stop at the -1 check. Errors are printed.
     */
    public final void updateSongFromCloud(long id, int songState) {
        AudioNetCursor c = null;
        AudioNetQuery query = new AudioNetQuery();
        try {
            query.whereIdIn(new long[]{id});
            c = query.query(context);
            // Requiring -1 means entries already linked (positive) or already given up (-2) are
            // never looked up again.
            if(c != null && c.moveToFirst() && c.getNetId() == -1L
                    && NetworkUtils.isNetworkAvailable(context)){
                long xiamiId = MusicUtils2.parseTrackIdFromPath(c.getFilePath());
                if (xiamiId > 0) {
                    SongInfo cloudSongInfo = CloudServiceProvider.getCloudService()
                            .getMusic(xiamiId, "l");
                    // Only the state-2 path saves the fetched info with TrackLookup.saveTrackInfo.
                    // The state-1 path relinks without saving.
                    if (songState == 2) {
                        //saveTrackInfo for failed songs
                        TrackLookup.saveTrackInfo(context, id, cloudSongInfo);
                    }
                    relinkSongRecord(id, cloudSongInfo);
                } else {
                    AudioNetQuery audioNetQuery = new AudioNetQuery();
                    audioNetQuery.whereIdIn(new long[]{id});
                    AudioNetUpdater updater = new AudioNetUpdater();
                    // -2 records that no id could be read from the path. resolveSongIds treats it
                    // like any other non-positive net id, as "no cloud id".
                    updater.setNetId(-2L);
                    updater.update(context.getContentResolver(), audioNetQuery);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null){
                c.close();
            }
        }
    }

    /**
     * Adds a row with this song_id to the unlike-song table. True when the insert returned a URI.
     * Duplicates depend on the provider's constraints.
     */
    public boolean addSongRecord(Context context, long songId) {
        ContentValues values = new ContentValues();
        values.put("song_id", songId);
        return context.getContentResolver().insert(UnlikeSongColumns.CONTENT_URI, values)!=null;
    }

    /**
     * Emits whether a live album row with that id exists. Removed rows count as absent.
     */
    public Observable<Boolean> observeHasAlbum(final long selectAlBum) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean b = hasRows(CollectAlbumContract.COLLECT_ALBUM_URI, null,
                            "album_id = ? AND (COLUMN3 != 1  OR COLUMN3 IS NULL )",
                            new String[]{String.valueOf(selectAlBum)});
                    subscriber.onNext(b);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /** Whether the song is among the liked songs (rows marked removed in COLUMN3 don't count). */
    public Observable<Boolean> isFavorite(final SongInfo song) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(hasRows(CollectSongsContract.COLLECT_SONGS_URI, null,
                            "song_id = ? AND (COLUMN3 != 1  OR COLUMN3 IS NULL )",
                            new String[]{String.valueOf(song.getSongId())}));
                } catch (Throwable error) {
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Maps the album columns shared by the current and V1 tables. Restore result and date are not
     * read here; getAlbums adds them for its own callers.
     */
    public final AlbumInfo cursorToAlbum(Cursor cursor) {
        AlbumInfo albumInfo = new AlbumInfo();
        int index = cursor.getColumnIndexOrThrow("album_id");
        albumInfo.setAlbumId(cursor.getLong(index));
        index = cursor.getColumnIndexOrThrow("album_name");
        albumInfo.setAlbumName(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("album_logo");
        albumInfo.setAlbumLogo(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("artist_id");
        albumInfo.setArtistId(cursor.getLong(index));
        index = cursor.getColumnIndexOrThrow("artist_name");
        albumInfo.setArtistName(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("artist_logo");
        albumInfo.setArtistLogo(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("song_count");
        albumInfo.setSongCount(cursor.getInt(index));
        index = cursor.getColumnIndexOrThrow("cd_count");
        albumInfo.setCd_count(cursor.getInt(index));
        index = cursor.getColumnIndexOrThrow("description");
        albumInfo.setDescription(cursor.getString(index));
        index = cursor.getColumnIndexOrThrow("grade");
        albumInfo.setGrade(cursor.getFloat(index));
        index = cursor.getColumnIndexOrThrow("gmt_publish");
        albumInfo.setPublishTime(cursor.getInt(index));
        return albumInfo;
    }

    /**
     * Rx wrapper around addSongRecord. It uses the context passed in, not the shared field.
     */
    public Observable<Boolean> observeAddSongRecord(final Context context, final long songId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean r = addSongRecord(context, songId);
                    subscriber.onNext(r);
                } catch (Throwable error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Rewrites the collected row with song_id id. If its stored path equals the display path of
     * the cloud song, the row takes the cloud song id and state 0. Otherwise it keeps its id and
     * gets state 2. It does nothing when no row matches, and errors are printed.
     */
    public final void relinkSongRecord(long id, SongInfo newSong) {
        Cursor cursor = null;
        try {
            String selection = "song_id = " + id;
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(CollectSongsContract.COLLECT_SONGS_URI, null,
                    selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor
                        .getColumnIndex("path"));
                int state = 2;
                String filePath = MusicUtils2.getSongDisplayPath(newSong);
                long songId = id;
                // TextUtils.equals treats two nulls as equal, so a row with no path and a cloud
                // song with no display path are also relinked to the cloud id.
                if (TextUtils.equals(path, filePath)) {
                    songId = newSong.getSongId();
                    state = 0;
                }
                ContentValues values = new ContentValues();
                values.put("song_id", songId);
                values.put("song_state", state);
                resolver.update(CollectSongsContract.COLLECT_SONGS_URI, values, selection, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the cloud id when one is known and falls back to the track's own id. For example, a
     * local track with no net id (0 or less) and track id 15 gives "song_id = 15 AND song_state = 2".
     * State 0 is used when a net id is known or the track is a net resource.
     */
    public void updateTrackInfo(Track fromTrack, Track toTrack) {
        long id = TrackLookup.getPlayTime(context, toTrack.getTrackId());
        int state = 2;
        if (id > 0 || toTrack.isNetResource()) {
            state = 0;
        }
        if (id <= 0) {
            id = toTrack.getTrackId();
        }
        String selection = buildSongSelection(state, id);
        // Name, artist, album and singers are copied from fromTrack onto the rows selected by
        // toTrack's id and state. No other column changes.
        ContentValues values = new ContentValues();
        values.put("song_name", fromTrack.getTrackName());
        values.put("artist_name", fromTrack.getArtistName());
        values.put("album_name", fromTrack.getAlbumName());
        values.put("singers", fromTrack.getSinger());
        ContentResolver resolver = context.getContentResolver();
        resolver.update(CollectSongsContract.COLLECT_SONGS_URI, values, selection,
                null);
    }

    /**
     * Plain concatenation. For example, (2, 15) gives "song_id = 15 AND song_state = 2", used with
     * a null argument array.
     */
    public final String buildSongSelection(int state, long id) {
        return "song_id = " + id + " AND song_state = " + state;
    }

    /**
     * One update by song_id against the URI built by BaseContentProvider.buildUri with true. Every
     * song upsert in this class uses it for its update step.
     */
    public final ContentProviderOperation buildSongUpdate(long songId, ContentValues values) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                BaseContentProvider.buildUri(CollectSongsContract.COLLECT_SONGS_URI, true));
        builder.withSelection("song_id = " + songId, null);
        builder.withValues(values);
        return builder.build();
    }

    /**
     * Builds a collected-song row. For a net song it starts from the cloud fields, lets local file
     * tags override name, artists, album and path, and fills missing roles and logos from the net
     * audio cache. Other songs get name, path, available 0 and the current time. Both get
     * sync_state, a cleared removed mark, a title key and the flag.
     */
    public final ContentValues buildSongValues(SongInfo songInfo, long songId, boolean isSynced, boolean isNetSong) {
        ContentValues values = new ContentValues();
        if (isNetSong) {
            long localId = TrackLookup.getTrackId(context, songId);
            String songName = songInfo.getSongName();
            String artistName;
            // artist_name prefers the singers text and falls back to the artist name when singers
            // is empty. A matching local file then overrides it with its album artist.
            if (TextUtils.isEmpty(songInfo.getSingers())) {
                artistName = songInfo.getArtistName();
            } else {
                artistName = songInfo.getSingers();
            }
            String albumName = songInfo.getAlbumName();
            String singers = songInfo.getSingers();
            String path = songInfo.getPath();
            String albumLogo = songInfo.getAlbumLogo();
            String artistLogo = songInfo.getArtistLogo();
            // Cloud roles are encoded to a blob here. When the song has none, the blob stays null
            // so the net audio cache below can supply it.
            List<QualityInfo> pureViewRoles = songInfo.getPureViewRoles();
            byte[] rolesBlob;
            if (pureViewRoles != null) {
                rolesBlob = new QualityCodec(pureViewRoles).toBytes();
            } else {
                rolesBlob = null;
            }
            AudioRow audioCursor = null;
            AudioNetCursor netCursor = null;
            try {
                // tags of the local file take precedence over the cloud data
                AudioQuery audioQuery = new AudioQuery();
                audioQuery.whereIdIn(new long[]{localId});
                audioCursor = audioQuery.query(context);
                // A local file row for the track replaces title, album-artist, album, artist and
                // path, so local tags win over cloud values even when they are empty.
                if (audioCursor != null && audioCursor.moveToFirst()) {
                    songName = audioCursor.getTitle();
                    artistName = audioCursor.getAlbumArtist();
                    albumName = audioCursor.getAlbum();
                    singers = audioCursor.getArtist();
                    path = audioCursor.getData();
                }
                AudioNetQuery netQuery = new AudioNetQuery();
                // The net cache is keyed by the cloud id, unlike the audio query above, which uses
                // the local track id from TrackLookup.
                netQuery.whereNetIdIn(songId);
                netCursor = netQuery.query(context);
                if (netCursor != null && netCursor.moveToFirst()) {
                    if (rolesBlob == null) {
                        rolesBlob = netCursor.getPureviewRoles();
                    }
                    if (TextUtils.isEmpty(albumLogo)) {
                        albumLogo = netCursor.getAlbumLogo();
                    }
                    if (TextUtils.isEmpty(artistLogo)) {
                        artistLogo = netCursor.getArtistLogo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (audioCursor != null) {
                    audioCursor.close();
                }
                if (netCursor != null) {
                    netCursor.close();
                }
            }
            values.put("pureview_roles", rolesBlob);
            values.put("song_name", songName);
            values.put("song_id", songId);
            values.put("song_state", songInfo.getSongState());
            values.put("artist_id", songInfo.getArtistId());
            values.put("artist_name", artistName);
            values.put("artist_logo", artistLogo);
            values.put("album_name", albumName);
            values.put("COLUMN2", songInfo.getAlbumArtist());
            values.put("album_id", songInfo.getAlbumId());
            values.put("album_logo", albumLogo);
            values.put("singers", singers);
            values.put("quality", songInfo.getQualityString());
            // available is written only when the song's file is missing. Otherwise the column
            // keeps whatever an update leaves there.
            if (!songInfo.isFileExist()) {
                values.put("available", Boolean.valueOf(songInfo.isAvailable()));
            }
            values.put("path", path);
            long date = songInfo.getDate();
            values.put("sort_time_index", date <= 0 ? System.currentTimeMillis() : date);
        } else {
            // The local-file row does not include song_id or song_state, so the caller's update
            // selection and any later writes decide those.
            values.put("song_name", songInfo.getSongName());
            values.put("path", songInfo.getPath());
            values.put("available", 0);
            values.put("sort_time_index", System.currentTimeMillis());
        }
        // Every built row writes COLUMN3 "0", so saving through here also clears a removed or
        // invalid mark left by markSongsInvalid.
        values.put("sync_state", isSynced ? 1 : 0);
        values.put("COLUMN3", "0");
        values.put("title_key_index", MusicUtils.getSortIndex(songInfo.getSongName()));
        values.put("flag", songInfo.getFlag());
        return values;
    }


    /**
     * Track-based twin of removeSong. Despite the name it only reports whether the track is
     * collected and live. Net resources are checked by track id in state 0. Local tracks get a
     * cloud lookup, then a check by the TrackLookup.getPlayTime id or by id or path. A null track
     * returns false.
     */
    public boolean removeTrack(Track track) {
        if (track == null) {
            return false;
        }
        boolean result = false;
        if (track.isNetResource()) {
            result = isSongInState(0, track.getTrackId());
        } else {
            updateSongFromCloud(track.getTrackId(), 2);
            long id = TrackLookup.getPlayTime(context, track.getTrackId());
            if (id > 0) {
                result = isSongInState(0, id);
            } else {
                result = isSongByIdOrPath(2, track.getTrackId(),
                        track.getPath());
            }
        }
        return result;
    }

    /**
     * Deletes the collected rows for the given tracks locally, with no remote call. A null array
     * returns true.
     */
    public boolean removeTracks(boolean isSynced, Track... tracks) {
        if (tracks == null) {
            return true;
        }
        ArrayList<Long> targetList = new ArrayList<Long>();
        List<Long> ssdIDs = new ArrayList<Long>();
        for (Track track : tracks){
            ssdIDs.add(track.getTrackId());
        }
        // The same list is passed as both serverIdList and collectedList. Net ids found for tracks
        // are added to it, then the unresolved track ids are appended, so deleteCollectSongs
        // removes rows under both kinds of id.
        resolveSongIds(ssdIDs,targetList,targetList,null);
        return deleteCollectSongs(targetList);
    }


    /**
     * Rx wrapper that emits whether the track is currently collected.
     */
    public Observable<Boolean> observeRemoveTrack(final Track track) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean result = removeTrack(track);
                    subscriber.onNext(result);
                } catch (Exception error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Rx wrapper that emits whether the song is currently collected, per removeSong.
     */
    public Observable<Boolean> observeRemoveSong(final SongInfo song) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean result = removeSong(song);
                    subscriber.onNext(result);
                } catch (Exception error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Runs deleteSongs on subscribe. There is no try here, so an exception it throws propagates
     * out of the subscribe call.
     */
    public Observable<Boolean> observeDeleteSongs(final boolean isSynced, final SongInfo... songs) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean result = deleteSongs(isSynced, songs);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Like deleteSongs but splits by isNetResource instead of song state. Local tracks without a
     * net id lose their rows, and net songs go through the remote removal with its mark-deleted
     * fallback. Emits true only if both parts succeed.
     */
    public Observable<Boolean> observeRemoveTracks(final boolean isSynced, final Track... tracks) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                List<Long> serverIdList = new ArrayList<Long>();
                List<Long> collectedList = new ArrayList<Long>();
                List<Long> pathedSongList = new ArrayList<Long>();
                for (Track track : tracks) {
                    if (track.isNetResource()) {
                        serverIdList.add(track.getTrackId());
                    } else {
                        pathedSongList.add(track.getTrackId());
                    }
                }
                resolveSongIds(pathedSongList, serverIdList, collectedList, null);
                boolean deleteResult = deleteCollectSongs(collectedList);
                boolean removeResult = removeSongsByIds(isSynced, serverIdList);
                boolean result = deleteResult && removeResult;
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Same split and removal as observeRemoveTracks, run synchronously. Both results are
     * discarded.
     */
    public void removeTrackSet(boolean isSynced, HashSet<Track> needRemoveTracks) {
        List<Long> serverIdList = new ArrayList<Long>();
        List<Long> collectedList = new ArrayList<Long>();
        List<Long> pathedSongList = new ArrayList<Long>();
        for (Track track : needRemoveTracks) {
            if (track.isNetResource()) {
                serverIdList.add(track.getTrackId());
            } else {
                pathedSongList.add(track.getTrackId());
            }
        }
        resolveSongIds(pathedSongList, serverIdList, collectedList, null);
        deleteCollectSongs(collectedList);
        removeSongsByIds(isSynced, serverIdList);
    }

    /**
     * Flags every synced server song with COLUMN3 2. Rows rewritten afterwards through
     * buildSongValues get COLUMN3 "0" again, and deleteFailedSongs removes the ones still flagged.
     */
    public void markSongsInvalid() {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("COLUMN3", 2);
        final String where = "sync_state = 1 AND song_state = 0";
        resolver.update(CollectSongsContract.COLLECT_SONGS_URI, values, where, null);
    }

    /**
     * Deletes synced server songs still carrying COLUMN3 2. It only has effect after
     * markSongsInvalid has flagged them.
     */
    public void deleteFailedSongs() {
        ContentResolver resolver = context.getContentResolver();
        final String where = "sync_state = 1 AND song_state = 0 AND COLUMN3 = 2";
        resolver.delete(CollectSongsContract.COLLECT_SONGS_URI, where, null);

    }


    /**
     * Deletes backed-up songs and albums whose logo points to the AiTing image host.
     * @return count of rows deleted
     */
    public int deleteAiTingData() {
        int result = 0;
        int delSongCount = 0;//删除歌曲数
        int delAlbumCount = 0;
        String image_logo = "//image.97ting.com";
        Context context = SmartisanApplication.getApplication();
        ContentResolver mResolver = context.getContentResolver();
        // The % on both sides makes the LIKE match the logo text anywhere in album_logo. It is
        // passed as a bound argument, so the text is not spliced into the SQL.
        final String[] args = new String[] { "%"
                + image_logo
                + "%" };
        delSongCount = mResolver.delete(
                CollectSongsContract.V1_COLLECT_SONGS_URI,
                "album_logo like ?", args);
        delAlbumCount = mResolver.delete(
                CollectAlbumContract.V1_COLLECT_ALBUM_URI,
                "album_logo like ?", args);
        Logger.debug( "deleteAiTingDataFromBackupDb delSongCount:"
                + delSongCount + " delAlbumCount:" + delAlbumCount);
        // Deletes run on the V1 tables only: songs first, then albums. The sum mixes both counts,
        // and no batch ties them together.
        result = delSongCount + delAlbumCount;
        return result;
    }
}
