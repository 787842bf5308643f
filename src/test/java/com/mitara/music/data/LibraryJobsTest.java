package com.mitara.music.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.data2.TrackQuery;
import app.database.audio.AudioColumns;
import app.library.query.TrackQuery2;
import app.music.AppExitManager;
import app.music.util.Id3EditNavigator;
import app.music.util.MusicUtils2;
import app.music.util.StorageUtils;
import app.music.util.TrackUtils;

import com.mitara.music.R;
import com.mitara.music.activities.AddModeActivity;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Track;
import com.mitara.music.fileobserver.FileScannerService;
import com.mitara.music.fragments.AlbumTrackFragment;
import com.mitara.music.fragments.AllTracksFragment;
import com.mitara.music.fragments.ArtistAlbumsFragment;
import com.mitara.music.fragments.ArtistFragment;
import com.mitara.music.fragments.LocalSongMoreFragmentPopupWindow;
import com.mitara.music.fragments.SortedTrackByNameFragment;
import com.mitara.music.fragments.SortedTrackByPlayCountFragment;
import com.mitara.music.fragments.SortedTrackByScoreFragment;
import com.mitara.music.fragments.SortedTrackByTimeFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import mitara.widget.tabswitcher.TabSwitcher;

/** Jobs of the local library: adding songs to a playlist, deleting songs, the sorted song lists, boot reset and file watching. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    private static final String[] TITLES = {"One", "Two", "Three"};
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestLibrary.fresh(); // a fresh library database for each test
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int i = 0; i < TITLES.length; i++) {
            File file = new File(StorageUtils.getPathFor("/Music/"), TITLES[i] + ".mp3");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[] {1});
            ContentValues v = new ContentValues();
            v.put("title", TITLES[i]);
            v.put("_data", file.getPath());
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            TestLibrary.track(context.getContentResolver(), i + 1, TITLES[i], "Album" + i % 2, "Artist" + i % 2, "Rock", file);
        }
        ContentValues length = new ContentValues();
        length.put("duration", 60000);
        context.getContentResolver().update(AudioColumns.CONTENT_URI, length, null, null);
    }

    private List<String> songs() {
        TrackQuery2 query = new TrackQuery2();
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = query.getCursor(context)) {
            for (int i = 0; i < cursor.getCount(); i++) {
                titles.add(query.getEntity(cursor, i).getTrackName());
            }
        }
        return titles;
    }

    private List<String> mediaStore() {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"title"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    private static File file(String title) {
        return new File(StorageUtils.getPathFor("/Music/"), title + ".mp3");
    }

    /** A playlist's add mode, opened as the playlist screens open it: tap songs in the Songs tab, confirm. */
    @Test
    public void addModeAddsThePickedSongsToThePlaylist() throws Exception {
        long id = MusicUtils2.createPlaylist(context, "Road", -1);
        MusicUtils2.addToPlaylist(new long[] {2}, id);
        Activity playlists = Robolectric.buildActivity(Activity.class).setup().get();
        Id3EditNavigator.openAddMode(playlists, id, "Road");
        ActivityController<AddModeActivity> screen = Robolectric.buildActivity(AddModeActivity.class, shadowOf(playlists).getNextStartedActivity()).setup();
        AddModeActivity add = screen.get();
        ((TabSwitcher) add.findViewById(R.id.bottombar)).check(R.id.tab_song);
        ShadowLooper.idleMainLooper();
        Fragment tab = add.getFragmentManager().findFragmentByTag("AllTracksFragment");
        AllTracksFragment songs = (AllTracksFragment) tab.getChildFragmentManager().getFragments().get(0);
        SortedTrackByNameFragment byName = (SortedTrackByNameFragment) songs.getChildFragmentManager()
                .findFragmentByTag(SortedTrackByNameFragment.class.getName());
        TestLibrary.waitFor(() -> byName.cursor != null && byName.cursor.getCount() == 3);
        for (String title : new String[] {"One", "Two", "Three", "Two"}) { // the second tap on Two takes it back
            for (int i = 0; i < 3; i++) {
                if (byName.getTrackAt(byName.cursor, i).getTrackName().equals(title)) {
                    byName.headersListView.performItemClick(null, i, 0);
                }
            }
        }
        assertEquals(" (2)", add.countTextView.getText().toString());
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the count shown: no layout pending
        add.addImageView.performClick();
        TestLibrary.waitFor(add::isFinishing);
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList("Two", "One", "Three"), TestLibrary.playlistTitles(context, id));
        screen.pause().stop().destroy();
    }

    /** The Songs tab of the main screen, its lists loaded. */
    private AllTracksFragment songsTab() throws Exception {
        MusicMain main = Robolectric.buildActivity(MusicMain.class).setup().get();
        ((TabSwitcher) main.findViewById(R.id.bottombar)).check(R.id.tab_song);
        ShadowLooper.idleMainLooper();
        Fragment tab = main.getFragmentManager().findFragmentByTag("AllTracksFragment");
        AllTracksFragment songs = (AllTracksFragment) tab.getChildFragmentManager().getFragments().get(0);
        SortedTrackByNameFragment byName = (SortedTrackByNameFragment) songs.getChildFragmentManager()
                .findFragmentByTag(SortedTrackByNameFragment.class.getName());
        TestLibrary.waitFor(() -> byName.cursor != null && byName.cursor.getCount() == 3);
        return songs;
    }

    /** The Artists tab: an artist with two albums opens on its albums, shown in the page's list or, switched, its grid. */
    @Test
    public void artistWithTwoAlbumsOpensOnItsAlbums() throws Exception {
        TestLibrary.track(context.getContentResolver(), 4, "Four", "Album1", "Artist0", "Rock", file("Four"));
        ActivityController<MusicMain> screen = Robolectric.buildActivity(MusicMain.class).setup();
        MusicMain main = screen.get();
        ((TabSwitcher) main.findViewById(R.id.bottombar)).check(R.id.tab_artist);
        ShadowLooper.idleMainLooper();
        Fragment tab = main.getFragmentManager().findFragmentByTag("ArtistFragment");
        ArtistFragment artists = (ArtistFragment) tab.getChildFragmentManager().getFragments().get(0);
        TestLibrary.waitFor(() -> artists.cursor != null && artists.cursor.getCount() == 2);
        artists.onItemClick(null, null, 0, 0); // Artist0, as its row's tap hands it on
        TestLibrary.waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArtistAlbumsFragment);
        ArtistAlbumsFragment page = (ArtistAlbumsFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        TestLibrary.waitFor(() -> page.albumListView.getChildCount() > 0);
        assertTrue(page.albumListView.isShown() && !page.gridView.isShown()); // the list, as the switch says, and only it
        page.toggleCheckBox.performClick(); // the title bar's list/grid switch
        TestLibrary.waitFor(() -> page.gridView.getChildCount() > 2);
        assertTrue(page.gridView.isShown() && !page.albumListView.isShown());
        assertEquals(3, page.gridView.getChildCount()); // all the artist's songs, then each album
        page.toggleCheckBox.performClick();
        TestLibrary.waitFor(() -> !page.gridView.isShown());
        assertTrue(page.albumListView.isShown() && !page.gridView.isShown()); // and back
        screen.pause().stop().destroy();
    }

    /** The Albums tab shows its albums in its list or, switched by the title bar, in its grid, one at a time, and reopens in the one it was left in. */
    @Test
    public void albumsTabSwitchesBetweenListAndGrid() throws Exception {
        TestLibrary.track(context.getContentResolver(), 4, "Four", "Album2", "Artist0", "Rock", file("Four"));
        ActivityController<MusicMain> screen = Robolectric.buildActivity(MusicMain.class).setup();
        MusicMain main = screen.get();
        ((TabSwitcher) main.findViewById(R.id.bottombar)).check(R.id.tab_album);
        ShadowLooper.idleMainLooper();
        View page = main.getFragmentManager().findFragmentByTag("AlbumFragment").getChildFragmentManager().getFragments().get(0).getView();
        View list = page.findViewById(R.id.list_view), grid = page.findViewById(R.id.grid);
        ViewGroup titleRight = (ViewGroup) ((ViewGroup) page.findViewById(R.id.base_frag_title_bar)).getChildAt(2);
        View toggle = titleRight.getChildAt(titleRight.getChildCount() - 1); // the list/grid switch, last of the title bar
        TestLibrary.waitFor(() -> ((ViewGroup) list).getChildCount() > 2);
        assertTrue(list.isShown() && !grid.isShown()); // the list alone
        toggle.performClick();
        TestLibrary.waitFor(() -> !list.isShown());
        assertTrue(grid.isShown() && !list.isShown()); // the grid alone
        screen.pause().stop().destroy(); // left in grid mode
        screen = Robolectric.buildActivity(MusicMain.class, new Intent("com.mitara.music.albums")).setup();
        ShadowLooper.idleMainLooper();
        View again = screen.get().getFragmentManager().findFragmentByTag("AlbumFragment").getChildFragmentManager().getFragments().get(0).getView();
        View list2 = again.findViewById(R.id.list_view), grid2 = again.findViewById(R.id.grid);
        titleRight = (ViewGroup) ((ViewGroup) again.findViewById(R.id.base_frag_title_bar)).getChildAt(2);
        CompoundButton toggle2 = (CompoundButton) titleRight.getChildAt(titleRight.getChildCount() - 1);
        assertTrue(grid2.isShown() && !list2.isShown() && !toggle2.isChecked()); // reopened in the grid alone, the switch at grid
        toggle2.performClick();
        TestLibrary.waitFor(() -> !grid2.isShown());
        assertTrue(list2.isShown() && !grid2.isShown()); // and back to the list
        screen.pause().stop().destroy();
    }

    /** Taps the sort button with this label; returns the list it shows. */
    private Fragment sortBy(AllTracksFragment songs, int label) {
        for (int i = 0; i < songs.buttonGroup.getButtonCount(); i++) {
            if (songs.buttonGroup.getButton(i).getText().toString().equals(context.getString(label))) {
                songs.buttonGroup.getButton(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return songs.getChildFragmentManager().findFragmentByTag(songs.currentFragmentTag);
    }

    private static List<String> titles(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) {
            titles.add(track.getTrackName());
        }
        return titles;
    }

    /** The Songs tab's sort buttons: plays and ratings as playback stores them, and the date added. */
    @Test
    public void sortButtonsOrderSongsByPlaysRatingAndDateAdded() throws Exception {
        int[][] values = {{1, 3, 200}, {3, 5, 100}, {2, 1, 300}}; // One, Two, Three: plays, rating, date added
        for (int i = 0; i < 3; i++) {
            for (int n = 0; n < values[i][0]; n++) {
                TrackQuery.incrementPlayCount(context, i + 1); // a song played to its end
            }
            TrackQuery.setPlayCount(context, values[i][1], i + 1); // the now-playing screen's rating
            ContentValues added = new ContentValues();
            added.put("date_added", values[i][2]);
            context.getContentResolver().update(AudioColumns.CONTENT_URI, added, "_id = " + (i + 1), null);
        }
        AllTracksFragment songs = songsTab();

        SortedTrackByPlayCountFragment byPlays = (SortedTrackByPlayCountFragment) sortBy(songs, R.string.play_count);
        TestLibrary.waitFor(() -> byPlays.tracks.size() == 3);
        assertEquals(Arrays.asList("Two", "Three", "One"), titles(byPlays.tracks));

        SortedTrackByScoreFragment byRating = (SortedTrackByScoreFragment) sortBy(songs, R.string.score);
        TestLibrary.waitFor(() -> byRating.tracks.size() == 3);
        assertEquals(Arrays.asList("Two", "One", "Three"), titles(byRating.tracks));
        View header = byRating.sectionAdapter.getSectionHeaderView(0, null, null);
        assertEquals("5 stars", ((TextView) header.findViewById(R.id.header_text)).getText().toString());

        SortedTrackByTimeFragment byDate = (SortedTrackByTimeFragment) sortBy(songs, R.string.time);
        TestLibrary.waitFor(() -> byDate.cursor != null && byDate.cursor.getCount() == 3);
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            newestFirst.add(byDate.getTrackAt(byDate.cursor, i).getTrackName());
        }
        assertEquals(Arrays.asList("Three", "One", "Two"), newestFirst);
    }

    /**
     * The song list's edit mode: check two songs, delete, confirm: their media rows and files go, the list hides them.
     * A later delete, cancelled, keeps them gone; a song that a sync adds then shows.
     */
    @Test
    public void editModeDeletesTheCheckedSongs() throws Exception {
        AllTracksFragment songs = songsTab();
        SortedTrackByNameFragment byName = (SortedTrackByNameFragment) songs.getChildFragmentManager()
                .findFragmentByTag(SortedTrackByNameFragment.class.getName());
        songs.leftImageView.performClick(); // edit
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 3; i++) {
            if (!byName.getTrackAt(byName.cursor, i).getTrackName().equals("Two")) {
                byName.headersListView.performItemClick(null, i, 0);
            }
        }
        assertEquals(2, songs.getCheckedTrackSet().size());
        songs.rightImageView.performClick(); // delete
        TestLibrary.waitFor(songs.deleteDialog::isShowing);
        songs.deleteClickListener.onClick(null); // the listener of the dialog's delete button
        TestLibrary.waitFor(() -> !file("One").exists() && !file("Three").exists() && songs().size() == 1);
        TrackUtils.executor.submit(() -> { }).get();
        assertEquals(Arrays.asList("Two"), songs());
        assertEquals(Arrays.asList("Two"), mediaStore());
        assertFalse(file("One").exists());
        assertTrue(file("Two").exists());

        songs.leftImageView.performClick(); // edit
        byName.headersListView.performItemClick(null, 0, 0); // Two
        songs.rightImageView.performClick(); // delete
        TestLibrary.waitFor(songs.deleteDialog::isShowing);
        songs.deleteDialog.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Two"), songs());

        TestLibrary.track(context.getContentResolver(), 4, "Four", "Album1", "Artist1", "Rock", file("Four")); // as a sync adds it
        TestLibrary.waitFor(() -> byName.cursor.getCount() == 2);
        assertEquals(2, byName.cursor.getCount());
    }

    /**
     * Deleting an album as the album list does: marked deleted while the confirmation is open, the album's
     * songs leave the lists; cancelling brings them back; confirming removes their media rows and files.
     */
    @Test
    public void albumDeleteHidesItsSongsUntilConfirmedAndCancelRestoresThem() throws Exception {
        Album album = new Album();
        album.setAlbumId("Album0".hashCode()); // One and Three
        HashSet<Album> albums = new HashSet<>(Arrays.asList(album));
        TrackUtils.deferDelete = true;
        TrackUtils.markDeletedAsync(context, new HashSet<>(albums), 1); // the album list hands over a copy of its selection
        TrackUtils.executor.submit(() -> { }).get();
        assertEquals(Arrays.asList("Two"), songs());
        assertEquals(2, TrackUtils.deleteUris.size());
        assertEquals(Arrays.asList("One", "Two", "Three"), mediaStore());

        TrackUtils.restoreDeletedTracks(context); // cancel
        assertEquals(Arrays.asList("One", "Three", "Two"), songs());

        TrackUtils.deferDelete = false; // confirm
        TrackUtils.markDeletedAsync(context, albums, 1);
        TrackUtils.executor.submit(() -> { }).get();
        assertEquals(Arrays.asList("Two"), songs());
        assertEquals(Arrays.asList("Two"), mediaStore());
        assertFalse(file("Three").exists());
    }

    /** The album page's song menu deletes the song whose more button was tapped. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1500dp") // the header and both songs on screen
    public void anAlbumPagesSongMenuDeletesThatSong() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        app.data2.Navigator.openLocalAlbum(from, "Album0".hashCode(), "Album0", "Artist0"); // One and Three
        ActivityController<MusicMain> screen = Robolectric.buildActivity(MusicMain.class, shadowOf(from).getNextStartedActivity()).setup();
        MusicMain main = screen.get();
        ShadowLooper.idleMainLooper();
        AlbumTrackFragment page = com.mitara.music.activities.AlbumArtJobsTest.albumPage(main);
        TestLibrary.waitFor(() -> page.trackListView.getChildCount() > 2);
        String first = page.getTrackAt(page.cursor, 1).getTrackName(); // list row 0 is the album's header
        String second = page.getTrackAt(page.cursor, 2).getTrackName();
        page.trackListView.getChildAt(2).findViewById(R.id.dir_track_more).performClick();
        ShadowLooper.idleMainLooper();
        LocalSongMoreFragmentPopupWindow menu = (LocalSongMoreFragmentPopupWindow) page.getFragmentManager().findFragmentByTag(second);
        app.music.util.ShareSongTest.tapRow(menu.popupWindow, R.id.menu_delete);
        TestLibrary.waitFor(() -> songs().size() == 2);
        TrackUtils.executor.submit(() -> { }).get();
        assertFalse(songs().contains(second));
        assertTrue(file(first).exists());
        screen.pause().stop().destroy(); // the page's reload would otherwise run in a later test
    }

    /** The now-playing menu's delete, confirmed, of a song that the library doesn't hold: its media row and file go. */
    @Test
    public void nowPlayingDeleteRemovesASongOutsideTheLibrary() throws Exception {
        Files.write(file("Four").toPath(), new byte[] {1});
        ContentValues v = new ContentValues();
        v.put("title", "Four");
        v.put("_data", file("Four").getPath());
        Track track = new Track();
        track.setTrackId(android.content.ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v)));
        track.setPath(file("Four").getPath());
        TrackUtils.deferDelete = false; // confirmed, as the menu resets it
        TrackUtils.deleteTrackKeepFile(context, track, false); // false: the menu found no library row for it
        TrackUtils.executor.submit(() -> { }).get();
        assertFalse(file("Four").exists());
        assertEquals(Arrays.asList("One", "Two", "Three"), mediaStore());
    }

    /** The now-playing menu's delete of a library song, confirmed; a later delete, cancelled, keeps it gone. */
    @Test
    public void nowPlayingDeleteOfALibrarySongStaysDoneAfterALaterCancel() throws Exception {
        Track track = new Track();
        track.setTrackId(1);
        track.setPath(file("One").getPath());
        TrackUtils.deferDelete = false; // confirmed, as the menu resets it
        TrackUtils.deleteTrackKeepFile(context, track, true);
        TrackUtils.executor.submit(() -> { }).get();
        TrackUtils.restoreDeletedTracks(context); // the later delete's cancel
        assertEquals(Arrays.asList("Three", "Two"), songs());
        assertFalse(file("One").exists());
    }

    /** After a boot, BootInitService clears the flag that keeps the app from stopping itself once its tasks are done. */
    @Test
    public void bootClearsTheKillFlagThatTheExitManagerReads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // to the receivers of the manifest
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BootInitService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(BootInitService.class, start).create().startCommand(0, 1);
        SharedPreferences prefs = app.getSharedPreferences("com.mitara.music", Context.MODE_PRIVATE);
        TestLibrary.waitFor(() -> prefs.contains("hasKillByBoot"));
        assertFalse(prefs.getBoolean("hasKillByBoot", true));

        AppExitManager exit = AppExitManager.getInstance();
        exit.scheduleForceStop();
        assertTrue(exit.mHandler.hasMessages(1005)); // the stop is scheduled once
        exit.mHandler.removeMessages(1005);
        assertTrue(prefs.getBoolean("hasKillByBoot", false));
    }

    /** The device's media store, answering the media scanner's request for one file (test stand-in). */
    public static class ScanningMediaStore extends MediaStoreStandIn {
        static final List<String> scanned = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            if ("scan_file".equals(method)) {
                scanned.add(path);
            }
            return new Bundle();
        }
    }

    /** The file watcher that SyncService starts: a written audio file goes to the media scanner, a deleted one leaves the media store. */
    @Test
    public void fileWatcherHandsWrittenSongsToTheScannerAndDropsDeletedOnes() throws Exception {
        Robolectric.setupContentProvider(ScanningMediaStore.class, "media");
        ContentValues two = new ContentValues();
        two.put("title", "Two");
        two.put("_data", file("Two").getPath());
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, two);
        ServiceController<FileScannerService> controller = Robolectric.buildService(FileScannerService.class,
                new Intent(context, FileScannerService.class)).create();
        FileScannerService.RealtimeScanner watcher = controller.get().new RealtimeScanner(file("Two").getParent());

        watcher.onEvent(FileObserver.CLOSE_WRITE, file("cover").getPath().replace(".mp3", ".jpg")); // no audio: not scanned
        watcher.onEvent(FileObserver.CLOSE_WRITE, file("Four").getPath());
        TestLibrary.waitFor(() -> !ScanningMediaStore.scanned.isEmpty());
        assertEquals(Arrays.asList(file("Four").getCanonicalPath()), ScanningMediaStore.scanned);

        file("Two").delete();
        watcher.onEvent(FileObserver.DELETE, file("Two").getPath());
        assertEquals(Arrays.asList(), mediaStore());
        // the keep-alive alarm restarts a service of the manifest
        Intent alarm = shadowOf(shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(FileScannerService.class.getName(), context.getPackageManager().resolveService(alarm, 0).serviceInfo.name);
        controller.destroy();
    }
}
