/*
 * Drives the account screens under Robolectric against StandInServer. It covers sign-in through
 * the settings screen's login button, a refused password, an unreachable server, following artists
 * through the session, settings switches that persist, buying a plan and the quality picker. The
 * server starts once for the class, and its services are renewed before each test. Replies arrive
 * off the main thread, so the tests wait through await, which pumps the main looper between polls.
 * Other test classes call signIn and await to reach a signed-in state and to wait.
 */
package com.mitara.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.account.CloudServiceProvider;
import app.data2.UserSession;
import app.music.util.SettingsUtils;

import com.mitara.music.R;

import java.util.concurrent.Callable;

import mitara.widget.ListContentItemSwitch;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The account screens' jobs from the settings screen on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Runs once before any test in the class, so every test finds the server started.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startKept();
    }

    @Before
    public void freshServices() {
        // Runs before every test. The no-server test calls it again after changing the
        // music.server property, and once more after restoring it, so the renewal is where the
        // services take up that address.
        StandInServer.freshServices();
    }

    /**
     * Polls the condition up to 200 times, idling the main looper and sleeping 50 ms after each
     * false poll. That gives up after roughly 10 seconds without failing, so callers assert
     * afterwards if a timeout must fail. The sleep gives background threads time to deliver, and
     * the idle runs what they posted to the main thread.
     */
    static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before any idle, so a condition that is already true returns at
        // once without running pending main-thread work.
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Signs in from the settings screen's login button; returns the settings screen. */
    public static AccountSettingActivity signIn() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are inflated
        // and can be found.
        final AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        settings.findViewById(R.id.quick_login).performClick();
        // The login button starts the login screen for a result. Robolectric records that start
        // instead of launching it, so the recorded intent is replayed into a new login activity.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        final LoginCloudActivity login = Robolectric.buildActivity(LoginCloudActivity.class, request).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.input_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes itself once the server accepts the name and password.
        await(login::isFinishing);
        // Hands the login screen's result code and intent back to the settings screen, as the
        // system would on return; this is what lets settings show the account.
        shadowOf(settings).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The name field filling in is the sign that settings has shown the signed-in account.
        await(() -> !((TextView) settings.findViewById(R.id.setting_name)).getText().toString().isEmpty());
        return settings;
    }

    @Test
    public void signInWithNameAndPasswordShowsTheAccount() throws Exception {
        AccountSettingActivity settings = signIn();
        assertEquals("Listener", ((TextView) settings.findViewById(R.id.setting_name)).getText().toString());
        // The signed-in account is a plain member, not a VIP.
        assertFalse(UserSession.getInstance().isVip());
        // Opened again, the screen shows the account at once.
        AccountSettingActivity again = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        assertEquals("Listener", ((TextView) again.findViewById(R.id.setting_name)).getText().toString());
        // Once an account is signed in, the quick login button is hidden.
        assertEquals(android.view.View.GONE, again.findViewById(R.id.quick_login).getVisibility());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // Built without a request intent, since only the refusal toast and the screen staying open
        // are checked.
        final LoginCloudActivity login = Robolectric.buildActivity(LoginCloudActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.input_password)).setText("wrong-one");
        login.findViewById(R.id.btn_login).performClick();
        // A refusal shows a toast instead of finishing the screen, so the wait is on the toast.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.username_or_password_error), ShadowToast.getTextOfLatestToast());
        // The screen stays open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInWithNoServerTakesTheProgressDialogDown() throws Exception {
        // The property applies to the whole process, so the old value is kept here and put back in
        // the finally block for the tests that follow.
        String kept = System.getProperty("music.server");
        System.setProperty("music.server", "http://127.0.0.1:9"); // nothing answers there
        StandInServer.freshServices();
        try {
            final LoginCloudActivity login = Robolectric.buildActivity(LoginCloudActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.input_username)).setText("13800138000");
            ((EditText) login.findViewById(R.id.input_password)).setText("secret123");
            login.findViewById(R.id.btn_login).performClick();
            // Passes only if the failed request dismisses the progress dialog; if the dialog stays
            // up, the wait runs its full ten seconds and the assertion below fails.
            await(() -> !login.loginProgressDialog.isShowing());
            assertFalse(login.loginProgressDialog.isShowing());
        } finally {
            // Restored, and the services renewed once more, so later tests talk to the server
            // started for the class.
            System.setProperty("music.server", kept);
            StandInServer.freshServices();
        }
    }

    @Test
    public void followAndUnfollowArtist() throws Exception {
        // The member lookup runs straight through the cloud service, outside the login screens,
        // before the session calls below.
        CloudServiceProvider.getCloudService().getMemberInfo("open-1001");
        UserSession session = UserSession.getInstance();
        // toBlocking().single() waits for the single emitted value, so each call completes before
        // the next line runs. Artist 4 is followed, and then the first page of up to 20 followed
        // artists is read.
        assertTrue(session.followArtist(4).toBlocking().single());
        assertEquals("Mara Stone", session.getFollowedArtists(1, 20).toBlocking().single().getData().artists.get(0).getArtistName());
        assertTrue(session.unfollowArtist(4).toBlocking().single());
        // After the unfollow the total is zero, which shows artist 4 was the only artist followed.
        assertEquals(0, session.getFollowedArtists(1, 20).toBlocking().single().getTotal());
    }

    @Test
    public void settingsAreKept() {
        Activity first = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        // The four switch rows whose states must survive into a newly built screen.
        int[] rows = {R.id.rl_scratch, R.id.rl_hide_player_axis, R.id.rl_popcorn_mode, R.id.rl_mobile_network};
        boolean[] was = new boolean[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ListContentItemSwitch row = first.findViewById(rows[i]);
            was[i] = row.isChecked();
            // Each switch is flipped from whatever it was, so the test holds whatever state
            // earlier runs left stored.
            row.setChecked(!was[i]);
        }
        // A second screen reads the stored values again. Each switch must show the flipped state:
        // a switch that was off now shows on.
        Activity again = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        for (int i = 0; i < rows.length; i++) {
            assertEquals(!was[i], ((ListContentItemSwitch) again.findViewById(rows[i])).isChecked());
        }
        // The first row's flag is also read back through SettingsUtils.
        assertEquals(!was[0], SettingsUtils.isScratchingRecordsEnabled(again));
    }

    @Test
    public void buyingAPlanLeavesItUnpaid() throws Exception {
        // The plan screen is opened by a signed-in account.
        signIn();
        final VipCenterActivity centre = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        // The server offers four plans, and the test buys the last one, at index 3.
        await(() -> centre.adapter.getCount() == 4);
        // getView builds the plan's row straight from the adapter without any layout pass, so its
        // buy button can be clicked.
        android.view.View plan = centre.adapter.getView(3, null, centre.vipListView);
        plan.findViewById(R.id.vip_buy_btn).performClick();
        final String unpaid = centre.getString(R.string.order_error_message);
        // The order is left unpaid, and the screen reports this with the order-error toast.
        await(() -> unpaid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(unpaid, ShadowToast.getTextOfLatestToast());
        // An unpaid order changes neither the VIP flag nor the unsupported flag.
        assertFalse(UserSession.getInstance().isVip());
        assertFalse(UserSession.getInstance().isUnsupported());
    }

    @Test
    public void pickingAQualityKeepsItAndMembersOnlyQualityStaysLocked() {
        // Opened with the quality_picker extra set to false. The choice made below is read back as
        // the download quality.
        QualityPickerActivity picker = Robolectric.buildActivity(QualityPickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualityPickerActivity.class).putExtra("quality_picker", false)).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        // The last row is the super quality, which is for members only.
        int last = list.getCount() - 1;
        assertEquals(picker.getString(R.string.super_quality), ((app.ui.adapter.MenuAdapter.MenuItem2) list.getItemAtPosition(last)).title);
        // Tapping it without membership leaves the picker open.
        list.performItemClick(null, last, 0);
        assertFalse(picker.isFinishing());
        // Position getHeaderViewsCount() is the first real row after any header views. Picking it
        // closes the picker and stores quality 0.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(picker.isFinishing());
        assertEquals(0, SettingsUtils.getDownloadQuality(picker));
    }
}
