/*
 * Tests local playlists kept in MediaStoreStandIn, whose setUp fills it with three audio files.
 * Creation, renaming, adding, lookup and deletion go straight through MusicUtils2. Reordering,
 * multi-delete and the duplicate-name check are driven through MusicMain's Playlists tab, the
 * track page's drag list and the create dialog. The tests drain the main looper and the
 * AsyncQueryHandler worker looper so queued database work completes before the asserts. The last
 * test checks that the name-sorted playlist loader still hears of store changes after it has
 * copied its rows and closed its query.
 */
package com.mitara.music.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentValues;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import app.music.util.AsyncQueryHandler;
import app.music.util.MusicUtils2;
import app.ui.playlist.CreatePlaylistDialog;

import com.mitara.music.R;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.fragments.PlaylistsFragment;
import com.mitara.music.fragments.TracksFragment;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.SortCursorLoader;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mitara.widget.tabswitcher.TabSwitcher;

/** Local playlists as the playlist screens keep them in the media store. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaylistTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestLibrary.fresh(); // a fresh library database for each test
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // In a fresh store these rows get _id 1, 2 and 3, the ids the playlist tests add.
        for (String title : new String[] {"One", "Two", "Three"}) {
            ContentValues v = new ContentValues();
            v.put("title", title);
            v.put("_data", "/storage/emulated/0/Music/" + title + ".mp3");
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    /** A touch on the list at the centre of row `row`. */
    private static void touch(DragSortListView list, int action, long down, int row) {
        // row is a child index of the list, so it counts the rows on screen from the top.
        View view = list.getChildAt(row);
        // Every event of one gesture shares the down time, which ties the move and the up to the
        // same press.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, (view.getTop() + view.getBottom()) / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Starts MusicMain, with read access to the library, and checks its Playlists tab; returns that tab's page. */
    private static Fragment openPlaylistsTab(ActivityController<MusicMain> controller) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup runs the activity through resume, so the tab bar exists before its playlist tab is
        // checked.
        MusicMain main = controller.setup().get();
        ((TabSwitcher) main.findViewById(R.id.bottombar)).check(R.id.tab_playlist);
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentByTag("PlaylistsFragment");
    }

    @Test
    public void createRenameAddMoveAndDelete() {
        // An empty name is refused with -1.
        assertEquals(-1, MusicUtils2.createPlaylist(context, "", -1));
        long id = MusicUtils2.createPlaylist(context, "Road", -1);
        assertTrue(MusicUtils2.playlistExists(context, "Road"));
        // Creating a name that already exists returns the existing id and makes no second
        // playlist.
        assertEquals(id, MusicUtils2.createPlaylist(context, "Road", -1));
        assertTrue(MusicUtils2.renamePlaylist(context, id, "Trip"));
        assertEquals(id, MusicUtils2.getPlaylistIdByName(context, "Trip"));

        MusicUtils2.addToPlaylist(new long[] {1, 2, 3}, id);
        // Adding song 2 again leaves the playlist at three songs, so a duplicate add is dropped.
        MusicUtils2.addToPlaylist(new long[] {2}, id);
        assertEquals(Arrays.asList("One", "Two", "Three"), TestLibrary.playlistTitles(context, id));

        // The playlist's page, from the Playlists tab: its rows show; Edit, then row 0 is held and dropped onto row 2.
        ActivityController<MusicMain> controller = Robolectric.buildActivity(MusicMain.class);
        Fragment tab = openPlaylistsTab(controller);
        ((PlaylistsFragment) tab.getChildFragmentManager().getFragments().get(0)).listView.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        TracksFragment page = (TracksFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        DragSortListView list = page.trackListView;
        assertEquals(3, list.getChildCount());
        page.rootView.findViewById(R.id.bottom_bar_add).performClick(); // Edit
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, 0);
        // Idling a second with the finger down makes the press long enough to lift the row for
        // dragging.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // held: the row lifts
        touch(list, MotionEvent.ACTION_MOVE, down, 2);
        touch(list, MotionEvent.ACTION_UP, down, 2);
        // The new order is written through the AsyncQueryHandler worker, which is drained before
        // the activity is torn down.
        shadowOf(AsyncQueryHandler.workerLooper).idle();
        controller.pause().stop().destroy();
        // Moving position 0 to position 2 turns One, Two, Three into Two, Three, One.
        assertEquals(Arrays.asList("Two", "Three", "One"), TestLibrary.playlistTitles(context, id));

        MusicUtils2.deletePlaylist(context, id);
        assertEquals(-1, MusicUtils2.getPlaylistIdByName(context, "Trip"));
    }

    /** Deleting three of five playlists in edit mode stays in edit mode, with the two left. */
    @Test
    public void deletingSomePlaylistsStaysInEditMode() {
        for (String name : new String[] {"A", "B", "C", "D", "E"}) {
            MusicUtils2.createPlaylist(context, name, -1);
        }
        Fragment tab = openPlaylistsTab(Robolectric.buildActivity(MusicMain.class));
        PlaylistsFragment lists = (PlaylistsFragment) tab.getChildFragmentManager().getFragments().get(0);
        lists.startEditMode();
        // Checks rows 0 to 2, leaving two of the five unchecked.
        for (int row = 0; row < 3; row++) {
            lists.checkTo(row, true);
        }
        lists.doRemoveAction();
        // The removal has two idled seconds on the main looper to finish; after that, two rows
        // must remain and edit mode must still be on.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, lists.adapter.getCount());
        assertTrue(lists.modeChanger.isEditing());
    }

    /** Creating a playlist under a name already taken keeps the dialog open, with the name typed. */
    @Test
    public void aTakenNameKeepsTheCreateDialogOpen() throws Exception {
        MusicUtils2.createPlaylist(context, "Road", -1);
        CreatePlaylistDialog dialog = new CreatePlaylistDialog(Robolectric.buildActivity(Activity.class).setup().get(), null, false);
        dialog.show();
        // Waits until the dialog has filled in its default name, then replaces it with the taken
        // one.
        TestLibrary.waitFor(() -> dialog.playlistName != null); // the default name, filled in
        dialog.input.setText("Road");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The playlist_repeat toast shows that the name check ran; the dialog must then still be
        // open, with Road in its input.
        TestLibrary.waitFor(() -> context.getString(R.string.playlist_repeat).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals("Road", dialog.input.getText().toString());
    }

    @Test
    public void theNameSortedPlaylistListHearsOfAChangeAfterItsLoad() {
        // loaded as PlayListFragment loads it: the rows copied in name order, the query closed
        SortCursorLoader loader = new SortCursorLoader(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER, MediaStore.Audio.Playlists.NAME);
        Cursor rows = loader.loadInBackground();
        ContentValues v = new ContentValues();
        v.put("name", "Road");
        context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
        // MediaStoreStandIn notifies observers only of audio file changes, so the playlist change
        // is announced here.
        context.getContentResolver().notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null); // as the device's store does
        ShadowLooper.idleMainLooper();
        // A true result shows that the loader's observer still heard the change, even though its
        // query cursor was already closed.
        assertTrue(loader.takeContentChanged());
        rows.close();
    }
}
