/*
 * Answers read-only queries for search suggestions and for track, album and artist listings. query
 * resolves the URI through the static URI_MATCHER, which the constructor fills, and hands each
 * match code to a builder. Search suggestions come from TrackQuery2 and shortcut refreshes from
 * MediaStore, both shaped into SUGGESTION_COLUMNS rows, while drag URIs resolve to DRAG_COLUMNS
 * rows and T9 searches go to SearchHelper. Listing codes go through getProperConverter, which
 * picks a SearchQuery whose cursor is returned. Keyword terms containing % are refused, other
 * terms have their LIKE wildcards escaped with '!', and every handled query ends with a
 * finishSearchTask call for this process.
 */
package com.mitara.music.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import app.music.AppExitManager;
import app.library.query.SearchQuery;
import app.library.query.TrackQuery2;
import app.music.search.SearchHelper;
import app.music.util.CursorUtils;
import app.music.util.Logger;

import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Track;

public class SearchSuggestionProvider extends ContentProvider {
    /**
     * Static, so every instance's constructor adds its patterns to the same matcher.
     */
    public static final UriMatcher URI_MATCHER;

    /**
     * The order must match the six-value rows added by buildSuggestionCursor and
     * queryMediaSuggestions: intent data, two text lines, icon, shortcut id and drag URI.
     */
    public static final String[] SUGGESTION_COLUMNS;
    /**
     * The order must match the row built in buildDragCursor.
     */
    public static final String[] DRAG_COLUMNS;
    /**
     * queryMediaSuggestions reads these columns by position, in this order: 0 id, 1 artist, 2
     * album, 3 title.
     */
    public static final String[] TRACK_PROJECTION = new String[] {
        BaseColumns._ID,
        Media.ARTIST,
        Media.ALBUM,
        Media.TITLE,
    };

    /**
     * The default projection for listing queries whose caller passes none.
     */
    public static final String[] TRACK_COLUMNS = new String[] {
        BaseColumns._ID,
        Media.DATA,
        Media.TITLE,
        Media.ALBUM,
        Media.ARTIST,
        Media.ALBUM_ID,
        Media.ARTIST_ID,
        Media.DURATION,
    };

    /**
     * Codes 1 to 12 are all distinct. An unregistered URI gives UriMatcher.NO_MATCH and falls to
     * the default branch of query.
     */
    private static final int URI_MATCH_SEARCH_QUERY = 1;
    private static final int URI_MATCH_SEARCH_SHORTCUT = 2;
    private static final int URI_MATCH_SEARCH_T9_SUGGESTION = 3;
    private static final int URI_MATCH_QUERY_ALL_TRACK_FROM_THIRD_APP = 4;
    private static final int URI_MATCH_QUERY_ALL_TRACK_FROM_THIRD_APP_WITH_KEYWORD = 5;
    private static final int URI_MATCH_QUERY_ALBUM_FROM_THIRD_APP = 6;
    private static final int URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ALBUM = 7;
    private static final int URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ALBUM_KEYWORD = 8;
    private static final int URI_MATCH_QUERY_ARTIST_FROM_THIRD_APP = 9;
    private static final int URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ARTIST = 10;
    private static final int URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ARTIST_KEYWORD = 11;
    private static final int URI_MATCH_QUERY_DRAG_URI = 12;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        SUGGESTION_COLUMNS = new String[] {
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
            "drag_uri"
        };
        DRAG_COLUMNS = new String[] {
            "drag_type",
            "drag_file",
            "drag_mime_type",
            "drag_display_name"
        };
    }

    /**
     * Each bare path is paired with one that accepts any trailing segment. For suggestions,
     * shortcuts and T9, both forms share a code, while for tracks the bare path lists all tracks
     * and the longer one searches the segment as a keyword.
     */
    public SearchSuggestionProvider() {
        URI_MATCHER.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
                URI_MATCH_SEARCH_QUERY);
        URI_MATCHER.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                URI_MATCH_SEARCH_QUERY);

        URI_MATCHER.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT,
                URI_MATCH_SEARCH_SHORTCUT);
        URI_MATCHER.addURI(AUTHORITY,
                SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*",
                URI_MATCH_SEARCH_SHORTCUT);

        URI_MATCHER.addURI(AUTHORITY, "search_t9_query", URI_MATCH_SEARCH_T9_SUGGESTION);
        URI_MATCHER.addURI(AUTHORITY, "search_t9_query/*", URI_MATCH_SEARCH_T9_SUGGESTION);

        URI_MATCHER.addURI(AUTHORITY, QUERY_ALL_TRACKS_FROM_THIRD_APP_MANAGER,
                URI_MATCH_QUERY_ALL_TRACK_FROM_THIRD_APP);
        URI_MATCHER.addURI(AUTHORITY, QUERY_ALL_TRACKS_FROM_THIRD_APP_MANAGER + "/*",
                URI_MATCH_QUERY_ALL_TRACK_FROM_THIRD_APP_WITH_KEYWORD);

        URI_MATCHER.addURI(AUTHORITY, QUERY_ALL_ALBUMS_FROM_THIRD_APP_MANAGER,
                URI_MATCH_QUERY_ALBUM_FROM_THIRD_APP);
        // Registered before the '*' pattern on the same path. UriMatcher tries children in the
        // order they were added, so a digit segment such as 5 is taken as an album id and any
        // other text as a keyword.
        URI_MATCHER.addURI(AUTHORITY, QUERY_ALL_ALBUMS_FROM_THIRD_APP_MANAGER + "/#",
                URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ALBUM);
        URI_MATCHER.addURI(AUTHORITY, QUERY_ALL_ALBUMS_FROM_THIRD_APP_MANAGER + "/*",
                URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ALBUM_KEYWORD);

        URI_MATCHER.addURI(AUTHORITY, QUERY_ALL_ARTIST_FROM_THIRD_APP_MANAGER,
                URI_MATCH_QUERY_ARTIST_FROM_THIRD_APP);
        // As for albums, the '#' pattern is added first, so a digit segment is read as an artist
        // id.
        URI_MATCHER.addURI(AUTHORITY, QUERY_ALL_ARTIST_FROM_THIRD_APP_MANAGER + "/#",
                URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ARTIST);
        URI_MATCHER.addURI(AUTHORITY, QUERY_ALL_ARTIST_FROM_THIRD_APP_MANAGER + "/*",
                URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ARTIST_KEYWORD);
        // Matches the URIs built by getDragUri.
        URI_MATCHER.addURI(AUTHORITY, "query_drag_uri/#", URI_MATCH_QUERY_DRAG_URI);
    }

    /**
     * A compile-time constant, so the constructor above can use it although it is declared after
     * it.
     */
    private static final String AUTHORITY = "com.mitara.music.SearchSuggestionProvider";

    private static final String QUERY_ALL_TRACKS_FROM_THIRD_APP_MANAGER =
            "query_all_track_from_third_app";
    private static final String QUERY_ALL_ALBUMS_FROM_THIRD_APP_MANAGER =
            "query_album_track_from_third_app";
    private static final String QUERY_ALL_ARTIST_FROM_THIRD_APP_MANAGER =
            "query_artist_track_from_third_app";
    /**
     * buildDragCursor looks these columns up by name to get the file path, MIME type and title.
     */
    public static final String[] MEDIA_COLUMNS = new String[] {Media.DATA, Media.MIME_TYPE, Media.TITLE};

    /**
     * For example, trackId 42 gives the query_drag_uri path ending in /42, which query routes to
     * buildDragCursor.
     */
    public static Uri getDragUri(long trackId) {
        return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/query_drag_uri"), trackId);
    }

    /**
     * Looks the track up in external MediaStore by _id and copies each matching row's path, MIME
     * type and title into a drag row. Any exception is printed and the cursor is returned with the
     * rows added so far, so the result is never null and is empty when nothing matched.
     */
    public final Cursor buildDragCursor(long trackId) {
        MatrixCursor dragCursor = new MatrixCursor(DRAG_COLUMNS);
        Cursor realCursor = null;
        try {
            String where = Media._ID + " = " + trackId;
            realCursor = getContext().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, MEDIA_COLUMNS, where, null, null);
            if (realCursor != null && realCursor.getCount() > 0) {
                while (realCursor.moveToNext()) {
                    String data = realCursor.getString(realCursor.getColumnIndexOrThrow(MEDIA_COLUMNS[0]));
                    String mimeType = realCursor.getString(realCursor.getColumnIndexOrThrow(MEDIA_COLUMNS[1]));
                    String title = realCursor.getString(realCursor.getColumnIndexOrThrow(MEDIA_COLUMNS[2]));
                    dragCursor.addRow(new Object[] {
                                          1, //drag type
                                          data,//file
                                          mimeType,
                                          title//display name
                                      });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realCursor != null) {
                realCursor.close();
            }
        }
        return dragCursor;
    }

    /**
     * Returns null for a null term or for one containing %, and otherwise hands the escaped term
     * to TrackQuery2. Its columns are read by position: 0 id, 1 title, 2 album, 3 artist, and 19
     * is the flag tested below.
     */
    public final MatrixCursor buildSuggestionCursor(String name) {
        if (name == null || name.contains("%")) {
            return null;
        } else {
            name = escapeLikeLogged(name);
        }
        final Cursor cursor = new TrackQuery2(name, true).getCursor(getContext());

        MatrixCursor cursorImpl = new MatrixCursor(SUGGESTION_COLUMNS);
        String artist = null;
        String album = null;
        String title = null;
        long songId = -1;
        int songFlag = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                artist = cursor.getString(3);
                album = cursor.getString(2);
                title = cursor.getString(1);
                songId = cursor.getLong(0);
                songFlag = cursor.getInt(19);
                // Ringtones are left out of the suggestions.
                if (songFlag == 1) {
                    continue;
                }
                // Album art and playback URIs are both keyed by the MediaStore id, e.g. id 42
                // gives the .../media/42/albumart path and EXTERNAL_CONTENT_URI with 42 appended.
                Uri artUri = Uri.parse("content://media/external/audio/media/" + songId
                        + "/albumart");
                Uri audioUri = ContentUris.withAppendedId(
                        Media.EXTERNAL_CONTENT_URI, songId);

                Uri dragUri = getDragUri(songId);
                // The second text line joins artist and album, e.g. artist A and album B give 'A -
                // B'.
                cursorImpl.addRow(new Object[] {
                                      audioUri,
                                      title,
                                      artist + " - " + album,
                                      artUri,
                                      songId,
                                      dragUri
                                  });
            }
            cursor.close();
        }
        return cursorImpl;
    }

    /**
     * Chooses a SearchQuery for a listing match code. The bare listing paths pass the caller's
     * selection, arguments, projection and sort order straight through. Keyword paths take the
     * last path segment, return null if it contains %, and escape it, while id paths parse the
     * segment as a long. Any other code returns originalConverter, which queryConvertedTracks
     * passes as null.
     */
    public final IConverter<Track> getProperConverter(Uri uri, int matchCode,
            IConverter<Track> originalConverter, String[] projection, String where,
            String[] args, String sortOrder) {

        // A null or empty projection falls back to TRACK_COLUMNS, which replaces only the local
        // copy.
        if (projection == null || projection.length == 0) {
            projection = TRACK_COLUMNS;
        }
        String keyWord = null;
        long id = 0;
        boolean isUse = true;

        Logger.log("SearchSuggestProvider", "getProperConverter matchType ==" + matchCode);

        switch (matchCode) {
            case URI_MATCH_QUERY_ALL_TRACK_FROM_THIRD_APP:
                return new SearchQuery(where, args, projection, sortOrder, isUse);
            case URI_MATCH_QUERY_ALL_TRACK_FROM_THIRD_APP_WITH_KEYWORD:
                keyWord = uri.getLastPathSegment();
                // The user has entered %, so not going to search.
                if (keyWord == null || keyWord.contains("%")) {
                    return null;
                } else {
                    keyWord = escapeLikeLogged(keyWord);
                }
                return new SearchQuery(TrackQuery2.TrackQueryType.ALL, keyWord, projection,
                        sortOrder, isUse);
            case URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ALBUM:
                // The '#' pattern matched only digits here, so a last segment of 5 gives album id
                // 5.
                String albumId = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(albumId)) {
                    id = Long.valueOf(albumId);
                    return new SearchQuery(TrackQuery2.TrackQueryType.ALBUM_TRACK, id,
                            projection, sortOrder, isUse);
                }
                break;
            case URI_MATCH_QUERY_ALBUM_FROM_THIRD_APP:
                return new SearchQuery(where, args, projection, sortOrder, isUse);
            case URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ALBUM_KEYWORD:
                keyWord = uri.getLastPathSegment();
                if (keyWord == null || keyWord.contains("%")) {
                    return null;
                } else {
                    keyWord = escapeLikeLogged(keyWord);
                }
                return new SearchQuery(TrackQuery2.TrackQueryType.ALBUM_TRACK, keyWord,
                        projection, sortOrder, isUse);
            case URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ARTIST:
                String artistId = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(artistId)) {
                    id = Long.valueOf(artistId);
                    return new SearchQuery(TrackQuery2.TrackQueryType.ARTIST_TRACK, id,
                            projection, sortOrder, isUse);
                }
                break;
            case URI_MATCH_QUERY_ARTIST_FROM_THIRD_APP:
                return new SearchQuery(where, args, projection, sortOrder, isUse);
            case URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ARTIST_KEYWORD:
                keyWord = uri.getLastPathSegment();
                if (keyWord == null || keyWord.contains("%")) {
                    return null;
                } else {
                    keyWord = escapeLikeLogged(keyWord);
                }
                return new SearchQuery(TrackQuery2.TrackQueryType.ARTIST_TRACK,
                        keyWord, projection, sortOrder, isUse);
            default:
                Logger.log("SearchSuggestProvider", "no proper convert for uri ==" + uri);
                return originalConverter;
        }
        // Reached only from the id cases when their segment was empty.
        return originalConverter;

    }

    /**
     * Used for shortcut refresh. The where clause selects a single MediaStore row, e.g. '_id =
     * 42'.
     */
    public final MatrixCursor queryTrackById(long songID) {
        final String where = "_id = " + songID;
        return queryMediaSuggestions(where);
    }

    /**
     * Rows are sorted by title key and shaped like buildSuggestionCursor's rows, without its flag
     * filter. If the MediaStore query throws, the result stays null; if a later step throws, the
     * rows added so far are returned; a query with no match gives an empty cursor.
     */
    public final MatrixCursor queryMediaSuggestions(String where) {
        Cursor cursor = null;
        MatrixCursor result = null;
        try {
            cursor = getContext().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                    TRACK_PROJECTION, where, null, Media.TITLE_KEY);
            result = new MatrixCursor(SUGGESTION_COLUMNS);
            Uri artUri = null;
            Uri audioUri = null;
            String artist = null;
            String album = null;
            String title = null;
            Uri dragUri = null;
            long songId = -1;
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    artist = cursor.getString(1);
                    album = cursor.getString(2);
                    title = cursor.getString(3);
                    songId = cursor.getLong(0);
                    artUri = Uri.parse("content://media/external/audio/media/" + songId
                            + "/albumart");
                    audioUri = ContentUris.withAppendedId(
                            Media.EXTERNAL_CONTENT_URI, songId);
                    dragUri = getDragUri(songId);
                    result.addRow(new Object[] {
                                      audioUri,
                                      title,
                                      artist + " - " + album,
                                      artUri,
                                      songId,
                                      dragUri
                                  });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the source cursor on every path, while the returned MatrixCursor keeps its
            // own row values.
            CursorUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Data changes are not supported here, and each write method returns 0 or null without
     * changing anything.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Every recognised URI ends with finishSearchTask for this process before the cursor is
     * returned, and an unrecognised URI calls it before throwing.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final int match = URI_MATCHER.match(uri);
        Cursor cursor = null;
        switch (match) {
            case URI_MATCH_SEARCH_QUERY:
                // The typed term arrives as the first selection argument, so selectionArgs must be
                // non-null for this code.
                String q = selectionArgs[0];
                cursor = buildSuggestionCursor(q);
                break;
            case URI_MATCH_QUERY_ALL_TRACK_FROM_THIRD_APP:
            case URI_MATCH_QUERY_ALL_TRACK_FROM_THIRD_APP_WITH_KEYWORD:
            case URI_MATCH_QUERY_ALBUM_FROM_THIRD_APP:
            case URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ALBUM:
            case URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ALBUM_KEYWORD:
            case URI_MATCH_QUERY_ARTIST_FROM_THIRD_APP:
            case URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ARTIST:
            case URI_MATCH_QUERY_TRACK_FROM_THIRD_APP_BY_ARTIST_KEYWORD:
                cursor = queryConvertedTracks(uri, match, projection, selection, selectionArgs,
                        sortOrder);
                break;
            case URI_MATCH_SEARCH_SHORTCUT:
                // Refreshes a shortcut by looking up the MediaStore row whose id is the last path
                // segment.
                String songID = uri.getLastPathSegment();
                cursor = TextUtils.isEmpty(songID) ? null : queryTrackById(Long.parseLong(songID));
                break;
            case URI_MATCH_QUERY_DRAG_URI:
                String dragId = uri.getLastPathSegment();
                cursor = TextUtils.isEmpty(dragId) ? null : buildDragCursor(Long.parseLong(dragId));
                break;
            case URI_MATCH_SEARCH_T9_SUGGESTION:
                // The T9 search also takes its term from selectionArgs[0].
                cursor = SearchHelper.getInstance().search(selectionArgs[0]);
                break;
            default:
                AppExitManager.getInstance().finishSearchTask(Process.myPid());
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        AppExitManager.getInstance().finishSearchTask(Process.myPid());
        return cursor;
    }

    /**
     * Passes null as the fallback converter, so any case getProperConverter cannot serve yields a
     * null cursor instead of a query.
     */
    public final Cursor queryConvertedTracks(Uri uri, int matchCode,
                String[] projection, String where, String[] args, String sortOrder) {
        Cursor cursor = null;
        IConverter<Track> converter = getProperConverter(uri, matchCode, null, projection, where, args,
                sortOrder);
        if (converter == null) {
            cursor = null;
        } else {
            cursor = converter.getCursor(getContext());
        }
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    // Escapes the LIKE wildcards % and _, and the escape character '!' itself, with '!'. The '!'
    // goes first so the escapes added for % and _ are not doubled.
    public static String escapeLike(String queryName) {
        // For example, '50%_off!' becomes '50%_off!!', then '50!%_off!!', then '50!%!_off!!'.
        return queryName.replace("!", "!!").replace("%", "!%").replace("_", "!_");
    }

    // escapeLike, logging the result when the term had anything to escape.
    private static String escapeLikeLogged(String queryName) {
        // Terms with nothing to escape are returned unchanged and are not logged.
        if (queryName.contains("%") || queryName.contains("_") || queryName.contains("!")) {
            queryName = escapeLike(queryName);
            Logger.log("SearchSuggestProvider",
                "name is : " + queryName);
        }
        return queryName;
    }
}
