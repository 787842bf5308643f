/*
 * Opens the tablet play queue screen on a 1280x800 dp configuration and checks its list. openQueue
 * first reuses SmartisanMusicServiceTest's setUp to bind the service over three WAV tones, then
 * plays the list from position 1, builds PlayQueueTabletActivity and digs the queue fragment out
 * of its FragmentController. One test reads the adapter's track names; the other slides the first
 * row open and taps delete, and expects a dialog while the row count is unchanged. The catalogue
 * address property is set once for the class.
 */
package com.mitara.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.tablet.activities.PlayQueueTabletActivity;
import com.mitara.music.tablet.fragments.PlayQueueTabletFragment;
import com.mitara.music.utils.ISlideView;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.CatalogueServer;

/** The desktop play queue screen lists the playing track and the ones after it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class PlayQueueTabletTest {

    /** Points the program's catalogue calls at the stand-in server on this machine. */
    @BeforeClass
    public static void startCatalogue() throws Exception {
        System.setProperty("music.server", CatalogueServer.start("stubs/server/catalogue.json").url());
    }

    @Test
    public void listsThePlayingQueue() throws Exception {
        PlayQueueTabletFragment queue = openQueue();
        StringBuilder names = new StringBuilder();
        // The adapter can hold items other than tracks, so only Track items are named, each
        // followed by ';'.
        for (int i = 0; i < queue.adapter.getCount(); i++) {
            Object item = queue.adapter.getItem(i);
            if (item instanceof Track) {
                names.append(((Track) item).getTrackName()).append(';');
            }
        }
        // Playing from position 1 starts at Tone 2, so the list shows Tone 2 and Tone 3 and not
        // the Tone 1 before it.
        assertEquals("Tone 2;Tone 3;", names.toString());
    }

    /** A row slid open and its delete button tapped asks before the track leaves the queue. */
    @Test
    public void deletingARowAsksFirst() throws Exception {
        PlayQueueTabletFragment queue = openQueue();
        ListView list = queue.playQueueList;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list lays its rows out again
        int rows = queue.adapter.getCount();
        // The first visible row; y is its vertical middle, so every event stays on that row.
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A press at x 10, moves to 200 and 400, and a release at 400, 20 ms apart at the same y,
        // form a horizontal swipe across the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 400, y, 0));
        ((ISlideView) row).getDeleteView().performClick();
        // Gives the delete click 200 ms for its dialog to be posted and shown.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        // The row count is unchanged, so nothing left the queue before the answer.
        assertEquals(rows, queue.adapter.getCount());
    }

    /** Plays the first list, then opens the queue screen and gives back its list fragment. */
    static PlayQueueTabletFragment openQueue() throws Exception {
        // setUp is called directly because this class's runner does not run the other class's
        // @Before; it supplies the service, the tones and the media store rows.
        SmartisanMusicServiceTest player = new SmartisanMusicServiceTest();
        player.setUp();
        player.playList(1);
        PlayQueueTabletActivity activity = Robolectric.buildActivity(PlayQueueTabletActivity.class).setup().get();
        // Idling after the activity is built lets the fragment receive the queue from the service.
        player.idle();
        // The fragment tagged with PlayQueueTabletFragment's class name is a FragmentController,
        // and the queue list is its first child fragment.
        FragmentController controller = (FragmentController) activity.getFragmentManager()
                .findFragmentByTag(PlayQueueTabletFragment.class.getName());
        PlayQueueTabletFragment queue = (PlayQueueTabletFragment) controller.getChildFragmentManager().getFragments().get(0);
        return queue;
    }
}
