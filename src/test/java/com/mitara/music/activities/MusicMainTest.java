package com.mitara.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;

import com.mitara.music.R;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mitara.widget.tabswitcher.TabSwitcher;

/** Tabs and the intent actions that MusicMain handles open their pages. */
@RunWith(RobolectricTestRunner.class)
public class MusicMainTest {

    @Test
    public void checkingATabShowsItsPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicMain main = Robolectric.buildActivity(MusicMain.class).setup().get();
        TabSwitcher bar = main.findViewById(R.id.bottombar);

        bar.check(R.id.tab_song);
        ShadowLooper.idleMainLooper();

        Fragment page = main.getFragmentManager().findFragmentByTag("AllTracksFragment");
        assertNotNull(page);
        assertEquals(FragmentController.class, page.getClass());
        assertEquals("AllTracksFragment", main.mTabHelper.getCurrentTag());
        assertEquals(3, app.music.util.MusicUtils.getTabIndex(main));
    }

    @Test
    public void collectActionOpensTheMinePageUnderMore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent collect = new Intent("com.smartisan.music.MINE_COLLECT");
        MusicMain main = Robolectric.buildActivity(MusicMain.class, collect).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("MoreFragment", main.mTabHelper.getCurrentTag());
        Fragment more = main.getFragmentManager().findFragmentByTag("MoreFragment");
        assertEquals(MineFragment.class, more.getChildFragmentManager().getFragments().get(0).getClass());
    }
}
