package com.mitara.music.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import app.database.audio.AudioColumns;
import app.library.query.TrackQuery2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncKeysTest {

    private static ContentValues row(long id, String title, String album, String folder) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        v.put("album", album);
        v.put("album_id", (long) album.hashCode());
        v.put("artist", "A");
        v.put("artist_id", 7L);
        v.put("bucket_display_name", folder);
        v.put("bucket_id", (long) folder.hashCode());
        v.put("genre_name", "Pop");
        v.put("genre_id", 3L);
        v.put("_data", "/sdcard/" + folder + "/" + id + ".mp3");
        return v;
    }

    @Test
    public void newTracksGetSortKeysAndLetterIndexes() throws Exception {
        app.cloud.sync.SyncAudioDbHelper.instance = null; // a fresh library database for each test
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        service.mIndexer = app.database.locale.LanguageConstants.getInstance();
        ArrayList<ContentValues> added = new ArrayList<>(Arrays.asList(
                row(1, "Zoo", "B", "Music"), row(2, "爱", "B", "Music"), row(3, "9", "C", "Other")));
        ContentResolver resolver = service.getContentResolver();
        service.insertKeys(resolver, added, added.size(), false);
        resolver.bulkInsert(AudioColumns.CONTENT_URI, added.toArray(new ContentValues[0]));
        TrackQuery2 query = new TrackQuery2();
        Cursor cursor = query.getCursor(service);
        List<String> titles = new ArrayList<>();
        List<Integer> index = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            titles.add(query.getEntity(cursor, i).getTrackName());
            index.add(query.getEntity(cursor, i).getIndex());
        }
        assertEquals(Arrays.asList("爱", "Zoo", "9"), titles);
        assertEquals(Arrays.asList(1, 26, 27), index);
    }
}
