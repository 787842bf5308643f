/*
 * Checks the song, album, genre and folder lists that the library queries load from a library
 * database rebuilt for each test and filled with four tracks. Each test loads a query's cursor in
 * the foreground through its loader, then compares either its entities or one column of its rows
 * with the expected list.
 */
package com.mitara.music.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import app.library.query.AlbumQuery;
import app.library.query.BaseMediaQuery;
import app.library.query.DirectoryQuery;
import app.library.query.GenreQuery;
import app.library.query.TrackQuery2;

import com.mitara.music.utils.BucketHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local library as the lists read it from MusicProvider. */
@RunWith(RobolectricTestRunner.class)
public class LibraryProviderTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestLibrary.fresh(); // a fresh library database for each test
        resolver = context.getContentResolver();
        // Four tracks in two folders: three Rock tracks under Music, two of them on the Help
        // album, and one Pop track under Download.
        track(1, "Yesterday", "Help", "Beatles", "Rock", "Music");
        track(2, "爱情", "红豆", "王菲", "Pop", "Download");
        track(3, "Bohemian", "Opera", "Queen", "Rock", "Music");
        track(4, "3 AM", "Help", "Beatles", "Rock", "Music");
    }

    private void track(long id, String title, String album, String artist, String genre, String folder) {
        TestLibrary.track(resolver, id, title, album, artist, genre, new File("/storage/emulated/0/" + folder, id + ".mp3"));
    }

    private List<String> column(BaseMediaQuery<?> query, int column) {
        Cursor cursor = query.getLoader(context).loadInBackground();
        List<String> names = new ArrayList<>();
        // moveToPosition returns false once i passes the last row, which ends the loop; an empty
        // cursor gives an empty list.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            names.add(cursor.getString(column));
        }
        return names;
    }

    @Test
    public void songListFollowsTitleSortKeysWithLetterIndex() {
        TrackQuery2 query = new TrackQuery2();
        Cursor cursor = query.getLoader(context).loadInBackground();
        List<String> titles = new ArrayList<>();
        List<Integer> letters = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            titles.add(query.getEntity(cursor, i).getTrackName());
            letters.add(query.getEntity(cursor, i).getIndex());
        }
        // Plain string order would put "3 AM" first and the Chinese title last; ordering by title
        // sort key puts them the other way round.
        assertEquals(Arrays.asList("爱情", "Bohemian", "Yesterday", "3 AM"), titles);
        assertEquals(Arrays.asList(1, 2, 25, 27), letters);
    }

    @Test
    public void albumGenreAndFolderListsGroupTheirTracks() {
        // Tracks 1 and 4 share the Help album, and three tracks share Rock and Music, so each list
        // has one row per group, not one per track.
        assertEquals(Arrays.asList("Help", "红豆", "Opera"), column(new AlbumQuery(), 4));
        assertEquals(Arrays.asList("Pop", "Rock"), column(new GenreQuery(), 1));
        assertEquals(Arrays.asList("Download", "Music"), column(new DirectoryQuery(), 2));
    }

    @Test
    public void hiddenFolderLeavesTheLists() {
        // The hidden bucket is the hash of the lowercased Music folder path, the form
        // MediaStoreStandIn uses for bucket_id, so the three Music tracks drop out and only the
        // Download track is left.
        BucketHelper.getInstance(context).addBucket("/storage/emulated/0/music".hashCode());
        assertEquals(Arrays.asList("爱情"), column(new TrackQuery2(), 1));
        BucketHelper.getInstance(context).removeBucket("/storage/emulated/0/music".hashCode());
    }
}
