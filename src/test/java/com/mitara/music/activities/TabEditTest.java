package com.mitara.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import com.mitara.music.R;
import com.mitara.music.model.TableManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mitara.widget.tabswitcher.TabSwitcher;

/** Editing the bottom tabs of MusicMain: a tab swapped with a More tab keeps its place on the next start. */
@RunWith(RobolectricTestRunner.class)
public class TabEditTest {

    @Test
    public void swappedTabStaysOnTheNextStart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicMain main = Robolectric.buildActivity(MusicMain.class).setup().get();
        TabSwitcher bar = main.findViewById(R.id.bottombar);
        View song = bar.findViewById(R.id.tab_song);

        song.performLongClick();
        float x = (song.getLeft() + song.getRight()) / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        main.getWindow().getDecorView().findViewWithTag(TableManager.genreTab).performClick();
        ShadowLooper.idleMainLooper();

        MusicMain next = Robolectric.buildActivity(MusicMain.class).setup().get();
        TabSwitcher nextBar = next.findViewById(R.id.bottombar);
        assertEquals(R.id.tab_genre, nextBar.getChildAt(3).getId());
        assertSame(TableManager.songTab, next.mTableManager.getMoreTabs().get(0));
    }
}
