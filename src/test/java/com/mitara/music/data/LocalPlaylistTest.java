package com.mitara.music.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import app.music.util.MusicUtils2;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Local playlists as the playlist screens keep them in the media store. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaylistTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestLibrary.fresh(); // a fresh library database for each test
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        for (String title : new String[] {"One", "Two", "Three"}) {
            ContentValues v = new ContentValues();
            v.put("title", title);
            v.put("_data", "/storage/emulated/0/Music/" + title + ".mp3");
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    @Test
    public void createRenameAddMoveAndDelete() {
        assertEquals(-1, MusicUtils2.createPlaylist(context, "", -1));
        long id = MusicUtils2.createPlaylist(context, "Road", -1);
        assertTrue(MusicUtils2.playlistExists(context, "Road"));
        assertEquals(id, MusicUtils2.createPlaylist(context, "Road", -1));
        assertTrue(MusicUtils2.renamePlaylist(context, id, "Trip"));
        assertEquals(id, MusicUtils2.getPlaylistIdByName(context, "Trip"));

        MusicUtils2.addToPlaylist(new long[] {1, 2, 3}, id);
        MusicUtils2.addToPlaylist(new long[] {2}, id);
        assertEquals(Arrays.asList("One", "Two", "Three"), TestLibrary.playlistTitles(context, id));

        // The playlist screen drops row 0 onto row 2.
        Uri move = MediaStore.Audio.Playlists.Members.getContentUri("external", id).buildUpon()
                .appendEncodedPath("0").appendQueryParameter("move", "true").build();
        ContentValues order = new ContentValues();
        order.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 2);
        context.getContentResolver().update(move, order, null, null);
        assertEquals(Arrays.asList("Two", "Three", "One"), TestLibrary.playlistTitles(context, id));

        MusicUtils2.deletePlaylist(context, id);
        assertEquals(-1, MusicUtils2.getPlaylistIdByName(context, "Trip"));
    }
}
