package com.mitara.music.ui.widgets.panels.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import mitara.app.voiceassistant.IVoiceAssistantCallback;
import mitara.app.voiceassistant.IVoiceAssistantService;
import mitara.app.voiceassistant.MediaStruct;
import mitara.app.voiceassistant.ParcelableObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    @Test
    public void aSpokenQueryReachesTheResultsList() {
        final ParcelableObject found = new ParcelableObject();
        MediaStruct songs = new MediaStruct();
        songs.mFlagType = 3;
        songs.mId.addAll(Arrays.asList(5L, 6L));
        songs.mTitle.addAll(Arrays.asList("Paper Sky", "Kite Song"));
        songs.mTime.addAll(Arrays.asList(200000L, 180000L));
        found.getMusics().add(songs);
        // The assistant's service answers every recognition with the songs it found.
        IVoiceAssistantService.Stub assistant = new IVoiceAssistantService.Stub() {
            IVoiceAssistantCallback callback;

            public void registerCallback(IVoiceAssistantCallback cb, String packageName) {
                callback = cb;
            }

            public void unregisterCallback(IVoiceAssistantCallback cb) {
                callback = null;
            }

            public void startRecongnize(String packageName, int type, String extra) throws android.os.RemoteException {
                callback.onLocalResult(found, true);
            }

            public void stopRecongnize(boolean cancel) {
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("android.intent.action.VoiceAssistantService").setPackage("com.mitara.voice"),
                new ComponentName("com.mitara.voice", "VoiceAssistantService"), assistant);

        // The panels' animations repeat forever; frames stay paused so the looper can drain.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomPanelsView panels = new BottomPanelsView(activity);
        shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
        panels.voiceView.connectVoiceService();

        long now = SystemClock.uptimeMillis();
        panels.voiceView.onTouch(panels.voiceView, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();

        assertEquals(View.VISIBLE, panels.voiceSearchResult.getVisibility());
        // A header row for the group and one row per song.
        assertEquals(3, panels.voiceSearchResult.resultList.getAdapter().getCount());
    }
}
