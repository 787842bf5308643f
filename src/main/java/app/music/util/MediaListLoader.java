/*
 * Runs album, artist and track queries through IConverter objects and turns each cursor row into
 * an entity wrapped in a ValueHolder with its flag false. The load methods read the whole cursor,
 * close it, and return an empty list when the cursor is null or has no rows. The section methods
 * call a load method, optionally cut the list to a capacity, and wrap it in a single
 * SearchResult2.Section with a fixed code per kind: 1 for tracks, 2 for albums, 3 for artists.
 */
package app.music.util;

import android.content.Context;
import android.database.Cursor;

import app.data2.SearchResult2;
import app.data2.ValueHolder;
import app.library.query.AlbumQuery;
import app.library.query.ArtistQuery;
import app.library.query.TrackQuery2;

import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Track;
import com.mitara.music.provider.SearchSuggestionProvider;

import java.util.ArrayList;
import java.util.List;

public class MediaListLoader {

    public static ArrayList<ValueHolder> loadAlbums(final Context context,
                                                     final String where) {
        final ArrayList<ValueHolder> albums = new ArrayList<>();
        IConverter<Album> iConverter = new AlbumQuery(where);

        // A null cursor skips reading and closing, leaving the list empty.
        Cursor cursor = iConverter.getCursor(context);

        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int position;
                do {
                    // Each row is added once: the inner loop walks every row and leaves the cursor
                    // past the end, so the outer moveToNext returns false and the outer loop runs
                    // only one pass.
                    cursor.moveToFirst();
                    do {
                        position = cursor.getPosition();
                        Album album = iConverter.getEntity(cursor, position);
                        albums.add(new ValueHolder(false, album));
                    } while (cursor.moveToNext());
                } while (cursor.moveToNext());

            }
            cursor.close();
        }

        return albums;
    }

    public static ArrayList<ValueHolder> loadArtists(final Context context,
                                                      final String where) {
        final ArrayList<ValueHolder> artists = new ArrayList<>();
        IConverter<Artist> iConverter = new ArtistQuery(where);

        Cursor cursor = iConverter.getCursor(context);

        if (null != cursor) {
            if (cursor.getCount() > 0) {
                // The getCount check comes first because moveToFirst on an empty cursor fails and
                // getEntity would then read no valid row.
                cursor.moveToFirst();

                do {
                    int position = cursor.getPosition();
                    Artist artist = iConverter.getEntity(cursor, position);
                    artists.add(new ValueHolder(false, artist));
                } while (cursor.moveToNext());
            }

            // The cursor is closed only after every row has been turned into an entity, so the
            // entities must not need it afterwards.
            cursor.close();
        }


        return artists;
    }

    public static ArrayList<ValueHolder> loadTracks(final Context context,
                                                     final String where) {
        final ArrayList<ValueHolder> tracks = new ArrayList<>();
        // TrackQuery2 takes the term already escaped for its escape character '!'.
        IConverter<Track> iConverter = new TrackQuery2(
                SearchSuggestionProvider.escapeLike(String.valueOf(where)), false);

        Cursor cursor = iConverter.getCursor(context);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    int position = cursor.getPosition();
                    Track track = iConverter.getEntity(cursor, position);
                    tracks.add(new ValueHolder(false, track));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }


        return tracks;
    }

    /**
     * Capacity zero or below means no limit. Example: 10 artists with capacity 3 give one section
     * holding the first 3 plus the extra true argument; 2 artists with capacity 3 give a section
     * with both and no extra argument.
     */
    public static List<SearchResult2.Section> loadArtistSections(Context context, String where, int capacity) {
        final ArrayList artists = loadArtists(context, where);
        SearchResult2.Section section;
        List<SearchResult2.Section> resultSearchSection = new ArrayList<>();
        if (capacity <= 0) {
            section = new SearchResult2.Section(3, artists);
        } else if (artists.size() > capacity) {
            ArrayList artistsCache = new ArrayList(capacity);
            for (int i = 0; i < capacity; i++) {
                artistsCache.add(artists.get(i));
            }
            section = new SearchResult2.Section(3, artistsCache, true);
        } else {
            section = new SearchResult2.Section(3, artists);
        }
        // A section is built even for an empty result but is only added when there is at least one
        // artist, so callers get an empty list rather than an empty section.
        if (artists.size() > 0) {
            resultSearchSection.add(section);
        }
        return resultSearchSection;
    }

    public static List<SearchResult2.Section> loadTrackSections(Context context, String where, int capacity) {
        final ArrayList songs = loadTracks(context, where);
        SearchResult2.Section section;
        List<SearchResult2.Section> resultSearchSection = new ArrayList<>();
        if (capacity <= 0) {
            // Same capacity rule as loadArtistSections, with code 1 and the track list.
            section = new SearchResult2.Section(1, songs);
        } else if (songs.size() > capacity) {
            ArrayList songsCache = new ArrayList(capacity);
            for (int i = 0; i < capacity; i++) {
                songsCache.add(songs.get(i));
            }
            section = new SearchResult2.Section(1, songsCache, true);
        } else {
            section = new SearchResult2.Section(1, songs);
        }

        if (songs.size() > 0) {
            resultSearchSection.add(section);
        }
        return resultSearchSection;
    }

    public static List<SearchResult2.Section> loadAlbumSections(Context context, String where, int capacity) {
        final ArrayList albums = loadAlbums(context, where);
        SearchResult2.Section section;
        List<SearchResult2.Section> resultSearchSection = new ArrayList<>();
        if (capacity <= 0) {
            // Same capacity rule as loadArtistSections, with code 2 and the album list.
            section = new SearchResult2.Section(2, albums);
        } else if (albums.size() > capacity) {
            ArrayList albumsCache = new ArrayList(capacity);
            for (int i = 0; i < capacity; i++) {
                albumsCache.add(albums.get(i));
            }
            section = new SearchResult2.Section(2, albumsCache, true);
        } else {
            section = new SearchResult2.Section(2, albums);
        }
        if (albums.size() > 0) {
            resultSearchSection.add(section);
        }
        return resultSearchSection;
    }
}
