package com.mitara.music.tablet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.music.util.MusicUtils2;
import app.playback.PlaylistController;

import com.mitara.music.R;
import com.mitara.music.data.TestLibrary;
import com.mitara.music.fragments.AlbumTrackFragment;
import com.mitara.music.fragments.ArtistDetailFragment;
import com.mitara.music.service.SmartisanMusicService;
import com.mitara.music.service.SmartisanMusicServiceTest;
import com.mitara.music.tablet.base.TitleTabletFragment;
import com.mitara.music.tablet.fragments.AllTracksTabletFragment;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The desktop screen opens on the playlists column, and the navigation list switches columns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class MusicTabletMainTest {

    /** Points the program's catalogue calls at the stand-in server on this machine. */
    @BeforeClass
    public static void startCatalogue() throws Exception {
        StandInServer.startKept();
    }

    @Test
    public void opensOnPlaylistsAndNavigationSwitchesTheColumn() {
        Context app = RuntimeEnvironment.getApplication();
        MusicTabletMain main = Robolectric.buildActivity(MusicTabletMain.class,
                MusicUtils2.createMusicTabletIntent(app)).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getFragmentManager().findFragmentByTag(BaseColumnActivity.fragmentClassNames[0]));
        // Row 4 is the songs entry (navigation id 3) after the first group's header.
        main.getNavigationListView().performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getFragmentManager().findFragmentByTag(AllTracksTabletFragment.class.getName()));
    }

    @Test
    public void artistPageHandedOverFromThePhoneOpensInTheColumn() {
        // As ArtistDetailFragment.startMusicTabletMain hands it over: page type 1 and a long id.
        android.content.Intent intent = MusicUtils2.createMusicTabletIntent(RuntimeEnvironment.getApplication())
                .putExtra("extra_page_type", 1).putExtra("extra_artist_id", 2L);
        MusicTabletMain main = Robolectric.buildActivity(MusicTabletMain.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(ArtistDetailFragment.class,
                main.getFragmentController().getChildFragmentManager().getFragments().get(0).getClass());
    }

    /**
     * Runs the main looper for 50 ms of frames, and the playback's worker threads, five times: a
     * quarter of a second.
     */
    static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SmartisanMusicService.getExecutor().submit(() -> { }).get();
            MusicUtils2.executor.submit(() -> { }).get();
            PlaylistController.getExecutor().submit(() -> { }).get();
        }
    }

    @Test
    public void songsShowBesideNowPlayingATappedRowPlaysAndASeekKeepsThePause() throws Exception {
        new SmartisanMusicServiceTest().setUp(); // three tones in the music folder, the service bound
        // Frames come only as the test's clock moves: the record and needle animate for the whole
        // track, and would otherwise run the clock on to its end.
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        for (int i = 1; i <= 3; i++) {
            TestLibrary.track(app.getContentResolver(), i, "Tone " + i, "Tones", "Tester", "Rock", new File(music, "tone" + i + ".wav"));
        }
        MusicTabletMain main = Robolectric.buildActivity(MusicTabletMain.class,
                MusicUtils2.createMusicTabletIntent(app)).setup().get();
        main.getNavigationListView().performItemClick(null, 4, 4);
        ViewGroup list = null;
        for (int i = 0; i < 100 && (list == null || list.getChildCount() < 3); i++) {
            idle();
            Thread.sleep(50);
            list = main.findViewById(R.id.table_left).findViewById(R.id.list);
        }
        // The songs column lies left of the now playing column, and a tap on its second row plays it.
        int[] songsAt = new int[2];
        int[] playingAt = new int[2];
        list.getLocationInWindow(songsAt);
        main.findViewById(R.id.table_right).getLocationInWindow(playingAt);
        assertTrue(songsAt[0] + list.getWidth() <= playingAt[0]);
        View row = list.getChildAt(1);
        int[] rowAt = new int[2];
        row.getLocationInWindow(rowAt);
        float x = rowAt[0] + row.getWidth() / 2f;
        float y = rowAt[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertTrue(MusicUtils2.isServicePlaying());
        assertEquals("Tone 2", MusicUtils2.getPlayingTrack().getTrackName());
        // A drag on the seek bar pauses for the touch and plays on; after the pause button it stays paused.
        SeekBar bar = main.findViewById(android.R.id.progress);
        main.seekBarListener.onStartTrackingTouch(bar);
        main.seekBarListener.onStopTrackingTouch(bar);
        idle();
        assertTrue(MusicUtils2.isServicePlaying());
        main.findViewById(R.id.audio_player_play).performClick();
        main.seekBarListener.onStartTrackingTouch(bar);
        main.seekBarListener.onStopTrackingTouch(bar);
        idle();
        assertFalse(MusicUtils2.isServicePlaying());
    }

    /** The setting bar's dialog: its login page opens inside it and goes back in it; signed in, it shows the account. */
    @Test
    public void signsInFromTheSettingsDialog() throws Exception {
        StandInServer.freshServices();
        MusicTabletMain main = Robolectric.buildActivity(MusicTabletMain.class,
                MusicUtils2.createMusicTabletIntent(RuntimeEnvironment.getApplication())).setup().get();
        main.findViewById(R.id.setting_btn).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = main.settingsDialog.getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        // The login page's back button goes back to the account page in the dialog, not out of the screen.
        Fragment controller = main.settingsDialog.getChildFragmentManager().findFragmentById(R.id.layout_account_settings);
        ((TitleTabletFragment) controller.getChildFragmentManager().findFragmentById(R.id.fragment_container)).mLeftImage.performClick();
        assertFalse(main.isFinishing());
        dialog.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.findViewById(R.id.username_edit)).setText("13800138000");
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("secret123");
        dialog.findViewById(R.id.login_button).performClick();
        TextView name = null;
        for (int i = 0; i < 200 && (name == null || name.getText().length() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            name = dialog.findViewById(R.id.user_account_name);
        }
        assertEquals("Listener", name.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_login).getVisibility());
        assertFalse(main.isFinishing());
    }

    /** The desktop screen on a desktop display, opened on the page of the album of one song. */
    static AlbumTrackFragment openAlbumPageOnADesktopDisplay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestLibrary.fresh();
        TestLibrary.track(app.getContentResolver(), 1, "Kite", "Paper Sky", "Lin Qing", "Pop", new File("/sdcard/Music/1.mp3"));
        int display = ShadowDisplayManager.addDisplay("w1280dp-h800dp");
        MusicTabletMain main = Robolectric.buildActivity(MusicTabletMain.class, MusicUtils2.createMusicTabletIntent(app),
                ActivityOptions.makeBasic().setLaunchDisplayId(display).toBundle()).setup().get();
        main.getNavigationListView().performItemClick(null, 3, 3); // the albums entry
        ShadowLooper.idleMainLooper();
        Fragment albums = main.getFragmentController().getChildFragmentManager().getFragments().get(0);
        ListView list = albums.getView().findViewById(R.id.list_view);
        TestLibrary.waitFor(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        return (AlbumTrackFragment) main.getFragmentController().getChildFragmentManager().getFragments().get(0);
    }

    /** On a desktop display the album page's more button shows the cover menu; its cancel button closes it. */
    @Test
    public void theAlbumPagesCoverMenuShowsItsEntriesAndCancelClosesIt() throws Exception {
        AlbumTrackFragment page = openAlbumPageOnADesktopDisplay();
        MusicTabletMain main = (MusicTabletMain) page.getActivity();
        TestLibrary.waitFor(page.binding.moreButton::isEnabled);
        page.binding.moreButton.performClick();
        ShadowLooper.idleMainLooper(); // the menu's list lays out its rows
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = menu.getContentView().findViewById(R.id.list_menu);
        assertEquals(main.getString(R.string.cover_menu_replace), ((TextView) rows.getChildAt(0)).getText().toString());
        menu.getContentView().findViewById(R.id.menu_cancel).performClick();
        assertFalse(menu.isShowing());
    }

    /** On a desktop display a song's more button shows the song's menu, and no other menu over it. */
    @Test
    public void aSongsMoreButtonShowsOneMenu() throws Exception {
        AlbumTrackFragment page = openAlbumPageOnADesktopDisplay();
        TestLibrary.waitFor(() -> page.trackListView.getChildCount() > 1);
        page.trackListView.getChildAt(1).findViewById(R.id.dir_track_more).performClick(); // row 0 is the album's header
        for (int i = 0; i < 10; i++) { // the menu reads on a worker thread whether the song is liked
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu.getContentView().findViewById(R.id.action_favorite));
    }

    /** A tag of the app's type whose text is not a song's JSON shows the error toast instead of closing the screen. */
    @Test
    public void anNfcTagThatHoldsNoSongShowsTheErrorToast() {
        MusicTabletMain main = Robolectric.buildActivity(MusicTabletMain.class,
                MusicUtils2.createMusicTabletIntent(RuntimeEnvironment.getApplication())).setup().get();
        NdefMessage tag = new NdefMessage(NdefRecord.createMime("application/com.mitara.music.beam", "hello".getBytes()));
        main.processOutsideRequest(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {tag}));
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
