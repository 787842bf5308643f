/*
 * Exercises liked songs, playlist member removal and the full backup and restore path, against a
 * library database and a MediaStoreStandIn provider that setUp fills with the same three songs.
 * Tests reach the liked list through CollectionBackupManager, blocking on its observables, and
 * reach playlists through MusicUtils2. The backup test writes a backup and then wipes the
 * playlist, the like and the play count. It restores from a hard-linked copy of the staged file,
 * then runs a library sync so the parked play count and album art land in the database.
 */
package com.mitara.music.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.FullBackupDataOutput;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.database.albumart.RestoredAlbumArtColumns;
import app.data2.ShareHelper2;
import app.database.audio.AudioColumns;
import app.library.query.PlaylistTrackQuery;
import app.library.query.TrackQuery2;
import app.music.util.AsyncQueryHandler;
import app.music.util.MediaStoreHelper;
import app.music.util.MusicUtils2;

import com.mitara.music.MusicBackupAgent;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.entity.Track;
import com.mitara.music.utils.ImageGetter;
import com.mitara.music.fragments.TracksFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Liked songs, removing a playlist track, and backup/restore of both, on a library made for the test. */
@RunWith(RobolectricTestRunner.class)
public class LikedPlaylistBackupTest {
    private static final String[] TITLES = {"One", "Two", "Three"};
    private Context context;
    private CollectionBackupManager likes;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestLibrary.fresh(); // a fresh library database for each test
        // Registers the provider under the media store's authority, so MediaStore Uris and the
        // MusicUtils2 playlist calls reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        for (int i = 0; i < TITLES.length; i++) {
            // Each song gets a one-byte file on disk and a store row whose album_id alternates by
            // index: One and Three get 11, Two gets 12. The fresh store and the library both
            // number the songs 1, 2, 3 in title order.
            File file = new File(app.music.util.StorageUtils.getPathFor("/Music/"), TITLES[i] + ".mp3");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[] {1});
            ContentValues v = new ContentValues();
            v.put("title", TITLES[i]);
            v.put("_data", file.getPath());
            v.put("album_id", 11 + i % 2);
            v.put("album", "Album" + i % 2);
            v.put("mime_type", "audio/mpeg");
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            TestLibrary.track(context.getContentResolver(), i + 1, TITLES[i], "Album" + i % 2, "Artist" + i % 2, "Rock", file);
        }
        likes = CollectionBackupManager.getInstance();
        // The liked-song manager is given this test's application context before any observe call.
        likes.context = context;
    }

    // The song "One" as a song list hands it to the favorite button.
    private SongInfo songOne() {
        TrackQuery2 query = new TrackQuery2();
        Cursor cursor = query.getLoader(context).loadInBackground();
        for (int i = 0; i < cursor.getCount(); i++) {
            if ("One".equals(query.getEntity(cursor, i).getTrackName())) {
                return ShareHelper2.toSongInfo(query.getEntity(cursor, i));
            }
        }
        // A missing song fails the test instead of returning null.
        throw new AssertionError("no song One");
    }

    private List<String> liked() {
        List<String> names = new ArrayList<>();
        // single() blocks until the observable emits, and fails unless it emits exactly one list.
        for (SongInfo song : likes.observeSongs().toBlocking().single()) {
            names.add(song.getSongName());
        }
        return names;
    }

    private void playCount(int count) {
        ContentValues v = new ContentValues();
        v.put("play_count", count);
        // Only the library row with _id 1, the song One, gets the new count.
        context.getContentResolver().update(AudioColumns.CONTENT_URI, v, "_id = 1", null);
    }

    @Test
    public void likeAndUnlikeASong() {
        SongInfo one = songOne();
        assertTrue(likes.observeCollectSong(one, true).toBlocking().single());
        assertEquals(Arrays.asList("One"), liked());
        // The Liked page, left with the app and opened again: no error reaches the thread (it would end the app).
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions thrown on this thread while the page runs are collected here instead of
        // ending the run, so the assertion below can report them.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // The intent action opens MusicMain on the Liked page. The pause, stop, restart and resume
        // cycle leaves the app and comes back, and the main looper is drained after each start so
        // the loads finish.
        ActivityController<MusicMain> page = Robolectric.buildActivity(MusicMain.class, new Intent("com.mitara.music.love")).setup();
        ShadowLooper.idleMainLooper();
        page.pause().stop();
        page.restart().start().resume();
        ShadowLooper.idleMainLooper();
        page.pause().stop().destroy();
        // Resetting the handler before asserting returns this thread to the default handling.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(Arrays.asList(), crashes);
        assertTrue(likes.observeCollectSong(one, false).toBlocking().single());
        assertEquals(Arrays.asList(), liked());
    }

    /** A liked song whose tags are edited keeps its place in the Liked list under the new title. */
    @Test
    public void aLikedSongShowsItsEditedTitle() {
        assertTrue(likes.observeCollectSong(songOne(), true).toBlocking().single());
        Track old = new Track();
        old.setTrackId(1);
        Track edited = new Track();
        edited.setTrackName("Uno");
        // Only the old track's id and the new title are set, and the liked list is expected to
        // follow library row 1 under the name Uno.
        MediaStoreHelper.saveTrackChanges(edited, old); // the tag editor's last step
        assertEquals(Arrays.asList("Uno"), liked());
    }

    @Test
    public void removingATrackFromAPlaylist() {
        long id = MusicUtils2.createPlaylist(context, "Road", -1);
        MusicUtils2.addToPlaylist(new long[] {1, 2, 3}, id);
        PlaylistTrackQuery query = new PlaylistTrackQuery(id, "play_order");
        // Position 1 in play_order is Two; the screen deletes by its member id in the playlist,
        // not by its audio id 2.
        long two = query.getEntity(query.getCursor(context), 1).getIdInPlaylist();

        TracksFragment screen = new TracksFragment();
        screen.playlistId = id;
        // The fragment is never attached to an activity; it gets just the playlist id and a query
        // handler on this test's resolver.
        screen.updateHandler = new TracksFragment.PlaylistUpdateHandler(context.getContentResolver(), null);
        screen.deleteFromPlaylist(new ArrayList<>(Arrays.asList(two)));
        // The delete runs on the AsyncQueryHandler worker looper, so that looper is drained before
        // the members are read.
        shadowOf(AsyncQueryHandler.workerLooper).idle();
        assertEquals(Arrays.asList("One", "Three"), TestLibrary.playlistTitles(context, id));
    }

    @Test
    public void backupAndRestoreBringBackPlaylistAndLikedSong() throws Exception {
        long id = MusicUtils2.createPlaylist(context, "Road", -1);
        MusicUtils2.addToPlaylist(new long[] {2, 3}, id);
        SongInfo one = songOne();
        likes.observeCollectSong(one, true).toBlocking().single();
        playCount(3);
        String cover = "/storage/emulated/0/smartisan/music/albumcover/11.jpg";
        // Album id 11 belongs to One, and the restored album art is checked under that id at the
        // end.
        ImageGetter.uriProcessor.savePathToDb("Artist0%Album0%11%1", cover); // a fetched cover, as the image loader keeps it

        MusicBackupAgent agent = Robolectric.setupBackupAgent(MusicBackupAgent.class);
        // The agent deletes its staging file after handing it on; a second link keeps what it wrote.
        File staged = new File(agent.getFilesDir(), "backup.ab");
        // Both names point at one file, so when backup.ab is deleted the written bytes stay
        // readable through kept.ab.
        File kept = new File(agent.getFilesDir(), "kept.ab");
        assertTrue(staged.createNewFile());
        Files.createLink(kept.toPath(), staged.toPath());
        try {
            agent.onFullBackup(new FullBackupDataOutput(Long.MAX_VALUE));
        } catch (NullPointerException e) { // the framework's copy into the transport finds no storage roots here
        }

        // Undoes everything the backup captured, so the restore has to bring each part back.
        MusicUtils2.deletePlaylist(context, id);
        likes.observeCollectSong(one, false).toBlocking().single();
        playCount(0);
        // Feeds the whole kept file to the agent as one restore stream.
        agent.onRestoreFile(ParcelFileDescriptor.open(kept, ParcelFileDescriptor.MODE_READ_ONLY), kept.length(), null, 0, 0, 0);

        // The playlist is looked up by name because its deleted id no longer exists.
        assertEquals(Arrays.asList("Two", "Three"), TestLibrary.playlistTitles(context, MusicUtils2.getPlaylistIdByName(context, "Road")));
        // After the restore, the like sits in the unrestored list, with One first.
        assertEquals("One", likes.getUnrestoredSongs().get(0).getSongName());
        // the next library sync applies the play counts that the restore parked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1)); // the service waits for a minute of uptime
        // The receiver starts SyncService; its start intent is taken from the shadow application
        // and run through a service controller, whose looper is drained so the sync finishes
        // before the reads.
        new SyncReceiver().onReceive(context, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
        org.robolectric.android.controller.ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(sync.get().mLooper).idle();
        sync.destroy();
        Cursor c = context.getContentResolver().query(AudioColumns.CONTENT_URI, new String[] {"play_count"}, "title = ?", new String[] {"One"}, null);
        assertTrue(c.moveToFirst());
        // The count of 3 from before the backup replaces the 0 set after it.
        assertEquals(3, c.getInt(0));
        c = context.getContentResolver().query(RestoredAlbumArtColumns.CONTENT_URI, new String[] {"_data"}, "album_id = 11", null, null);
        assertTrue(c.moveToFirst());
        assertEquals(cover, c.getString(0));
    }
}

