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

        swapWithGenre(main, R.id.tab_song);

        MusicMain next = Robolectric.buildActivity(MusicMain.class).setup().get();
        TabSwitcher nextBar = next.findViewById(R.id.bottombar);
        assertEquals(R.id.tab_genre, nextBar.getChildAt(3).getId());
        assertSame(TableManager.songTab, next.mTableManager.getMoreTabs().get(0));
    }

    /** Long-presses and taps the bottom tab with this id, then picks the genre tab from More to take its place. */
    static void swapWithGenre(MusicMain main, int tabId) {
        TabSwitcher bar = main.findViewById(R.id.bottombar);
        View tab = bar.findViewById(tabId);
        tab.performLongClick();
        float x = (tab.getLeft() + tab.getRight()) / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        main.getWindow().getDecorView().findViewWithTag(TableManager.genreTab).performClick();
        ShadowLooper.idleMainLooper();
    }
}
