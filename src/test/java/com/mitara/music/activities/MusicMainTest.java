package com.mitara.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;

import com.mitara.music.R;
import com.mitara.music.fragments.FragmentController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mitara.widget.tabswitcher.TabSwitcher;

/** Checking a tab in the bottom bar shows that tab's page and keeps it for the next start. */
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
}
