/*
 * Checks the content provider at BASE as other apps and the desktop use it. It finds tracks by
 * title, by album, and by artist (either a name prefix or the name's String.hashCode). It returns
 * search suggestions whose drag_uri resolves to the media store row of the file and whose shortcut
 * id answers a later shortcut query. Two other tests cover the desktop side: a search-window
 * broadcast must start the tablet main activity, and deleting tracks must go through a
 * confirmation that calls the notes provider with METHOD_CHECKURI. That confirmation shows a
 * dialog only when the provider reports a listed file as in use. The tests share Robolectric's
 * application, and NotesApp is registered only in the deletion test.
 */
package com.mitara.music.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.database.audio.AudioColumns;
import app.music.util.IdeaPillsUtils;
import app.music.util.MusicUtils;

import com.mitara.music.data.MediaStoreStandIn;
import com.mitara.music.data.TestLibrary;
import com.mitara.music.entity.Track;
import com.mitara.music.tablet.activities.MusicTabletMain;
import com.mitara.music.utils.OnConfirmCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What other apps and the desktop ask of the program: track queries, drag-out, the search window, the notes app. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyQueryTest {
    /**
     * Authority prefix of the provider under test; each query appends a path such as
     * "query_all_track_from_third_app/Paper".
     */
    private static final String BASE = "content://com.mitara.music.SearchSuggestionProvider/";

    /**
     * Queries BASE plus path with no projection, selection or order, and collects the "title"
     * column in cursor order; getColumnIndexOrThrow makes the test fail if the provider leaves
     * that column out.
     */
    private static List<String> titles(ContentResolver resolver, String path) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.parse(BASE + path), null, null, null, null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndexOrThrow("title")));
            }
        }
        return titles;
    }

    @Test
    public void otherAppsFindTracksAndDragThemOut() {
        // A fresh library database, so the two tracks inserted below are the only rows the queries
        // can match.
        TestLibrary.fresh();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        File music = new File(app.getFilesDir(), "Shared");
        TestLibrary.track(resolver, 7, "Paper Sky", "Stone River", "Mara Stone", "Folk", new File(music, "paper.mp3"));
        TestLibrary.track(resolver, 8, "Snow Field", "Northern Lights", "Lin Qing", "Pop", new File(music, "snow.mp3"));
        ContentValues synced = new ContentValues(); // as SyncService writes the rows
        synced.put("play_flag", 0);
        // With a null selection the update sets play_flag to 0 on every row of the audio table,
        // and the third-party queries are checked only after that.
        resolver.update(AudioColumns.CONTENT_URI, synced, null, null);
        assertEquals(Collections.singletonList("Paper Sky"), titles(resolver, "query_all_track_from_third_app/Paper"));
        assertEquals(Collections.singletonList("Snow Field"), titles(resolver, "query_album_track_from_third_app/Northern"));
        // An artist can also be named by the decimal String.hashCode of its name, which may be
        // negative; only the second track's artist matches here.
        assertEquals(Collections.singletonList("Snow Field"),
                titles(resolver, "query_artist_track_from_third_app/" + "Lin Qing".hashCode()));
        // A name prefix works as well: "Mara" matches only the first track's artist.
        assertEquals(Collections.singletonList("Paper Sky"), titles(resolver, "query_artist_track_from_third_app/Mara"));

        // a search suggestion carries the Uri that hands the file to a drop target
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // The media store row takes _id 7, the same id as the library track "Paper Sky", with the
        // same file path.
        ContentValues file = new ContentValues();
        file.put("_id", 7);
        file.put("_data", new File(music, "paper.mp3").getPath());
        file.put("mime_type", "audio/mpeg");
        file.put("title", "Paper Sky");
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file);
        Uri drag;
        String shortcut;
        // The query text "Paper" travels as the first selection argument, with a null selection;
        // exactly one suggestion must come back.
        try (Cursor c = resolver.query(Uri.parse(BASE + "search_suggest_query"), null, null, new String[] {"Paper"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The drag Uri and the shortcut id are kept as strings so that both can be queried
            // after this cursor closes.
            drag = Uri.parse(c.getString(c.getColumnIndexOrThrow("drag_uri")));
            shortcut = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID));
        }
        // a kept suggestion is refreshed through its shortcut
        try (Cursor c = resolver.query(Uri.parse(BASE + "search_suggest_shortcut/" + shortcut), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Paper Sky", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        // The drag Uri must answer with four columns in this order: an id that reads "1", the file
        // path, the MIME type and the title.
        try (Cursor c = resolver.query(drag, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(Arrays.asList("1", file.getAsString("_data"), "audio/mpeg", "Paper Sky"),
                    Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        }
    }

    @Test
    public void searchWindowOpensTheDesktopMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up an activity so that the app has a task, and that task's id goes into the
        // broadcast's taskId extra.
        Activity shown = Robolectric.buildActivity(com.mitara.music.activities.BaseActivity.class).setup().get();
        // Drops the starts that the setup queued, so the next started activity is the one the
        // broadcast causes.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("android.intent.action.SEARCH_WINDOW_SELECTED").putExtra("taskId", shown.getTaskId()));
        // Runs the main looper so the receiver of the broadcast handles it before the started
        // activity is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicTabletMain.class.getName(), started.getComponent().getClassName());
    }

    /** Stand-in for the notes app: it holds a reference to one file. */
    public static class NotesApp extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle reply = new Bundle();
            ArrayList<Uri> uris = extras.getParcelableArrayList("uris");
            reply.putBoolean("result", "METHOD_CHECKURI".equals(method) && uris.contains(Uri.parse("file:///sdcard/Music/noted.mp3")));
            return reply;
        }

        /**
         * The remaining provider methods do nothing; only call is used.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void deletingAFileTheNotesAppUsesAsksFirst() {
        // Registers NotesApp under the authority that the confirmation call reaches.
        Robolectric.setupContentProvider(NotesApp.class, "com.mitara.ideapills.provider");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the anonymous callback can record that onConfirm ran.
        boolean[] confirmed = new boolean[1];
        OnConfirmCallback callback = new OnConfirmCallback() {
            public void onConfirm() { confirmed[0] = true; }
            public void onCancel() { }
        };
        Track other = new Track();
        other.setPath("/sdcard/Music/other.mp3");
        // deferDelete is set before deleteTracks and cleared after the second call; in between,
        // the test hands MusicUtils.deleteUris to the confirmation.
        MusicUtils.deferDelete = true;
        MusicUtils.deleteTracks(activity, new HashSet<>(Collections.singletonList(other)));
        // NotesApp does not hold other.mp3, so onConfirm runs at once with no dialog shown.
        IdeaPillsUtils.confirmPillsFiles(activity, MusicUtils.deleteUris, callback);
        assertTrue(confirmed[0]);

        confirmed[0] = false;
        Track noted = new Track();
        noted.setPath("/sdcard/Music/noted.mp3");
        MusicUtils.deleteTracks(activity, new HashSet<>(Collections.singletonList(noted)));
        MusicUtils.deferDelete = false;
        // This time noted.mp3 is held, so the confirmation shows a dialog instead and onConfirm
        // waits.
        IdeaPillsUtils.confirmPillsFiles(activity, MusicUtils.deleteUris, callback);
        assertFalse(confirmed[0]);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's handling runs on the main looper, so the flag is set only after
        // the looper idles.
        ShadowLooper.idleMainLooper();
        assertTrue(confirmed[0]);
    }
}
