/*
 * Lays out a three-row ListView and wires a ListTouchListener to it, with a Handler that records
 * each voice command as text. The test touches the middle row and then sends commands through
 * VoiceRecognizer's static onCommand. The assertion expects 104 to reach collect and 107 to reach
 * delete, both on row 1, and 999 to reach nothing.
 */
package com.mitara.music.tablet.voice;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.ui.touch.ListTouchListener;

import com.mitara.music.tablet.base.OnVoiceCommandListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A spoken command goes to the list touched last and acts on the row under the touch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoiceCommandTest {

    /**
     * Records each command as "name position;" in call order, so one string comparison checks
     * which commands arrived, their order and that no other call was made.
     */
    static class Handler implements OnVoiceCommandListener {
        final StringBuilder calls = new StringBuilder();

        public void addToPlaylist(int pos) { calls.append("playlist ").append(pos).append(';'); }
        public void addToPlayqueue(int pos) { calls.append("queue ").append(pos).append(';'); }
        public void collect(int pos) { calls.append("collect ").append(pos).append(';'); }
        public void download(int pos) { calls.append("download ").append(pos).append(';'); }
        public void unCollect(int pos) { calls.append("uncollect ").append(pos).append(';'); }
        public void share(int pos) { calls.append("share ").append(pos).append(';'); }
        public void delete(int pos) { calls.append("delete ").append(pos).append(';'); }
    }

    @Test
    public void commandActsOnTheTouchedRow() {
        Context context = RuntimeEnvironment.getApplication();
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        // Measures and lays out the list by hand at 480 by 2000 pixels so its rows exist as
        // positioned child views; the tall height gives room for all three.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        ListTouchListener touch = new ListTouchListener(context, 0, list);
        Handler handler = new Handler();
        touch.setOnVoiceCommandListener(handler);

        // The touch lands at the vertical middle of the second child, which is row 1 because the
        // list is not scrolled.
        int y = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        touch.onTouch(list, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));

        VoiceRecognizer.onCommand(104);
        VoiceRecognizer.onCommand(107);
        VoiceRecognizer.onCommand(999);
        assertEquals("collect 1;delete 1;", handler.calls.toString());
    }
}
