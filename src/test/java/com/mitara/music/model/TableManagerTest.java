package com.mitara.music.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Editing the tab order: the saved order comes back on the next start, and a broken one is reset. */
@RunWith(RobolectricTestRunner.class)
public class TableManagerTest {

    @Test
    public void swappedTabsStayInTheirNewPlaces() {
        TableManager first = TableManager.create(new TableManager.TabConfig(true, true));
        // The user drags the genre tab from the More list onto the song tab's place.
        first.mainTabList.set(3, TableManager.genreTab);
        first.moreTabList.set(0, TableManager.songTab);
        first.updateTabList();

        TableManager next = TableManager.create(new TableManager.TabConfig(true, true));
        assertSame(TableManager.genreTab, next.getTabs().get(3));
        assertSame(TableManager.songTab, next.getMoreTabs().get(0));
        assertEquals(3, next.getTabPositionOfType(TableManager.TabType.GENRE));
    }

    @Test
    public void aLocationSavedTwiceResetsTheOrder() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.mitara.music.tab_list", Context.MODE_PRIVATE)
                .edit().putInt("tab_location_0", 3).putInt("tab_location_1", 3).commit();

        TableManager manager = TableManager.create(new TableManager.TabConfig(true, true));
        assertSame(TableManager.playlistsTab, manager.getTabs().get(0));
        assertSame(TableManager.artistTab, manager.getTabs().get(1));
        assertSame(TableManager.songTab, manager.getTabs().get(3));
    }

    /** An order saved by an older version, under the bare slot numbers, is kept past its move to the new keys. */
    @Test
    public void anOrderSavedUnderTheOldKeysSurvivesTheNextStart() {
        SharedPreferences.Editor old = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.mitara.music.tab_list", Context.MODE_PRIVATE).edit();
        for (int slot = 0; slot < 8; slot++) {
            old.putInt(String.valueOf(slot), slot == 0 ? 3 : slot == 3 ? 0 : slot); // songs and playlists swapped
        }
        old.commit();
        TableManager.create(new TableManager.TabConfig(true, true)); // moves the order to the new keys

        TableManager next = TableManager.create(new TableManager.TabConfig(true, true));
        assertSame(TableManager.songTab, next.getTabs().get(0));
        assertSame(TableManager.playlistsTab, next.getTabs().get(3));
    }
}
