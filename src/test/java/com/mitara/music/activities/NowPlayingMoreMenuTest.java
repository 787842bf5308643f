/*
 * Tests the now-playing screen's more menu and queue while online song 101 from StandInServer
 * plays. openWhileOnlineSongPlays clears shared static instances, binds the playback service,
 * reports a Wi-Fi network, queues and starts the song, then builds PlaybackActivity. Work runs on
 * the main looper and on three executors, so idle drains each of them in turn over several rounds,
 * letting work that hops between them settle. The first test checks the menu's item ids and then
 * drives the sleep timer wheel to set a timer and cancel it. The second swipes open a history row
 * in the queue and checks that its delete asks first.
 */
package com.mitara.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.GridView;

import app.account.CloudServiceProvider;
import app.data2.TrackRepository;
import app.music.util.MusicUtils2;
import app.music.util.SleepTimerDialog;
import app.playback.PlaylistController;
import app.playback.PlaylistHistoryManager;

import com.mitara.music.R;
import com.mitara.music.data.TestLibrary;
import com.mitara.music.entity.Track;
import com.mitara.music.entity.TrackQueue;
import com.mitara.music.fragments.PlaybackMoreFragmentPopupWindow;
import com.mitara.music.service.SmartisanMusicService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StandInServer;

/** The now-playing screen's more menu, opened while an online song plays. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingMoreMenuTest {

    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startKept();
    }

    /**
     * Each round runs the main looper's queue, then submits an empty task to each executor and
     * blocks on get until that task has run. Five rounds let results travel onward when one
     * executor posts to the main looper, which then hands work to another executor.
     */
    public static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SmartisanMusicService.getExecutor().submit(() -> { }).get();
            MusicUtils2.executor.submit(() -> { }).get();
            PlaylistController.getExecutor().submit(() -> { }).get();
        }
    }

    /** The now-playing screen, as in PlaybackExtrasTest: the service bound, online song 101 playing on Wi-Fi. */
    public static PlaybackActivity openWhileOnlineSongPlays() throws Exception {
        StandInServer.freshServices();
        com.mitara.music.data.TestLibrary.fresh();
        // Set to null so that nothing from an earlier test's playback carries over through these
        // static instances.
        com.mitara.music.player.DataController.instance = null;
        PlaylistHistoryManager.instance = null;
        com.mitara.music.mediaRouter.MediaRouterHelper.mInstance = null; // held an earlier test's router
        Application app = RuntimeEnvironment.getApplication();
        SmartisanMusicService service = Robolectric.buildService(SmartisanMusicService.class).create().get();
        // A bindService for the playback service is answered with this service's binder, so
        // binding connects to the instance built above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SmartisanMusicService.class), service.onBind(new Intent()));
        // Binds from a separate, otherwise unused activity, passing no callback.
        MusicUtils2.bindToService(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        idle();
        // A connected Wi-Fi network becomes the active network while the online song plays.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every media source reports a 4000 ms duration with no preparation delay, so the player
        // can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Online track 101 is fetched from the server and read into a Track.
        Track track = TrackRepository.getInstance().readSong(CloudServiceProvider.getCloudService().getMusic(101, "l"), 0, false);
        // Queues the single track and starts it.
        MusicUtils2.openTrackQueue(app, new TrackQueue(Collections.singletonList(track)), -1);
        idle();
        // opened as the play bar opens it: a current track, no permission dialog, no frames
        app.getSharedPreferences("smartisan_music_preferences", 0).edit().putBoolean("pref_key_has_current_play", true).commit();
        // With frames paused, nothing is laid out by the choreographer, so dialogs are laid out by
        // hand through layOut.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlaybackActivity screen = Robolectric.buildActivity(PlaybackActivity.class, new Intent())
                .create().start().postCreate(null).resume().get();
        // The loop gives up after 100 rounds of idling plus 10 ms, and the screen is returned
        // either way.
        for (int i = 0; i < 100 && screen.currentTrack == null; i++) { // the screen hears of the track from its work thread
            idle();
            Thread.sleep(10);
        }
        return screen;
    }

    /** Lays out a dialog as a frame would; this screen's frames are paused. */
    static void layOut(android.app.Dialog dialog) {
        // The view is measured exactly 720 wide and at most 1280 high, then laid out at its
        // measured height, so the dialog's wheel has a real size to drag on.
        android.view.View window = dialog.getWindow().getDecorView();
        window.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 720, window.getMeasuredHeight());
    }

    @Test
    public void moreMenuListsPlaybackActionsAndSleepTimerOpensItsDialog() throws Exception {
        PlaybackActivity screen = openWhileOnlineSongPlays();
        // Opens the more popup.
        screen.findViewById(R.id.op_music_more).performClick();
        idle();
        PlaybackMoreFragmentPopupWindow more = screen.moreFragment;
        assertTrue(more.popupWindow.isShowing());
        List<Integer> ids = new ArrayList<Integer>();
        for (MenuItem item : more.menuItems) {
            ids.add(item.getItemId());
        }
        // a net track: no scratch or delete; two blank cells fill the last row of four
        assertEquals(Arrays.asList(R.id.play_list_menu_playlist, R.id.play_list_menu_queue, R.id.play_list_menu_collect,
                R.id.play_list_menu_artsit, R.id.play_list_menu_album, R.id.play_list_menu_quality,
                R.id.play_list_menu_download, R.id.play_list_menu_menu, R.id.play_list_menu_hifi,
                R.id.play_list_menu_share, 0, 0), ids);
        // Index 7 is the sleep timer item: the menu_menu id, titled with the stop-timer string.
        assertEquals(screen.getString(R.string.set_timer_stop), more.menuItems.get(7).getTitle().toString());

        // The grid is the first child of the first child of the popup's content view.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) more.popupWindow.getContentView()).getChildAt(0)).getChildAt(0);
        // Clicking cell 7 opens the sleep timer dialog and closes the popup.
        grid.performItemClick(null, 7, R.id.play_list_menu_menu);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SleepTimerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(more.popupWindow.isShowing());

        // each picked label sets its duration: idle, then with the timer running (its list has one more entry)
        SleepTimerDialog timer = (SleepTimerDialog) ShadowDialog.getLatestDialog();
        layOut(timer);
        // Drags the wheel to the 30 minutes row of the short list, the list shown while no timer
        // runs.
        TestLibrary.dragWheel(timer.mPicker, Arrays.asList(timer.mShortMenuItems).indexOf(screen.getString(R.string.minutes_30)));
        assertTrue(timer.mTitleBar.getRightImageView().isEnabled());
        timer.mTitleBar.getRightImageView().performClick();
        // The remaining time must be within 5 s of 1,800,000 ms, which is 30 × 60 × 1000.
        assertTrue(Math.abs(MusicUtils2.getRemainingTime() - 1800000L) < 5000);
        screen.findViewById(R.id.op_music_more).performClick();
        idle();
        grid = (GridView) ((ViewGroup) ((ViewGroup) screen.moreFragment.popupWindow.getContentView()).getChildAt(0)).getChildAt(0);
        grid.performItemClick(null, 7, R.id.play_list_menu_menu);
        idle();
        timer = (SleepTimerDialog) ShadowDialog.getLatestDialog();
        layOut(timer);
        assertFalse(timer.mTitleBar.getRightImageView().isEnabled()); // Keep timer, the wheel's first row, does nothing
        // With a timer running, the long list is in use. Picking Off and confirming cancels the
        // timer, which leaves a negative remaining time.
        TestLibrary.dragWheel(timer.mPicker, Arrays.asList(timer.mLongMenuItems).indexOf(screen.getString(R.string.off)));
        assertTrue(timer.mTitleBar.getRightImageView().isEnabled());
        timer.mTitleBar.getRightImageView().performClick();
        assertTrue(MusicUtils2.getRemainingTime() < 0);
    }

    @Test
    public void deletingAQueueRowAsksBeforeRemovingIt() throws Exception {
        PlaybackActivity screen = openWhileOnlineSongPlays();
        org.robolectric.shadows.ShadowChoreographer.setPaused(false); // the list slides in by an animation
        // Attaches the decor view to the window manager, so the screen's views are attached and
        // its animations can run.
        screen.getWindowManager().addView(screen.getWindow().getDecorView(), screen.getWindow().getAttributes());
        // The right button opens the queue list, and 500 ms of looper time lets its slide-in
        // finish.
        screen.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        idle();
        com.mitara.music.fragments.NowPlayingFragment queue = screen.nowPlayingFragment;
        // History holds one entry, the song that is playing.
        assertEquals(1, queue.nowPlayingPresenter.getHistorySize());
        // swipe the history row open, then tap its delete button
        long t = android.os.SystemClock.uptimeMillis();
        // A drag at y 60 from x 40 to 640 in steps of 40, the event time rising with x, ending in
        // a lift at 700 ms. This leaves the first row swiped open.
        queue.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 40, 60, 0));
        for (int x = 80; x <= 640; x += 40) {
            queue.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + x, android.view.MotionEvent.ACTION_MOVE, x, 60, 0));
        }
        queue.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 640, 60, 0));
        // openView is the row the swipe left open.
        queue.listView.openView.getDeleteView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        idle();
        // Delete first shows a titled menu dialog for confirmation.
        assertTrue(ShadowDialog.getLatestDialog() instanceof app.music.adapter.TitledMenuDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, queue.nowPlayingPresenter.getHistorySize()); // kept until the user confirms
    }
}
