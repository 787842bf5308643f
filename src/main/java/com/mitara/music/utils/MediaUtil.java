/*
 * Reads and updates the device's external audio entries in MediaStore through a ContentResolver,
 * with every method static and holding no state between calls. The search method runs three LIKE
 * queries, over title, artist and album, and returns their hits as MediaStruct groups. Other
 * methods build name lists, look up an artist and album name, count songs or albums for a genre,
 * playlist or artist, list an album's tracks, format millisecond timestamps, and write a track
 * number and year back to a file's row. Most lookups catch any exception, print it and fall back
 * to a default such as 0, -1 or an unchanged result, and close each cursor they open.
 */
package com.mitara.music.utils;

import app.music.util.Logger;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;

import com.mitara.music.Constants;
import com.mitara.music.adapters.SearchResultAdapter;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.provider.SearchSuggestionProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class MediaUtil {
    public static final boolean DEBUG = true;

    /**
     * Returns null when name is null or empty. Otherwise it returns up to three MediaStruct groups
     * in fixed order: type 1 for title matches, 2 for artist matches and 3 for album matches. A
     * group is added only when its query returns at least one row, so a name that matches only
     * artists yields a one-element list of type 2. Each match is a substring match: for name
     * "love" the bound pattern is "%love%".
     */
    public static ArrayList<SearchResultAdapter.MediaStruct> getMediaUriByMusicName(ContentResolver contentResolver, String name) {
        ArrayList<SearchResultAdapter.MediaStruct> musicList = null;
        if (!TextUtils.isEmpty(name)) {
            // Only names containing one of these three LIKE special characters go through
            // escapeLike. All three patterns below declare '!' as the escape character, so that
            // routine and these queries must agree on it.
            if (name.contains("%") || name.contains("_") || name.contains("!")) {
                name = SearchSuggestionProvider.escapeLike(name);
                Logger.d("name is : " + name);
            }

            // All three queries share this projection; the title and album passes do not read
            // ARTIST_ID.
            String[] projections = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST_ID

            };
            musicList = new ArrayList<SearchResultAdapter.MediaStruct>();

            // Title matches are ordered by the title_key column.
            String sortstr = "title_key";
            String selection = null;
            Cursor cursor;

            // The search text travels as a bound argument, not as SQL text.
            // Constants.AUDIO_CONDITION is a shared filter that the count and album-track queries
            // below also apply.
            selection = MediaStore.Audio.Media.TITLE + " LIKE ? escape '!' " + " AND "
                    + Constants.AUDIO_CONDITION;
            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projections, selection,
                    new String[]{"%" + name + "%"}, sortstr);
            if (cursor != null) {
                // A cursor with no rows adds no group. A cursor whose rows all have empty paths
                // still adds a group, and that group's track list is empty.
                if (cursor.getCount() > 0) {
                    int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                    ArrayList<TrackEntity> trackList = new ArrayList<TrackEntity>();
                    cursor.moveToFirst();
                    do {
                        long id = cursor.getLong(idColumn);
                        String path = cursor.getString(pathColumn);
                        String artist = cursor.getString(artistColumn);
                        String album = cursor.getString(albumColumn);
                        String title = cursor.getString(nameColumn);
                        long albumId = cursor.getLong(albumIdColumn);
                        // Rows with a null or empty DATA path are dropped, so a group can hold
                        // fewer tracks than its cursor had rows.
                        if (!TextUtils.isEmpty(path)) {
                            TrackEntity trackEntity = new TrackEntity();
                            trackEntity.trackName = title;
                            trackEntity.album = album;
                            trackEntity.artistName = artist;
                            trackEntity.absolutePath = path;
                            // colidx carries the audio row id. _id carries the album id in the
                            // title and album groups but the artist id in the artist group, so
                            // anything reading _id must check the group type.
                            trackEntity.colidx = id;
                            trackEntity._id = albumId;
                            trackList.add(trackEntity);
                        }
                    } while (cursor.moveToNext());
                    SearchResultAdapter.MediaStruct strucuList = new SearchResultAdapter.MediaStruct(1, trackList);
                    musicList.add(strucuList);
                }
                cursor.close();
            }

            // The selection splices in a GROUP BY. The ')' closes the parentheses the provider
            // puts around the selection, 'group by artist' collapses the matches to one row per
            // artist, and '--' turns the rest of the generated statement into an SQL comment. As a
            // result, the artist group holds one representative track per matching artist rather
            // than every track.
            sortstr = "artist_key";
            selection = Constants.AUDIO_CONDITION
                    + " AND "
                    + MediaStore.Audio.Media.ARTIST
                    + " LIKE ? "
                    + " escape '!'"
                    + " AND 1=1) group by artist -- (";
            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projections, selection,
                    new String[]{"%" + name + "%"}, sortstr);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                    ArrayList<TrackEntity> trackList = new ArrayList<TrackEntity>();
                    cursor.moveToFirst();
                    do {
                        long id = cursor.getLong(idColumn);
                        String path = cursor.getString(pathColumn);
                        String artist = cursor.getString(artistColumn);
                        String album = cursor.getString(albumColumn);
                        String title = cursor.getString(nameColumn);
                        // Only this pass reads ARTIST_ID, and it stores that value where the other
                        // passes store the album id.
                        long artistId = cursor.getLong(artistIdColumn);
                        if (!TextUtils.isEmpty(path)) {
                            TrackEntity trackEntity = new TrackEntity();
                            trackEntity.trackName = title;
                            trackEntity.album = album;
                            trackEntity.artistName = artist;
                            trackEntity.absolutePath = path;
                            trackEntity.colidx = id;
                            trackEntity._id = artistId;
                            trackList.add(trackEntity);
                        }
                    } while (cursor.moveToNext());
                    SearchResultAdapter.MediaStruct strucuList = new SearchResultAdapter.MediaStruct(2, trackList);
                    musicList.add(strucuList);
                }
                cursor.close();
            }
            // This uses the same GROUP BY splice as the artist query, which here yields one
            // representative row per matching album name.
            sortstr = "album_key";
            selection = Constants.AUDIO_CONDITION
                    + " AND "
                    + MediaStore.Audio.Media.ALBUM
                    + " LIKE ? "
                    + " escape '!'"
                    + " AND 1=1) group by album -- (";
            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projections, selection,
                    new String[]{"%" + name + "%"}, sortstr);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                    ArrayList<TrackEntity> trackList = new ArrayList<TrackEntity>();
                    cursor.moveToFirst();
                    do {
                        long id = cursor.getLong(idColumn);
                        String path = cursor.getString(pathColumn);
                        String artist = cursor.getString(artistColumn);
                        String album = cursor.getString(albumColumn);
                        String title = cursor.getString(nameColumn);
                        long albumId = cursor.getLong(albumIdColumn);
                        if (!TextUtils.isEmpty(path)) {
                            TrackEntity trackEntity = new TrackEntity();
                            trackEntity.trackName = title;
                            trackEntity.album = album;
                            trackEntity.artistName = artist;
                            trackEntity.absolutePath = path;
                            trackEntity.colidx = id;
                            trackEntity._id = albumId;
                            trackList.add(trackEntity);
                        }
                    } while (cursor.moveToNext());
                    SearchResultAdapter.MediaStruct strucuList = new SearchResultAdapter.MediaStruct(3, trackList);
                    musicList.add(strucuList);
                }
                cursor.close();
            }
        }
        // musicList is null only when name was empty.
        return musicList;
    }

    /**
     * Collects every title, album and artist string shorter than 64 characters from all external
     * audio rows into one flat list, in cursor order. Duplicates are kept, so an album shared by
     * ten tracks appears ten times. Each added string is also logged. A null or empty cursor gives
     * an empty list.
     */
    public static ArrayList<String> getMediaNameList(ContentResolver contentResolver) {
        ArrayList<String> musicNameList = new ArrayList<String>();
        // With no projection and no selection, every column of every external audio row is read,
        // and AUDIO_CONDITION is not applied.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                // A value of 64 or more characters is left out entirely, not truncated.
                if (!TextUtils.isEmpty(title) && title.length() < 64) {
                    musicNameList.add(title);
                    Log.e("MediaUtil::getMediaNameList", title);
                }

                String album = cursor.getString(cursor.getColumnIndex("album"));
                if (!TextUtils.isEmpty(album) && album.length() < 64) {
                    musicNameList.add(album);
                    Log.e("MediaUtil::getMediaNameList", album);
                }

                String artist = cursor.getString(cursor.getColumnIndex("artist"));
                if (!TextUtils.isEmpty(artist) && artist.length() < 64) {
                    musicNameList.add(artist);
                    Log.e("MediaUtil::getMediaNameList", artist);
                }

            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return musicNameList;
    }

    /**
     * Builds one "title, artist, album" line per audio row, ordered by title ascending. An empty
     * or overlong field keeps its place but adds no text. A row lacking a title therefore yields
     * ", Artist, Album", and a row lacking all three yields ", , ".
     */
    public static ArrayList<String> getMediaList(ContentResolver contentResolver) {
        ArrayList<String> musicNameList = new ArrayList<String>();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title ASC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                StringBuilder sb = new StringBuilder();
                String title = cursor.getString(cursor.getColumnIndex("title"));
                if (!TextUtils.isEmpty(title) && title.length() < 64) {
                    sb.append(title);
                }
                sb.append(", ");

                String artist = cursor.getString(cursor.getColumnIndex("artist"));
                if (!TextUtils.isEmpty(artist) && artist.length() < 64) {
                    sb.append(artist);
                }
                sb.append(", ");

                String album = cursor.getString(cursor.getColumnIndex("album"));
                if (!TextUtils.isEmpty(album) && album.length() < 64) {
                    sb.append(album);
                }

                musicNameList.add(sb.toString());

            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return musicNameList;
    }

    /**
     * Fills trackEntity.artistName and album from the audio row whose _id equals id. If no row
     * matches or the query throws, trackEntity is left unchanged. The id is concatenated into the
     * selection as a long, so it can only be numeric text.
     */
    public static void getArtistAlbumNamefromId(ContentResolver contentResolver, long id,
            TrackEntity trackEntity) {
        Cursor cur = null;
        try {
            String mArtistColumns[] = { AudioColumns.ARTIST, AudioColumns.ALBUM };
            String whereClause = MediaColumns._ID + " = " + id;
            cur = contentResolver.query(Media.EXTERNAL_CONTENT_URI, mArtistColumns,
                    whereClause, null, null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                int mArtistIndex = cur.getColumnIndex(AudioColumns.ARTIST);
                int mAlbumIndex = cur.getColumnIndex(AudioColumns.ALBUM);
                trackEntity.artistName = cur.getString(mArtistIndex);
                trackEntity.album = cur.getString(mAlbumIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

    }


    //根据歌曲种类的id获取改歌曲种类下的歌曲数量
    public static int getSongCountfromGenresid(ContentResolver contentResolver, long id) {
        Cursor cur = null;
        int songcount = 0;
        try {
            // Counts the genre's member rows that pass AUDIO_CONDITION. A null cursor, an empty
            // cursor or an exception all give 0. The count comes from getCount, so moving to the
            // first row does not affect it.
            Uri url = MediaStore.Audio.Genres.Members.getContentUri("external", id);
            cur = contentResolver.query(url, null, Constants.AUDIO_CONDITION, null, null);
            if (null != cur && cur.getCount() > 0) {
                cur.moveToFirst();
                songcount = cur.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return songcount;
    }

    //根据歌单id获取改歌单所包含的歌曲数量
    public static int getSongCountfromPlaylistid(ContentResolver contentResolver, long id) {
        Cursor cur = null;
        int songcount = 0;
        try {
            // Works like the genre count, but over the members of the playlist with this id.
            Uri url = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
            cur = contentResolver.query(url, null, Constants.AUDIO_CONDITION, null, null);
            if (null != cur && cur.getCount() > 0) {
                cur.moveToFirst();
                songcount = cur.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return songcount;
    }

    //根据艺术家id获取该艺术家所包含的歌曲数量
    public static int getSongCountfromArtistid(ContentResolver contentResolver, long id) {
        Cursor cur = null;
        int songcount = 0;
        try {
            // Counts all audio rows with this artist id that pass AUDIO_CONDITION. The answer is
            // the cursor's row count, so moving to the last row has no bearing on it.
            cur = contentResolver.query(Media.EXTERNAL_CONTENT_URI, null, Constants.AUDIO_CONDITION + " and "
                + AudioColumns.ARTIST_ID + " = " + id, null, null);
            if (null != cur && cur.getCount() > 0) {
                cur.moveToLast();
                songcount = cur.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return songcount;
    }

    /**
     * Asks the provider for a single aggregate column, count(distinct album_id), over the artist's
     * audio rows. An artist with eight songs spread over three albums therefore yields 3. The
     * column is looked up by the same expression text used in the projection, so the two strings
     * must stay identical. A failed lookup throws, is caught, and leaves 0.
     */
    public static int getAlbumCountfromArtistid(ContentResolver contentResolver, long id) {
        Cursor cur = null;
        int albumcount = 0;
        try {
            cur = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
                    new String[]{"count(distinct " + AudioColumns.ALBUM_ID + ")"}, Constants.AUDIO_CONDITION + " and "
                            + AudioColumns.ARTIST_ID + " = " + id, null, null);
            if (null != cur && cur.getCount() > 0) {
                cur.moveToLast();
                albumcount = cur.getInt(cur.getColumnIndexOrThrow("count(distinct "
                        + AudioColumns.ALBUM_ID + ")"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return albumcount;
    }

    //传递一个音乐id,判断这首歌曲是否存在专辑id,存在就返回
    public static long getAlbumIdfromAudio(ContentResolver contentResolver, long id) {
        Cursor cur = null;
        long albumid = -1;
        try {
            // Returns the album id only when the track exists and its album id appears in
            // album_info with a non-negative _id. Otherwise, including when an exception is
            // thrown, the result stays -1. The subquery names the album_info table directly, so it
            // relies on the provider's table layout.
            cur = contentResolver.query(Media.EXTERNAL_CONTENT_URI, new String[]{
                            AudioColumns.ALBUM_ID, AudioColumns._ID
                    }, " " + AudioColumns.ALBUM_ID + " in( select _id from album_info  where _id >= 0)"
                            + " and "
                            + AudioColumns._ID + " = " + id,
                    null, null);
            if (null != cur && cur.getCount() > 0) {
                cur.moveToFirst();
                albumid = cur.getLong(cur.getColumnIndexOrThrow(AudioColumns.ALBUM_ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return albumid;
    }



    //通过专辑id获取该专辑中的歌曲,返回歌曲列表
    public static List<TrackEntity> getSongListfromAlbumId(ContentResolver contentResolver, long id) {
        List<TrackEntity> mSongList = new ArrayList<TrackEntity>();
        Cursor cur = null;
        try {
            // Returns one TrackEntity per track of the album that passes AUDIO_CONDITION. Only
            // absolutePath and colidx are set; other fields keep their defaults. The album id is
            // bound as a string argument. If an exception is thrown partway, the tracks gathered
            // so far are still returned.
            cur = contentResolver.query(
                    Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            AudioColumns.DATA,AudioColumns._ID
                    },
                    AudioColumns.ALBUM_ID + " = ?"
                            + " and "
                            + Constants.AUDIO_CONDITION,
                    new String[]{
                            String.valueOf(id)
                    }, null);

            if (cur != null) {
                if (cur.getCount() > 0) {
                    TrackEntity trackEntity;
                    cur.moveToFirst();
                    do {
                        trackEntity = new TrackEntity();
                        trackEntity.absolutePath = cur.getString(cur.getColumnIndexOrThrow(AudioColumns.DATA));
                        trackEntity.colidx = cur.getLong(cur.getColumnIndexOrThrow(AudioColumns._ID));

                        mSongList.add(trackEntity);
                    } while (cur.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return mSongList;
    }

    /**
     * Formats ms in the default time zone of Calendar.getInstance as year.month.day. The year has
     * four digits, and the month and day are zero-padded to two digits.
     */
    public static String getDateStr(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        Formatter formatter = new Formatter(Locale.CHINA);
        String formatStr = formatter.format("%1$tY.%1$tm.%1$td", calendar).toString();
        formatter.close();
        return formatStr;
    }

    /**
     * Works like getDateStr, but returns only the four-digit year of ms.
     */
    public static String getYear(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        Formatter formatter = new Formatter(Locale.CHINA);
        String formatStr = formatter.format("%1$tY", calendar).toString();
        formatter.close();
        return formatStr;
    }

    /**
     * Writes the track number and year into the MediaStore row whose DATA equals musicPath. A
     * value of 0 or less is not put into the update, so passing 0 keeps whatever is stored.
     * Returns true only when exactly one row was updated; no match and several rows with the same
     * path both give false.
     */
    public static boolean updateDownloadMusicInfo(ContentResolver contentResolver,String musicPath, int trackNumber, int yearValue) {
        ContentValues values = new ContentValues();
        if (trackNumber > 0) {
            values.put(AudioColumns.TRACK, trackNumber);
        }

        if (yearValue > 0) {
            values.put(AudioColumns.YEAR, yearValue);
        }

        String where = AudioColumns.DATA + " = ? ";
        String[] selectionArgs = {musicPath};
        boolean updateSucess = false;
        int updateResult = contentResolver.update(Audio.Media.EXTERNAL_CONTENT_URI, values,
                where, selectionArgs);
        if (updateResult == 1) {
            updateSucess = true;
        }
        // The value logged under the label updateSucess is the updated row count, not the boolean
        // result.
        Logger.d("MusicPath is :" + musicPath + "----track id " + trackNumber + "---year is : " + yearValue + "---updateSucess is : " + updateResult);
        return updateSucess;
    }
}
