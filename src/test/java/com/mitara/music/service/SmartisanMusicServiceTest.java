/*
 * Drives the playback service over three 2-second silent WAV tones written to the public music
 * folder. Each tone is registered with the shadow media player as 2000 ms and with the media store
 * provider under the same id and path as its Track. setUp resets the static library, queue,
 * history and router state, binds a new service through MusicUtils2 and idles. Tests then play the
 * list with playList, advance the main looper clock past the tone's end so tracks complete, and
 * check the results. Results are read through MusicUtils2, sticky broadcasts, and the now-playing
 * screen and play bar, with the screen opened through openScreen. Helpers for holding buttons,
 * waiting out greyed buttons and firing alarms move the clock in steps so that posted work runs.
 */
package com.mitara.music.service;

import app.playback.PlaylistHistoryManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import app.music.util.MusicUtils2;
import app.playback.PlaylistController;

import com.mitara.music.entity.Track;
import com.mitara.music.entity.TrackQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the playback service the way the screens do: bound through MusicUtils2, on short WAV
 * files written to the music folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartisanMusicServiceTest {
    Application app;
    SmartisanMusicService service;
    final List<Track> tracks = new ArrayList<Track>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Provider rows are static, so the previous test's rows are cleared before the new ones
        // are added.
        MediaStoreProvider.rows.clear();
        com.mitara.music.data.TestLibrary.fresh(); // a fresh library database, the queue's table with it
        com.mitara.music.player.DataController.instance = null; // and no queue or history of the last test
        PlaylistHistoryManager.instance = null;
        com.mitara.music.mediaRouter.MediaRouterHelper.mInstance = null; // held the last test's router
        // Each loop pass writes toneN.wav, tells the shadow player it lasts 2000 ms, and builds
        // Track N with the same path and fields used in its media store row.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        for (int i = 1; i <= 3; i++) {
            File wav = writeWav(new File(dir, "tone" + i + ".wav"), 2);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
            Track track = new Track();
            track.setTrackId(i);
            track.setPath(wav.getPath());
            track.setTrackName("Tone " + i);
            track.setArtistName("Tester");
            track.setAlbumName("Tones");
            track.setDuration(2000);
            track.setMimeType("audio/mpeg");
            track.setAlbumId(5);
            track.setTrackIndex(i);
            tracks.add(track);
            // The row carries the Track's id, path, MIME type, album 5, track number and 2000 ms
            // duration, so lookups by _id or _data find it.
            MediaStoreProvider.add("_id", i, "_data", wav.getPath(), "mime_type", "audio/mpeg", "album_id", 5, "track", i, "duration", 2000);
        }
        // One provider class answers both authorities, and both share the static rows.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "cua");
        service = Robolectric.buildService(SmartisanMusicService.class).create().get();
        // Binding to the playback service hands back the binder of the instance created here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SmartisanMusicService.class), service.onBind(new Intent()));
        idle(); // the service's start-up broadcasts, before an activity reads the sticky ones
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicUtils2.bindToService(activity, null);
        idle();
    }

    /**
     * The device's media store for the run: rows of the audio and files tables ("media") and of
     * the cue-track table ("cua"), matched on one "column=value" or "column=?" selection.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so every instance and both authorities see the same rows, which setUp clears.
         */
        static final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

        /**
         * Pairs alternate column and value: add("_id", 1, "_data", p) stores the row {_id=1,
         * _data=p}.
         */
        static void add(Object... pairs) {
            Map<String, Object> row = new HashMap<String, Object>();
            for (int i = 0; i < pairs.length; i += 2) {
                row.put((String) pairs[i], pairs[i + 1]);
            }
            rows.add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Splits on '='; "_id = ?" gives ["_id ", " ?"], and a null selection or one without
            // '=' returns an empty cursor.
            String[] parts = selection == null ? new String[0] : selection.split("=");
            if (parts.length < 2) {
                // the library lists' own queries (a playlist's members, unfiltered): no rows here
                return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
            }
            // A "?" takes its value from the first selection argument, otherwise the literal after
            // '=' is used; "_id=3" matches on "3".
            String value = parts[1].trim().equals("?") ? args[0] : parts[1].trim();
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                // Values are compared as strings, so the stored int 3 matches "3", and a row
                // without the column never matches.
                if (row.containsKey(parts[0].trim()) && value.equals(String.valueOf(row.get(parts[0].trim())))) {
                    // Each projected column is filled from the row, and a column the row lacks
                    // comes back null.
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        /**
         * Writes are ignored: insert returns null and delete and update report 0 rows.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A mono 8 kHz 16-bit WAV of the given seconds of silence. */
    static File writeWav(File file, int seconds) throws Exception {
        // 8000 samples per second at 2 bytes each; 2 seconds gives 32000 bytes.
        int dataSize = seconds * 8000 * 2;
        byte[] header = new byte[44];
        put(header, 0, "RIFF");
        // The RIFF size is the file length minus 8, so 36 + 32000 = 32036 for 2 seconds.
        putInt(header, 4, 36 + dataSize);
        put(header, 8, "WAVEfmt ");
        // The fmt chunk is 16 bytes, followed by format 1 (PCM) and one channel.
        putInt(header, 16, 16);
        header[20] = 1;
        header[22] = 1;
        putInt(header, 24, 8000);
        // The byte rate is 8000 * 2 = 16000, the block align is 2 bytes and the sample size is 16
        // bits.
        putInt(header, 28, 16000);
        header[32] = 2;
        header[34] = 16;
        put(header, 36, "data");
        putInt(header, 40, dataSize);
        FileOutputStream out = new FileOutputStream(file);
        out.write(header);
        // Zero-valued samples are silence.
        out.write(new byte[dataSize]);
        out.close();
        return file;
    }

    /**
     * Each char is written as one byte, which holds for the ASCII chunk tags used here.
     */
    static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Little-endian: 32036 (0x7D24) becomes the bytes 0x24, 0x7D, 0x00, 0x00.
     */
    static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    /** Runs the main looper and the service's worker threads until both are quiet. */
    void idle() throws Exception {
        // The same rounds as OnlineStreamTest.idle, plus a final looper drain so that main-thread
        // posts from the last executor round also run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SmartisanMusicService.getExecutor().submit(new Runnable() { public void run() { } }).get();
            MusicUtils2.executor.submit(new Runnable() { public void run() { } }).get();
            PlaylistController.getExecutor().submit(new Runnable() { public void run() { } }).get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * position indexes the tracks list, so 0 is Tone 1 and 2 is Tone 3.
     */
    void playList(int position) throws Exception {
        TrackQueue queue = new TrackQueue(tracks);
        queue.setPlayPosition(position);
        MusicUtils2.openTrackQueue(app, queue, -1);
        idle();
    }

    /**
     * With a null receiver, registerReceiver returns the last sticky intent for the action, or
     * null if none was sent.
     */
    Intent sticky(String action) {
        return app.registerReceiver(null, new IntentFilter(action));
    }

    @Test
    public void playsTrackChosenFromList() throws Exception {
        // Position 1 is Tone 2, so id 2 must be playing and must also be the track in the
        // metachanged sticky broadcast.
        playList(1);
        assertTrue(MusicUtils2.isServicePlaying());
        assertEquals(2, MusicUtils2.getPlayingTrack().getTrackId());
        assertEquals(2, MusicUtils2.getTrackFromIntent(sticky("com.mitara.music.metachanged")).getTrackId());
        assertEquals(1000, sticky("com.mitara.music.playstatechanged").getIntExtra("playstate", 0));
    }

    @Test
    public void keepsPlayHistory() throws Exception {
        playList(0);
        MusicUtils2.playNext();
        idle();
        List<Track> played = MusicUtils2.loadMoreHistory(0, 10).getHistory();
        assertEquals(2, played.get(0).getTrackId()); // newest first
        assertEquals(1, played.get(1).getTrackId());
    }

    @Test
    public void seeksWithinTrack() throws Exception {
        playList(0);
        // seekTo returns the position it moved to, and after idling the service reports the same
        // 1500 ms.
        assertEquals(1500L, MusicUtils2.seekTo(1500));
        idle();
        assertEquals(1500L, MusicUtils2.getPosition());
    }

    @Test
    public void switchesShuffleAndRepeatModes() throws Exception {
        playList(0);
        // Toggling must change the shuffle mode and send its sticky broadcast; cycling repeat once
        // from the start gives playing mode 1.
        int shuffle = MusicUtils2.getShuffleMode();
        MusicUtils2.service.toggleShuffle();
        assertTrue(shuffle != MusicUtils2.getShuffleMode());
        assertTrue(sticky("com.mitara.music.shufflemodechanged") != null);
        MusicUtils2.service.cycleRepeat();
        assertEquals(1, MusicUtils2.getPlayingMode());
        assertTrue(sticky("com.mitara.music.repeatmodechanged") != null);
        // repeat all: the list's end goes back to its start, the queue (also as the now-playing list
        // pages it) no longer; repeat one: the track again
        MusicUtils2.service.toggleShuffle();
        // Shuffle is toggled back before the list plays from Tone 3, so the next track is the
        // list's first.
        playList(2);
        // 2100 ms passes the 2000 ms tone, so Tone 3 completes and repeat all wraps to Tone 1 with
        // the queue still 3 long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        idle();
        MusicUtils2.getHistoryAndPlaylist();
        assertEquals(1, MusicUtils2.getPlayingTrack().getTrackId());
        assertEquals(3, service.data.getQueueCount());
        MusicUtils2.service.cycleRepeat();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        idle();
        // After another 2100 ms under the next repeat mode, Tone 1 is playing again.
        assertEquals(1, MusicUtils2.getPlayingTrack().getTrackId());
        assertTrue(MusicUtils2.isServicePlaying());
    }

    @Test
    public void editsPlayQueue() throws Exception {
        playList(0);
        Track extra = new Track();
        extra.setTrackId(9);
        extra.setPath(tracks.get(2).getPath());
        List<Track> added = new ArrayList<Track>();
        added.add(extra);
        // After the enqueue, the playlist page starting at 0 begins with track 9, which reuses
        // Tone 3's file.
        MusicUtils2.service.enqueueTracks(added, 2);
        assertEquals(9, MusicUtils2.service.loadMorePlaylist(0, 1).getPlaylist().get(0).getTrackId());
        // drop(0, 1, false) moves the first entry behind the second, so Tone 2 leads; removing
        // entry 0 brings track 9 back to the front.
        MusicUtils2.service.drop(0, 1, false);
        assertEquals(2, MusicUtils2.service.loadMorePlaylist(0, 1).getPlaylist().get(0).getTrackId());
        MusicUtils2.service.removeTrackFromPlaylist(0);
        assertEquals(9, MusicUtils2.service.loadMorePlaylist(0, 1).getPlaylist().get(0).getTrackId());
        assertTrue(sticky("com.mitara.music.queuechanged").getIntExtra("queue_size", 0) > 0);
        // the song chained to follow the playing one follows the edits: the one heard next is the one shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        idle();
        // Once Tone 1 ends, track 9 plays, and the player's source is the path it was given.
        assertEquals(9, MusicUtils2.getPlayingTrack().getTrackId());
        assertEquals(DataSource.toDataSource(extra.getPath()), shadowOf(service.multiPlayerWrapper.getPlayer()).getDataSource());
    }

    @Test
    public void endOfListStops() throws Exception {
        // Tone 3 is last; once it ends nothing follows, so playback stops and playlist_end is
        // sent.
        playList(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        idle();
        assertFalse(MusicUtils2.isServicePlaying());
        assertTrue(sticky("com.mitara.music.playlist_end") != null);
    }

    /** As after a pause, the wake lock taken for playing goes a minute after the list's end, or after a song that can't be opened. */
    @Test
    public void theDeviceSleepsAMinuteAfterTheListsEndOrAnUnplayableSong() throws Exception {
        // Tone 2's file throws on opening, which ends the second pass's run after Tone 1.
        ShadowMediaPlayer.addException(DataSource.toDataSource(tracks.get(1).getPath()), new java.io.IOException("unsupported"));
        for (int start = 2; start >= 0; start -= 2) { // Tone 3 ends the list; Tone 1 is followed by Tone 2, which can't be opened
            playList(start);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            idle();
            assertFalse(MusicUtils2.isServicePlaying());
            // A minute after playback stopped, the service's wake lock must be released.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            idle();
            assertFalse(service.wakeLock.isHeld());
        }
    }

    /** A song chosen in a list of over 300 takes over from a song played again from the history. */
    @Test
    public void aLongListsChoiceTakesOverFromAHistorySong() throws Exception {
        // History is then Tone 2 and Tone 1, newest first, so playHistory(1) plays Tone 1 again.
        playList(0);
        MusicUtils2.playNext();
        idle();
        MusicUtils2.playHistory(1);
        idle();
        assertEquals(1, MusicUtils2.getPlayingTrack().getTrackId());
        List<Track> many = new ArrayList<Track>();
        // 301 tracks, ids 100 to 400, whose paths cycle over the three tones; position 5 is id
        // 105.
        for (int i = 0; i < 301; i++) {
            Track track = new Track();
            track.setTrackId(100 + i);
            track.setPath(tracks.get(i % 3).getPath());
            many.add(track);
        }
        TrackQueue queue = new TrackQueue(many);
        queue.setPlayPosition(5);
        MusicUtils2.openTrackQueue(app, queue, -1);
        idle();
        assertEquals(105, MusicUtils2.getPlayingTrack().getTrackId());
    }

    @Test
    public void playsOnGaplessIntoNextTrackOfAlbum() throws Exception {
        playList(0);
        // While the first track plays, the next one is already prepared and chained as
        // mNextPlayer.
        android.media.MediaPlayer chained = service.multiPlayerWrapper.mNextPlayer;
        assertTrue(chained != null);
        // the volume limit moved on its screen while the first track plays: the next track takes it
        com.mitara.music.activities.MaxVolumeActivity limit = Robolectric.buildActivity(com.mitara.music.activities.MaxVolumeActivity.class).setup().get();
        ((com.mitara.music.ui.widgets.VolumeSeekBar) limit.findViewById(com.mitara.music.R.id.volumeBar)).seekBar.setProgress(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        idle();
        // The very same player object takes over, so the handover was gapless and no new player
        // was built.
        assertTrue(service.multiPlayerWrapper.getPlayer() == chained);
        assertEquals(2, MusicUtils2.getPlayingTrack().getTrackId());
        assertTrue(MusicUtils2.isServicePlaying());
        assertEquals(0.6f, shadowOf(chained).getLeftVolume(), 0.001f);
    }

    @Test
    public void playsCueTrackInsideItsFile() throws Exception {
        // whole.wav lasts 4 s; row 30 is the whole file, and row 31 is a 1500 ms cue track that
        // the cue table starts 2000 ms into file 30.
        File whole = writeWav(new File(tracks.get(0).getPath().replace("tone1", "whole")), 4);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(whole.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaStoreProvider.add("_id", 30, "_data", whole.getPath(), "duration", 4000);
        MediaStoreProvider.add("_id", 31, "_data", whole.getPath(), "duration", 1500);
        MediaStoreProvider.add("audio_id", 31, "orig_audio_id", 30, "start_position", 2000);
        Track cue = new Track();
        cue.setTrackId(31);
        cue.setPath(whole.getPath());
        cue.setTrackName("Second half");
        // The list is replaced by the single cue track, so playList(0) plays it.
        tracks.clear();
        tracks.add(cue);
        playList(0);
        assertTrue(MusicUtils2.isServicePlaying());
        // The reported duration is the cue's 1500 ms, not the file's 4000, and 300 ms later the
        // position is still inside the cue.
        assertEquals(1500L, MusicUtils2.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(MusicUtils2.getPosition() < 1500);
        assertTrue(service.multiPlayerWrapper.getPlayer() instanceof app.playback.CuePlayer);
    }

    /**
     * Depth-first, each TextView's text followed by '|'; a title view above an artist view gives
     * "Tone 1|Tester|".
     */
    static String texts(android.view.View v) {
        String s = v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            s += texts(((android.view.ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** The now-playing screen, resumed but not drawn (its animations' frames would move the clock on) until visible() is called. */
    static org.robolectric.android.controller.ActivityController<com.mitara.music.activities.PlaybackActivity> openScreen(Intent intent) {
        // Frames are paused so the screen's animations do not run on and move the clock.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // granted, so no permission dialog: DialogUtils keeps it in a static across tests
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(com.mitara.music.activities.PlaybackActivity.class, intent)
                .create().start().postCreate(null).resume();
    }

    /** Lets a button greyed for 500 ms come back: a frame runs the view's post, then its delay passes. */
    static void waitOutGreying() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void nowPlayingScreenShowsTrackAndStepsWithItsButtons() throws Exception {
        playList(0);
        // the play bar records that there is a current track before it opens the screen
        app.getSharedPreferences("smartisan_music_preferences", 0).edit().putBoolean("pref_key_has_current_play", true).commit();
        Activity screen = openScreen(new Intent()).visible().get(); // drawn: a greyed button comes back
        idle();
        // Title and artist must appear next to each other in view order.
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Tone 1|Tester|"));
        screen.findViewById(com.mitara.music.R.id.op_music_next).performClick();
        idle();
        assertEquals(2, MusicUtils2.getPlayingTrack().getTrackId());
        waitOutGreying(); // next greys previous for 500 ms
        assertTrue(screen.findViewById(com.mitara.music.R.id.op_music_prev).isEnabled());
        screen.findViewById(com.mitara.music.R.id.op_music_prev).performClick();
        idle();
        assertEquals(1, MusicUtils2.getPlayingTrack().getTrackId());
        screen.findViewById(com.mitara.music.R.id.op_music_repeat).performClick(); // play in order -> repeat all
        idle();
        assertEquals(1, MusicUtils2.getPlayingMode());
        waitOutGreying(); // the drawn screen takes the mode's description in a later frame
        assertEquals(screen.getString(com.mitara.music.R.string.music_playing_mode_playall),
                screen.findViewById(com.mitara.music.R.id.op_music_repeat).getContentDescription());
    }

    @Test
    public void firstOpeningOfTheNowPlayingScreenAsksForTheStoragePermission() throws Exception {
        playList(0);
        app.getSharedPreferences("smartisan_music_preferences", 0).edit().putBoolean("pref_key_has_current_play", true).commit();
        // Built without openScreen, so the storage permission is not granted and the screen must
        // request it; 400 ms lets the request run.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Activity screen = Robolectric.buildActivity(com.mitara.music.activities.PlaybackActivity.class, new Intent())
                .create().start().postCreate(null).resume().get(); // never asked for the storage permission
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertTrue(asked != null && android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(asked.requestedPermissions[0]));
    }

    @Test
    public void holdingPreviousScrubsBackAndHoldingNextScrubsForward() throws Exception {
        playList(0);
        app.getSharedPreferences("smartisan_music_preferences", 0).edit().putBoolean("pref_key_has_current_play", true).commit();
        Activity screen = openScreen(new Intent()).visible().get();
        idle();
        hold(screen.findViewById(com.mitara.music.R.id.op_music_prev)); // back from the start: Tone 1 stays
        assertEquals(1, MusicUtils2.getPlayingTrack().getTrackId());
        hold(screen.findViewById(com.mitara.music.R.id.op_music_next)); // 10x forward runs past the 2 s tone
        assertEquals(2, MusicUtils2.getPlayingTrack().getTrackId());
    }

    /** Holds a button for 400 ms, its repeats 260 ms apart; the clock moves in steps so that they run. */
    void hold(android.view.View button) throws Exception {
        // The button stays pressed from the long click through eight 50 ms steps, 400 ms in all,
        // so the repeats keep firing until it is released.
        button.setPressed(true);
        button.performLongClick();
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        button.setPressed(false);
        idle();
    }

    /** Opens the main screen and returns its play bar. */
    com.mitara.music.fragments.PlayBackFragment openPlayBar() throws Exception {
        // The read permission is granted so the main screen opens without asking.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Activity main = Robolectric.buildActivity(com.mitara.music.activities.MusicMain.class).setup().get();
        idle();
        com.mitara.music.fragments.PlayBackFragment bar = (com.mitara.music.fragments.PlayBackFragment)
                main.getFragmentManager().findFragmentById(com.mitara.music.R.id.playback_container);
        return bar;
    }

    @Test
    public void playBarShowsTrackAndPausesAndResumes() throws Exception {
        playList(0);
        com.mitara.music.fragments.PlayBackFragment bar = openPlayBar();
        assertEquals("Tone 1", bar.binding.infoText.getText().toString());
        // The first tap pauses, and the second tap only works after the greying has passed.
        bar.binding.playButton.performClick();
        idle();
        assertFalse(MusicUtils2.isServicePlaying());
        waitOutGreying(); // the button is greyed for 500 ms after a tap
        assertTrue(bar.binding.playButton.isEnabled());
        bar.binding.playButton.performClick();
        idle();
        assertTrue(MusicUtils2.isServicePlaying());
    }

    /** A track that comes within a second of an empty queue keeps the play bar up. */
    @Test
    public void playBarStaysUpWhenATrackFollowsAnEmptyQueue() throws Exception {
        playList(0);
        com.mitara.music.fragments.PlayBackFragment bar = openPlayBar();
        app.sendBroadcast(new Intent("com.mitara.music.metachanged")); // no track: the bar goes in a second
        playList(1);
        waitOutGreying(); // the two broadcasts arrive
        waitOutGreying(); // and the second in which the bar would go passes
        // The bar must still be shown after both the empty metachanged and the new track.
        assertTrue(bar.shown);
    }

    @Test
    public void nowPlayingScreenAdvancesPosition() throws Exception {
        playList(0);
        app.getSharedPreferences("smartisan_music_preferences", 0).edit().putBoolean("pref_key_has_current_play", true).commit();
        Activity screen = openScreen(new Intent()).get();
        idle();
        android.widget.ProgressBar progress = screen.findViewById(android.R.id.progress);
        // The progress bar starts at 0 and moves by one after 1100 ms with frames paused.
        assertEquals(0, progress.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, progress.getProgress());
    }

    @Test
    public void playsFileOpenedByAnotherApp() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(tracks.get(2).getPath())));
        com.mitara.music.activities.PlaybackActivity screen = openScreen(view).get();
        // The screen handles the opened file on its workThread, so that looper is drained before
        // the service's threads.
        shadowOf(screen.workThread.getLooper()).idle();
        idle();
        // The file is tone3.wav, which the media store row matches as track 3.
        assertEquals(3, MusicUtils2.getPlayingTrack().getTrackId());
        assertTrue(MusicUtils2.isServicePlaying());
    }

    @Test
    public void fileOpenedByAnotherAppKeepsItsTrackNumber() throws Exception {
        File wav = writeWav(new File(tracks.get(0).getPath().replace("tone1", "untagged")), 2); // not in the media store
        DataSource source = DataSource.toDataSource(wav.getPath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, "3/12");
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, "12");
        com.mitara.music.activities.PlaybackActivity screen = openScreen(new Intent(Intent.ACTION_VIEW, Uri.fromFile(wav))).get();
        shadowOf(screen.workThread.getLooper()).idle();
        idle();
        assertEquals(wav.getPath(), MusicUtils2.getPlayingTrack().getPath());
        // A track number of "3/12" gives track index 3, the part before the slash.
        assertEquals(3, MusicUtils2.getPlayingTrack().getTrackIndex());
    }

    @Test
    public void searchIntentWithoutDataKeepsThePlayingTrack() throws Exception {
        playList(1);
        com.mitara.music.activities.PlaybackActivity screen = openScreen(new Intent(Intent.ACTION_SEARCH)).get();
        shadowOf(screen.workThread.getLooper()).idle();
        idle();
        // A search intent with no data leaves Tone 2, from playList(1), playing.
        assertEquals(2, MusicUtils2.getPlayingTrack().getTrackId());
    }

    /** Fires the alarms due by the given elapsedRealtime and hands the services that they start to the service. */
    void fireAlarms(long by) throws Exception {
        // Fires every scheduled alarm due at or before the given time, then passes each started
        // service intent to onStartCommand in order, with start id 1; Long.MAX_VALUE fires them
        // all.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= by) {
                alarms.fireAlarm(alarm);
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(started, 0, 1);
        }
        idle();
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        playList(0);
        // Off picked in the timer's last minute, its fade under way: the volume comes back, playback goes on
        MusicUtils2.service.toSleepMode(30000);
        fireAlarms(android.os.SystemClock.elapsedRealtime()); // the slow-down, due at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idle();
        // A volume below the maximum shows that the fade started.
        assertTrue(service.playbackHandler.volume < SmartisanMusicService.getMaxVolume(service));
        app.music.util.SleepTimerDialog timer = new app.music.util.SleepTimerDialog(Robolectric.buildActivity(Activity.class).setup().get());
        timer.show();
        shadowOf(Looper.getMainLooper()).idle();
        com.mitara.music.data.TestLibrary.dragWheel(timer.mPicker, 1); // Keep timer to Off
        // Picker values start at 1, so the label is found at value - 1 and must read Off.
        assertEquals(app.getString(com.mitara.music.R.string.off), timer.mLongMenuItems[timer.mPicker.getValue() - 1]);
        timer.mTitleBar.getRightImageView().performClick(); // enabled by the drag
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        idle();
        // Turning the timer off must restore the maximum volume on the current player while
        // playback goes on.
        assertEquals(SmartisanMusicService.getMaxVolume(service), shadowOf(service.multiPlayerWrapper.getPlayer()).getLeftVolume(), 0.001f);
        assertTrue(MusicUtils2.isServicePlaying());

        // A new 30 s timer with every alarm fired runs to its end and stops playback.
        MusicUtils2.service.toSleepMode(30000);
        fireAlarms(Long.MAX_VALUE);
        assertFalse(MusicUtils2.isServicePlaying());
    }
}
