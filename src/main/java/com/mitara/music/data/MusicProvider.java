/*
 * Serves music data tables through one content provider authority. Each uri is matched to an
 * integer code, and buildQueryArgs turns that code into a QueryArgs of table, id column, joined
 * tables, order and selection. Even codes 0 to 28 name whole tables and the next odd code names
 * one row by numeric id; codes 30 to 37 have only a table form. Only the audio table gets LEFT
 * OUTER JOINs to key tables. Query, insert, bulkInsert, update and delete call
 * AppExitManager.finishMusicTask with the current process id first; getType never does.
 */
package com.mitara.music.data;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;

import app.music.AppExitManager;
import app.cloud.sync.SyncAudioDbHelper;
import app.database.albumkey.AlbumKeyColumns;
import app.database.artistkey.ArtistKeyColumns;
import app.data.bucket.BucketKeyContract;
import music.genre.GenreColumns;
import app.titlekey.provider.TitleKeyColumns;
import app.music.util.Logger;

import com.mitara.music.data.base.BaseContentProvider;

import java.util.Arrays;

public class MusicProvider extends BaseContentProvider {
    /**
     * Shared by getType and buildQueryArgs, so both switches must use these same code numbers. An
     * unmatched uri gives UriMatcher.NO_MATCH (-1), which neither switch lists.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes come in pairs: the plain path for the whole table, and path/# for one row, where #
        // matches only a numeric segment. Example: .../playlist matches 12 and .../playlist/7
        // matches 13, while .../playlist/abc matches nothing.
        URI_MATCHER.addURI("com.mitara.music.data.provider", "album_key", 0);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "album_key/#", 1);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "artist_key", 2);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "artist_key/#", 3);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "audio", 4);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "audio/#", 5);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "bucket_key", 6);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "bucket_key/#", 7);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "genre_key", 8);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "genre_key/#", 9);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "title_key", 10);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "title_key/#", 11);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "playlist", 12);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "playlist/#", 13);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "download_item", 14);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "download_item/#", 15);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "collect_artists", 16);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "collect_artists/#", 17);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "collect_album", 18);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "collect_album/#", 19);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "collect_songs", 20);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "collect_songs/#", 21);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "collect", 22);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "collect/#", 23);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "playlist_history", 24);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "playlist_history/#", 25);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "unlike_songs", 26);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "unlike_songs/#", 27);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "cleared_album_art", 28);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "cleared_album_art/#", 29);
        // Codes 30 to 37 register no /# form. A uri with a row id after these paths therefore
        // finds no match, and buildQueryArgs rejects it.
        URI_MATCHER.addURI("com.mitara.music.data.provider", "v1_collect", 30);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "v1_collect_album", 31);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "v1_collect_artists", 32);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "v1_collect_songs", 33);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "audio_net", 34);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "v1_audio", 35);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "v1_album_art", 36);
        URI_MATCHER.addURI("com.mitara.music.data.provider", "local_album_art", 37);
    }

    /**
     * Supplies the SQLiteOpenHelper that SyncAudioDbHelper.getInstance returns for this provider's
     * context.
     */
    @Override
    public SQLiteOpenHelper createDatabaseHelper() {
        return SyncAudioDbHelper.getInstance(getContext());
    }

    /**
     * Like insert, update, delete and query, this calls finishMusicTask before the base class does
     * any work. The call therefore happens even when the base operation then throws.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        AppExitManager.getInstance().finishMusicTask(android.os.Process.myPid());
        return super.bulkInsert(uri, values);
    }

    /**
     * Because contains is a substring test, v1_collect_songs uris are logged here as well as
     * collect_songs ones, whenever Logger.DEBUG is set.
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        // The uri != null check guards the toString call. getPackagesForUid turns the Binder
        // caller's uid into package names, so the log records which packages asked for the delete.
        if (Logger.DEBUG && uri != null && uri.toString().contains("collect_songs")) {
            Logger.debug("delete uri=" + uri + " selection=" + where + " selectionArgs="
                    + Arrays.toString(selectionArgs) + " pkg:"
                    + Arrays.toString(getContext().getPackageManager().getPackagesForUid(Binder.getCallingUid())));
        }
        AppExitManager.getInstance().finishMusicTask(android.os.Process.myPid());
        return super.delete(uri, where, selectionArgs);
    }

    /**
     * Maps each matched code to a vnd.android.cursor.dir type for whole tables or a
     * vnd.android.cursor.item type for single rows. Codes 30 to 33 and 35 to 37, as well as
     * unmatched uris, fall through to null.
     */
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/album_key";
            case 1:
                return "vnd.android.cursor.item/album_key";
            case 2:
                return "vnd.android.cursor.dir/artist_key";
            case 3:
                return "vnd.android.cursor.item/artist_key";
            case 4:
                return "vnd.android.cursor.dir/audio";
            case 5:
                return "vnd.android.cursor.item/audio";
            case 6:
                return "vnd.android.cursor.dir/bucket_key";
            case 7:
                return "vnd.android.cursor.item/bucket_key";
            case 8:
                return "vnd.android.cursor.dir/genre_key";
            case 9:
                return "vnd.android.cursor.item/genre_key";
            case 10:
                return "vnd.android.cursor.dir/title_key";
            case 11:
                return "vnd.android.cursor.item/title_key";
            case 12:
                return "vnd.android.cursor.dir/playlist";
            case 13:
                return "vnd.android.cursor.item/playlist";
            case 14:
                return "vnd.android.cursor.dir/download_item";
            case 15:
                return "vnd.android.cursor.item/download_item";
            case 16:
                return "vnd.android.cursor.dir/collect_artists";
            case 17:
                return "vnd.android.cursor.item/collect_artists";
            case 18:
                return "vnd.android.cursor.dir/collect_album";
            case 19:
                return "vnd.android.cursor.item/collect_album";
            case 20:
                return "vnd.android.cursor.dir/collect_songs";
            case 21:
                return "vnd.android.cursor.item/collect_songs";
            case 22:
                return "vnd.android.cursor.dir/collect";
            case 23:
                return "vnd.android.cursor.item/collect";
            case 24:
                return "vnd.android.cursor.dir/playlist_history";
            case 25:
                return "vnd.android.cursor.item/playlist_history";
            case 26:
                return "vnd.android.cursor.dir/unlike_songs";
            case 27:
                return "vnd.android.cursor.item/unlike_songs";
            case 28:
                return "vnd.android.cursor.dir/cleared_album_art";
            case 29:
                return "vnd.android.cursor.item/cleared_album_art";
            // audio_net (34) is the only code from 30 upward that has a type, and it has only the
            // dir form.
            case 34:
                return "vnd.android.cursor.dir/audio_net";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        AppExitManager.getInstance().finishMusicTask(android.os.Process.myPid());
        return super.insert(uri, values);
    }

    /**
     * Passes the caller's arguments through unchanged; any rewriting of the projection happens in
     * buildQueryArgs on the array it receives.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        AppExitManager.getInstance().finishMusicTask(android.os.Process.myPid());
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AppExitManager.getInstance().finishMusicTask(android.os.Process.myPid());
        return super.update(uri, values, selection, selectionArgs);
    }

    /**
     * Turns a uri plus the caller's selection, projection and sort order into QueryArgs in two
     * passes. The first switch picks the table, id column, join text and order. The second adds a
     * row-id restriction for item uris. A uri with no registered code throws
     * IllegalArgumentException.
     */
    @Override
    public QueryArgs buildQueryArgs(Uri uri, String selection, String[] projection, String sortOrder) {
        QueryArgs qargs = new QueryArgs();
        // Matched once and reused by both switches, so the two always agree on the code.
        int match = URI_MATCHER.match(uri);
        // Stays null for table uris, which leaves the caller's selection untouched.
        String id = null;

        switch (match) {
            // For plain key tables, the table code and the item code share one setup, and orderBy
            // is fixed to the table's own _id whatever sortOrder holds.
            case 0:
            case 1:
                qargs.table = "album_key";
                qargs._id = "_id";
                // joinTables starts as the bare table name; only the audio case appends anything
                // to it.
                qargs.joinTables = "album_key";
                qargs.orderBy = "album_key._id";
                break;
            case 2:
            case 3:
                qargs.table = "artist_key";
                qargs._id = "_id";
                qargs.joinTables = "artist_key";
                qargs.orderBy = "artist_key._id";
                break;
            // Example: a sort order that names a title key column pulls in the title_key join even
            // when the projection lists only _id.
            case 4:
            case 5:
                qargs.table = "audio";
                qargs._id = "_id";
                qargs.joinTables = "audio";
                // The rewrite calls below change the projection array in place; query passes its own
                // copy of the caller's. A null projection stays null.

                // Join the key tables whose columns appear in the projection or the sort order.
                if (TitleKeyColumns.hasTitleKeyColumn(projection) ||
                        (sortOrder != null && TitleKeyColumns.hasTitleKeyColumn(sortOrder.split(",")))) {
                    TitleKeyColumns.rewriteTitleKeyColumns(projection);
                    // The LEFT OUTER JOIN keeps audio rows whose key id is null or unmatched, with
                    // the key columns read as null. The ON clause refers to the joined table by
                    // its alias audio__title_key, not by its table name.
                    qargs.joinTables += " LEFT OUTER JOIN title_key AS audio__title_key ON audio.title_key_id=audio__title_key._id";
                }
                // The projection check runs first, and || skips the split when it has already
                // matched. split(",") breaks a multi-term sort order into separate terms before
                // they are checked.
                if (AlbumKeyColumns.isAlbumKeyProjection(projection) ||
                        (sortOrder != null && AlbumKeyColumns.isAlbumKeyProjection(sortOrder.split(",")))) {
                    AlbumKeyColumns.localizeAlbumKeys(projection);
                    // Joins are appended in a fixed order (title, album, artist, bucket, genre),
                    // each at most once per call, so joinTables gains between zero and five joins.
                    qargs.joinTables += " LEFT OUTER JOIN album_key AS audio__album_key ON audio.album_key_id=audio__album_key._id";
                }

                if (ArtistKeyColumns.isArtistKeyProjection(projection) ||
                        (sortOrder != null && ArtistKeyColumns.isArtistKeyProjection(sortOrder.split(",")))) {
                    ArtistKeyColumns.localizeArtistKeys(projection);
                    qargs.joinTables += " LEFT OUTER JOIN artist_key AS audio__artist_key ON audio.artist_key_id=audio__artist_key._id";
                }

                if (BucketKeyContract.hasBucketColumn(projection) ||
                        (sortOrder != null && BucketKeyContract.hasBucketColumn(sortOrder.split(",")))) {
                    BucketKeyContract.localizeProjection(projection);
                    qargs.joinTables += " LEFT OUTER JOIN bucket_key AS audio__bucket_key ON audio.bucket_key_id=audio__bucket_key._id";
                }

                if (GenreColumns.containsGenreColumn(projection) ||
                        (sortOrder != null && GenreColumns.containsGenreColumn(sortOrder.split(",")))) {
                    GenreColumns.mapGenreColumnsForLocale(projection);
                    qargs.joinTables += " LEFT OUTER JOIN genre_key AS audio__genre_key ON audio.genre_key_id=audio__genre_key._id";
                }

                // audio._id is the order when the caller gives none; sortOrder also decides the joins.
                qargs.orderBy = "audio._id";
                break;
            // bucket_key, genre_key, title_key, playlist and download_item follow the key-table
            // pattern: the table and item codes share one setup, and the order is fixed to
            // table._id.
            case 6:
            case 7:
                qargs.table = "bucket_key";
                qargs._id = "_id";
                qargs.joinTables = "bucket_key";
                qargs.orderBy = "bucket_key._id";
                break;
            case 8:
            case 9:
                qargs.table = "genre_key";
                qargs._id = "_id";
                qargs.joinTables = "genre_key";
                qargs.orderBy = "genre_key._id";
                break;
            case 10:
            case 11:
                qargs.table = "title_key";
                qargs._id = "_id";
                qargs.joinTables = "title_key";
                qargs.orderBy = "title_key._id";
                break;
            case 12:
            case 13:
                qargs.table = "playlist";
                qargs._id = "_id";
                qargs.joinTables = "playlist";
                qargs.orderBy = "playlist._id";
                break;
            case 14:
            case 15:
                qargs.table = "download_item";
                qargs._id = "_id";
                qargs.joinTables = "download_item";
                qargs.orderBy = "download_item._id";
                break;
            // From here on, collection tables use the caller's sortOrder when one is given, and
            // otherwise fall back to an unqualified table_id column.
            case 16:
            case 17:
                qargs.table = "collect_artists";
                qargs._id = "_id";
                qargs.joinTables = "collect_artists";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "table_id";
                }
                break;
            case 18:
            case 19:
                qargs.table = "collect_album";
                qargs._id = "_id";
                qargs.joinTables = "collect_album";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "table_id";
                }
                break;
            case 20:
            case 21:
                qargs.table = "collect_songs";
                qargs._id = "_id";
                qargs.joinTables = "collect_songs";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "table_id";
                }
                break;
            case 22:
            case 23:
                qargs.table = "collect";
                qargs._id = "_id";
                qargs.joinTables = "collect";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "table_id";
                }
                break;
            // playlist_history falls back to its qualified _id rather than to table_id.
            case 24:
            case 25:
                qargs.table = "playlist_history";
                qargs._id = "_id";
                qargs.joinTables = "playlist_history";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "playlist_history._id";
                }
                break;
            case 26:
            case 27:
                qargs.table = "unlike_songs";
                qargs._id = "_id";
                qargs.joinTables = "unlike_songs";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "table_id";
                }
                break;
            // cleared_album_art falls back to an unqualified _id.
            case 28:
            case 29:
                qargs.table = "cleared_album_art";
                qargs._id = "_id";
                qargs.joinTables = "cleared_album_art";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "_id";
                }
                break;
            // Codes 30 to 33 and 35 have no item form, so the id step below never applies to them.
            case 30:
                qargs.table = "v1_collect";
                qargs._id = "_id";
                qargs.joinTables = "v1_collect";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "table_id";
                }
                break;
            case 31:
                qargs.table = "v1_collect_album";
                qargs._id = "_id";
                qargs.joinTables = "v1_collect_album";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "table_id";
                }
                break;
            case 32:
                qargs.table = "v1_collect_artists";
                qargs._id = "_id";
                qargs.joinTables = "v1_collect_artists";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "table_id";
                }
                break;
            case 33:
                qargs.table = "v1_collect_songs";
                qargs._id = "_id";
                qargs.joinTables = "v1_collect_songs";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "table_id";
                }
                break;
            // audio_net orders by its own _id whatever sortOrder is, and it gets none of the audio
            // key joins.
            case 34:
                qargs.table = "audio_net";
                qargs._id = "_id";
                qargs.joinTables = "audio_net";
                qargs.orderBy = "audio_net._id";
                break;
            case 35:
                qargs.table = "v1_audio";
                qargs._id = "_id";
                qargs.joinTables = "v1_audio";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "table_id";
                }
                break;
            // Both album-art tables use album_id as their id column and as their default order.
            // They have no item codes, so that id column never reaches the selection below.
            case 36:
                qargs.table = "v1_album_art";
                qargs._id = "album_id";
                qargs.joinTables = "v1_album_art";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "album_id";
                }
                break;
            case 37:
                qargs.table = "local_album_art";
                qargs._id = "album_id";
                qargs.joinTables = "local_album_art";
                if (sortOrder != null) {
                    qargs.orderBy = sortOrder;
                } else {
                    qargs.orderBy = "album_id";
                }
                break;
            // Reached only for NO_MATCH, because every registered code from 0 to 37 has a case.
            // finishMusicTask runs before the throw because the throw skips the call at the end of
            // the method.
            default:
                AppExitManager.getInstance().finishMusicTask(android.os.Process.myPid());
                throw new IllegalArgumentException(
                        "The uri '" + uri + "' is not supported by this ContentProvider");
        }

        // Single-item uris restrict the selection to the row id from the last path segment.
        switch (match) {
            // These are exactly the odd codes registered with /#, 1 through 29. An item code left
            // out of this list would keep id null, and its query would not be limited to one row.
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
            case 19:
            case 21:
            case 23:
            case 25:
            case 27:
            case 29:
                // Yields the digits matched by #, for example "42" for .../audio/42.
                id = uri.getLastPathSegment();
                break;
            default:
                break;
        }
        // The id is written into the SQL text rather than added as a ?, so placeholders in the
        // caller's selection still line up with selectionArgs.
        if (id != null) {
            if (selection != null) {
                // Parentheses keep an OR in the caller's selection from escaping the id test.
                // Example: playlist/7 with "name=? or owner=?" gives "playlist._id=7 and (name=?
                // or owner=?)".
                qargs.selection = qargs.table + "." + qargs._id + "=" +
                        id + " and (" + selection + ")";
            } else {
                // With no caller selection, the id test stands alone, for example audio._id=42.
                qargs.selection = qargs.table + "." + qargs._id + "=" + id;
            }
        } else {
            // Table uris pass the caller's selection through unchanged, including null.
            qargs.selection = selection;
        }
        // Also called on the success path, so every call of this method reaches finishMusicTask
        // whether it returns or throws.
        AppExitManager.getInstance().finishMusicTask(android.os.Process.myPid());
        return qargs;
    }

}
