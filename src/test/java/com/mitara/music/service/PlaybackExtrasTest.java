/*
 * Before each test, resets the server's services, the library database and the static
 * DataController and PlaylistHistoryManager instances, then binds a newly created playback service
 * to a host activity. One test checks that a Hi-Fi capable model with a wired headset lets the
 * more-action popup switch Hi-Fi on. Another checks that the popcorn effect's thread runs while a
 * song plays and ends after a pause. A third checks that the now-playing screen pushes the playing
 * track over NFC as JSON. playOnlineSong puts the device on Wi-Fi and plays catalogue song 101,
 * using OnlineStreamTest.idle to let the service settle. After each test the phone model is
 * cleared.
 */
package com.mitara.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.GridView;

import app.account.CloudServiceProvider;
import app.data2.TrackRepository;
import app.music.tablet.popup.PlaybackMoreActionPopupWindow;
import app.music.util.EffectsPlayer;
import app.music.util.HifiPhoneModel;
import app.music.util.MusicUtils2;
import app.music.util.PhoneModelHolder;
import app.music.util.SettingsUtils;
import app.playback.PlaylistHistoryManager;

import com.google.gson.Gson;
import com.mitara.music.R;
import com.mitara.music.activities.PlaybackActivity;
import com.mitara.music.entity.Track;
import com.mitara.music.entity.TrackQueue;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;

import server.StandInServer;

/** Hi-Fi, the popcorn effect and the NFC push of the playing track, with the playback service bound. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackExtrasTest {
    Application app;
    Activity host;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the whole class.
        StandInServer.startKept();
    }

    @Before
    public void bindService() throws Exception {
        StandInServer.freshServices();
        com.mitara.music.data.TestLibrary.fresh();
        // Static singletons are nulled so that no queue or history carries over from an earlier
        // test.
        com.mitara.music.player.DataController.instance = null;
        PlaylistHistoryManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        SmartisanMusicService service = Robolectric.buildService(SmartisanMusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SmartisanMusicService.class), service.onBind(new Intent()));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        MusicUtils2.bindToService(host, null);
        OnlineStreamTest.idle();
    }

    @After
    public void plainPhone() {
        // PhoneModelHolder.phoneModel is static, so a Hi-Fi model set by one test would otherwise
        // stay for the next.
        PhoneModelHolder.phoneModel = null;
    }

    /** Plays online song 101 of the stand-in catalogue, on Wi-Fi (a metered network asks first). */
    void playOnlineSong() throws Exception {
        // Reports a connected Wi-Fi network as the active one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every source the shadow player prepares reports a 4000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        Track track = TrackRepository.getInstance().readSong(CloudServiceProvider.getCloudService().getMusic(101, "l"), 0, false);
        MusicUtils2.openTrackQueue(app, new TrackQueue(Collections.singletonList(track)), -1);
        OnlineStreamTest.idle();
    }

    @Test
    public void audioOutputEntryTurnsHifiOnWithAWiredHeadset() throws Exception {
        PhoneModelHolder.phoneModel = new HifiPhoneModel(); // a device that has Hi-Fi output
        app.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
        Track song = new Track();
        song.setTrackId(7);
        song.setDuration(200000);
        Bundle args = new Bundle();
        // The popup reads its track from the "song" parcelable of these arguments.
        args.putParcelable("song", song);
        PlaybackMoreActionPopupWindow menu = PlaybackMoreActionPopupWindow.create(host, args, host.getWindow().getDecorView(), null);
        menu.showOnBottom();
        GridView grid = menu.rootView.findViewById(R.id.dialog_grid_layout);
        int at = 0;
        // Scans the grid adapter's item ids for the Hi-Fi entry, whose position depends on which
        // entries the menu includes.
        while (grid.getAdapter().getItemId(at) != R.id.menu_preset_hifi) {
            at++;
        }
        // getView with no view to reuse builds the Hi-Fi CheckBox, which is then clicked like a
        // user would.
        CheckBox hifi = (CheckBox) grid.getAdapter().getView(at, null, grid);
        assertEquals(host.getString(R.string.music_output), hifi.getText().toString());
        assertFalse(hifi.isChecked());
        hifi.performClick();
        // One click must switch Hi-Fi on in three places: the service state, the stored setting
        // and the popup's own checkbox.
        assertTrue(MusicUtils2.isHifi());
        assertTrue(SettingsUtils.isHifiEnabled(app));
        assertTrue(menu.hifiCheckBox.isChecked());
    }

    @Test
    public void popcornCracklesWhileASongPlaysAndStopsOnPause() throws Exception {
        // Enabled before the song starts, so the effect starts with playback.
        SettingsUtils.setPopcornSoundEnabled(app, true);
        playOnlineSong();
        // The effect thread is captured while the song plays; after the pause, join waits up to 2
        // s for it to end.
        Thread crackle = EffectsPlayer.getInstance().player.playerThread;
        assertTrue(crackle.isAlive());
        MusicUtils2.pausePlayback();
        OnlineStreamTest.idle();
        crackle.join(2000);
        assertFalse(crackle.isAlive());
    }

    @Test
    public void nowPlayingScreenOffersThePlayingSongOverNfc() throws Exception {
        // The shadow adapter needs the hardware flag and the package manager needs the NFC feature
        // before the screen can get an adapter.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        playOnlineSong();
        // as in SmartisanMusicServiceTest.openScreen: a current track, no permission dialog, no frames
        app.getSharedPreferences("smartisan_music_preferences", 0).edit().putBoolean("pref_key_has_current_play", true).commit();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<PlaybackActivity> screen = Robolectric.buildActivity(PlaybackActivity.class, new Intent()).create();
        // The adapter is enabled after create and before start, postCreate and resume.
        shadowOf(screen.get().nfcAdapter).setEnabled(true);
        screen.start().postCreate(null).resume();
        OnlineStreamTest.idle();
        NdefMessage pushed = shadowOf(screen.get().nfcAdapter).getNdefPushMessage();
        NdefRecord record = pushed.getRecords()[0];
        assertEquals("application/com.mitara.music.beam", record.toMimeType());
        // The payload is a Track as Gson JSON, decoded here with the platform default charset.
        assertEquals(101, new Gson().fromJson(new String(record.getPayload()), Track.class).getTrackId());
    }
}
