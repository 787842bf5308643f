package com.mitara.music.tablet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import app.music.util.SettingsUtils;

import com.mitara.music.fragments.FragmentController;
import com.mitara.music.tablet.fragments.AccountSettingTabletFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/** On the desktop account screen each switch writes its own setting and no other; close leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class AccountSettingTabletActivityTest {

    /** Points the program's catalogue calls at the stand-in server on this machine. */
    @BeforeClass
    public static void startCatalogue() throws Exception {
        StandInServer.startKept();
    }

    @Test
    public void switchWritesItsOwnSetting() {
        AccountSettingTabletActivity activity =
                Robolectric.buildActivity(AccountSettingTabletActivity.class).setup().get();
        // Running queued main-thread work lets the controller attach its child page before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        FragmentController controller = (FragmentController) activity.getFragmentManager()
                .findFragmentByTag(AccountSettingTabletFragment.class.getName());
        // The account page must be the controller's first child, or the cast on the next line
        // throws.
        Fragment child = controller.getChildFragmentManager().getFragments().get(0);
        AccountSettingTabletFragment account = (AccountSettingTabletFragment) child;
        // Both settings are read first, so the assertions compare against the stored state rather
        // than fixed defaults.
        boolean scratch = SettingsUtils.isScratchingRecordsEnabled(activity);
        boolean popcorn = SettingsUtils.isPopcornSoundEnabled(activity);

        // Setting the opposite of the stored value forces a real change; with false stored, this
        // checks the switch and expects true.
        account.mScratchSwitch.getSwitch().setChecked(!scratch);

        assertEquals(!scratch, SettingsUtils.isScratchingRecordsEnabled(activity));
        // An unchanged popcorn setting shows that the switch wrote no other setting.
        assertEquals(popcorn, SettingsUtils.isPopcornSoundEnabled(activity));
    }

    /** Shown by its own activity, the page's close button leaves the screen. */
    @Test
    public void closeButtonLeavesTheScreen() {
        AccountSettingTabletActivity activity =
                Robolectric.buildActivity(AccountSettingTabletActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        FragmentController controller = (FragmentController) activity.getFragmentManager()
                .findFragmentByTag(AccountSettingTabletFragment.class.getName());
        ((AccountSettingTabletFragment) controller.getChildFragmentManager().getFragments().get(0)).mLeftImage.performClick();
        assertTrue(activity.isFinishing());
    }
}
