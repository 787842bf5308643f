package app.music.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.data2.Navigator;

import com.mitara.music.R;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.activities.NowPlayingMoreMenuTest;
import com.mitara.music.activities.PlaybackActivity;
import com.mitara.music.fragments.ArtistDetailFragment;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.SongActionFragmentPopupWindow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.CatalogueServer;
import server.StandInServer;

/** Sharing an online song from the now-playing screen's more menu; the menu of an online song's row on the artist page. */
@RunWith(RobolectricTestRunner.class)
public class ShareSongTest {
    /**
     * startServer sets this once, and the share test reads it to build the expected link.
     */
    static CatalogueServer server;

    /**
     * Nothing in this class stops the server afterwards.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.startKept(); // runs on for the playback service, as in NowPlayingMoreMenuTest
    }

    /**
     * Polls done up to 200 times. Each round advances the main looper's clock by 100 ms and runs
     * what comes due, then sleeps 50 ms of real time. On time-out it returns quietly, so the
     * caller's next assertion is what fails, for example with chooser[0] still null.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Taps a view as a user can: only one that the screen shows (it and all that hold it visible), not greyed. */
    private static void tap(View view) {
        // Walks up the parent chain until a parent is not a View. It asserts VISIBLE at every
        // level, because a visible child inside a hidden container cannot be tapped.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertEquals(View.VISIBLE, v.getVisibility());
        }
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** Taps the row of this id in an open bottom menu, as a user can: only one that it shows, not greyed. */
    public static void tapRow(PopupWindow menu, int id) {
        // Reaches the grid by fixed positions: the first child of the content view's first child.
        // A change in the menu's nesting breaks this cast.
        GridView items = (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(0);
        int at = 0;
        // The search has no bound, so an absent id is never reported by the assertion below; the
        // loop runs past the last row instead.
        while (items.getAdapter().getItemId(at) != id) {
            at++;
        }
        assertTrue(menu.isShowing() && items.getAdapter().isEnabled(at));
        // Clicks through the grid's item-click path with a freshly built row view and the row's
        // id, so the handler sees the same position and id as a real tap.
        items.performItemClick(items.getAdapter().getView(at, null, items), at, id);
    }

    @Test
    public void nowPlayingShareOffersTheSongsLinkToTheChooser() throws Exception {
        PlaybackActivity screen = NowPlayingMoreMenuTest.openWhileOnlineSongPlays(); // Snow Field, song 101
        tap(screen.findViewById(R.id.op_music_more));
        // Lets the menu opening be processed before popupWindow is read.
        NowPlayingMoreMenuTest.idle();
        // Clears activities started earlier, so the next started activity read below can only come
        // from the share row.
        shadowOf(screen).clearNextStartedActivities();
        tapRow(screen.moreFragment.popupWindow, R.id.play_list_menu_share);
        // A one-element array, because the lambda can only capture effectively final locals. Each
        // polled intent is stored into it.
        Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listening to Lin Qing Snow Field " + server.url() + "/share/101", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void songRowMenuTitlesItsRows() throws Exception {
        StandInServer.freshServices();
        // Granted up front so the activity's setup already sees the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicMain from = Robolectric.buildActivity(MusicMain.class).setup().get();
        Navigator.openNetArtist(from, 1);
        // openNetArtist starts an activity from the first screen. That intent is replayed into a
        // second MusicMain, whose current tab holds the artist page.
        MusicMain main = Robolectric.buildActivity(MusicMain.class, shadowOf(from).getNextStartedActivity()).setup().get();
        FragmentController tab = (FragmentController) main.getFragmentManager().findFragmentByTag(main.mTabHelper.getCurrentTag());
        // The first child fragment of the current tab is taken as the artist page.
        ListView songs = ((ArtistDetailFragment) tab.getChildFragmentManager().getFragments().get(0)).songListView;
        // More than two entries are required so that child 1, the row tapped below, exists.
        await(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 2);
        // Forces a measure and layout at 720 by 1280 so the list creates child views for its
        // visible rows before getChildAt is used.
        songs.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 720, 1280);
        tap(songs.getChildAt(1).findViewById(R.id.more)); // the first song, Snow Field
        SongActionFragmentPopupWindow[] menu = new SongActionFragmentPopupWindow[1];
        // The song menu appears as a fragment some time after the tap. Each round scans the
        // activity's fragments and keeps the last one of that type.
        await(() -> {
            for (Fragment f : main.getFragmentManager().getFragments()) {
                if (f instanceof SongActionFragmentPopupWindow) {
                    menu[0] = (SongActionFragmentPopupWindow) f;
                }
            }
            return menu[0] != null;
        });
        // Uses the same nesting path as tapRow to reach the grid.
        GridView items = (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) menu[0].popupWindow.getContentView()).getChildAt(0)).getChildAt(0);
        StringBuilder titles = new StringBuilder(); // only items that the menu's handler acts on
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItemAtPosition(i);
            // An item with a null title adds nothing, not even a comma. So the expected string
            // lists titled items only and ends with a comma.
            titles.append(item.getTitle() == null ? "" : item.getTitle() + ",");
        }
        assertEquals("Download,Like,Add to playlist,Share,Go to album,Go to artist,Add to queue,", titles.toString());
        // Adapter position 4 matches the fifth title only if no untitled item comes before it.
        // Adapter positions count untitled items too.
        assertTrue(items.getAdapter().isEnabled(4)); // the song is approved, so Go to album is offered
    }
}
