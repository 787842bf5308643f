package com.mitara.music.ui.widgets.panels.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.music.util.MusicUtils2;

import com.mitara.music.R;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.activities.SearchActivity;
import com.mitara.music.data.TestLibrary;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.SearchFragment;
import com.mitara.music.service.SmartisanMusicServiceTest;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import mitara.app.voiceassistant.IVoiceAssistantCallback;
import mitara.app.voiceassistant.IVoiceAssistantService;
import mitara.app.voiceassistant.MediaStruct;
import mitara.app.voiceassistant.ParcelableObject;
import mitara.util.config.Features;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/** Voice search on the search screen's voice tab, on a phone of the vendor's domestic build with its voice assistant. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceSearchTest.DomesticBuild.class, instrumentedPackages = "mitara.util.config")
public class VoiceSearchTest {
    /**
     * Shadows Features so isFeatureDomestic returns true for any context; the config's
     * instrumentedPackages lets Robolectric apply this shadow to the class in mitara.util.config.
     */
    @Implements(Features.class)
    public static class DomesticBuild {
        @Implementation
        public static boolean isFeatureDomestic(Context context) {
            return true;
        }
    }

    @Test
    public void aSpokenQueryReachesTheResultsListAndATappedSongPlays() throws Exception {
        new SmartisanMusicServiceTest().setUp(); // three tones in the music folder, the service bound
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        for (int i = 1; i <= 3; i++) {
            TestLibrary.track(RuntimeEnvironment.getApplication().getContentResolver(), i, "Tone " + i, "Tones", "Tester", "Rock", new File(music, "tone" + i + ".wav"));
        }
        final ParcelableObject found = new ParcelableObject();
        MediaStruct songs = new MediaStruct();
        songs.mFlagType = 3;
        // The second id, 3, is the song the assertions at the end expect to play after its row is
        // tapped.
        songs.mId.addAll(Arrays.asList(2L, 3L));
        songs.mTitle.addAll(Arrays.asList("Paper Sky", "Kite Song"));
        songs.mTime.addAll(Arrays.asList(200000L, 180000L));
        found.getMusics().add(songs);
        // The assistant answers with the songs it found when the user lets go.
        IVoiceAssistantService.Stub assistant = new IVoiceAssistantService.Stub() {
            // Holds the callback the app registers, which stopRecongnize answers with the prepared
            // result; it is null until registration.
            IVoiceAssistantCallback callback;

            public void registerCallback(IVoiceAssistantCallback cb, String packageName) {
                callback = cb;
            }

            public void unregisterCallback(IVoiceAssistantCallback cb) {
                callback = null;
            }

            public void startRecongnize(String packageName, int type, String extra) {
            }

            public void stopRecongnize(boolean cancel) throws android.os.RemoteException {
                callback.onLocalResult(found, true);
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // Binding to the assistant action in that package now yields this stub under the given
        // component name, and direct connection makes onServiceConnected run inside bindService
        // instead of on a later looper turn.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("android.intent.action.VoiceAssistantService").setPackage("com.mitara.voice"),
                new ComponentName("com.mitara.voice", "VoiceAssistantService"), assistant);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        ShadowSystemProperties.override("ro.voice_assistant_enable", "1");
        // The user allows what the manifest asks for.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        // MusicMain is started with the search action and starts the next activity itself; that
        // started intent is what builds SearchActivity.
        MusicMain main = Robolectric.buildActivity(MusicMain.class, new Intent("com.mitara.music.search")).setup().get();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        FragmentController controller = (FragmentController) search.getFragmentManager().findFragmentById(R.id.search_content);
        // Reaches the bottom panels through the controller in search_content and the
        // SearchFragment in its fragment_container.
        BottomPanelsView panels = ((SearchFragment) controller.getChildFragmentManager().findFragmentById(R.id.fragment_container)).mBottomPanels;
        // Clicks the online view and idles so any work the click posts has run before the
        // microphone is touched.
        search.findViewById(R.id.online).performClick();
        ShadowLooper.idleMainLooper();

        // The user holds the microphone, speaks and lets go.
        int[] at = new int[2];
        // The press is aimed at the centre of the microphone view in window coordinates and
        // dispatched through the decor view, so it takes the normal touch path.
        View speak = panels.voicePanel.getFadeVoice();
        speak.getLocationInWindow(at);
        View window = search.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + speak.getWidth() / 2, at[1] + speak.getHeight() / 2, 0));
        // Advances the clock by a second with the finger still down, so the press's delayed
        // callbacks run before the hint is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(search.getString(R.string.please_speak), ((TextView) panels.voiceHint).getText().toString());
        // The release keeps the press's down time; the idle after it lets the stub's answer reach
        // the result panel.
        window.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + speak.getWidth() / 2, at[1] + speak.getHeight() / 2, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, panels.voiceSearchResult.getVisibility());
        // A header row for the group and one row per song.
        assertEquals(3, panels.voiceSearchResult.resultList.getAdapter().getCount());

        // A tap on the second song's row plays that song.
        panels.voiceSearchResult.resultList.getChildAt(2).findViewById(R.id.item_extra_info).performClick();
        // The test polls until the service reports playing, rather than checking the track
        // straight after the tap.
        TestLibrary.waitFor(() -> MusicUtils2.isServicePlaying());
        assertEquals(3, MusicUtils2.getPlayingTrack().getTrackId());
        assertEquals(new File(music, "tone3.wav").getPath(), MusicUtils2.getPlayingTrack().getPath());
    }
}
