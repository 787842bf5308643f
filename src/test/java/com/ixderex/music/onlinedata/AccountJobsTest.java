package com.ixderex.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.login.LoginManager;
import com.ixderex.music.model.User;
import com.mitara.music.R;
import com.mitara.music.activities.AccountScreensTest;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.activities.PlayListActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mitara.app.MenuDialog;

import server.StandInServer;

/** The account's jobs against the stand-in server: membership, and saving an album from its page. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    Context context;
    /**
     * signIn sets this before every test.
     */
    CloundManager favourites;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startKept();
    }

    @AfterClass
    public static void clearSetting() {
        System.clearProperty("music.server");
    }

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        StandInServer.initSdk(context);
        LoginManager.getInstance(context).loginByPartnerUID(context, "open-1001");
        favourites = OnlineManagerEngine.getInstance(context).getCloundManager(context);
    }

    @Test
    public void signedInAccountHasTheFreePlanOnly() {
        User user = SDKEngine.getInstance().getUser();
        assertEquals("m-1001", user.getMemberId());
        assertEquals(30, user.getSpaceTotal());
        assertFalse(user.isVip());
    }

    /**
     * The album page's star saves the album to the signed-in account; a second tap takes it out. The
     * page's more menu is about the album: its first row adds the album to a playlist.
     */
    @Test
    public void albumPageStarSavesAndUnsavesTheAlbum() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StandInServer.freshServices();
        AccountScreensTest.signIn();
        Intent open = new Intent("com.smartisan.music.BROWSER_NET_ALBUM").putExtra("album_id", 13L);
        MusicMain main = Robolectric.buildActivity(MusicMain.class, open).setup().get();
        View star = main.findViewById(R.id.star_button);
        TextView name = main.findViewById(R.id.album_name);
        // An enabled star together with the title shown is taken as the album having loaded.
        await(() -> star.isEnabled() && "Paper Sky".contentEquals(name.getText()));
        main.findViewById(R.id.more_button).performClick();
        // Runs posted work so getLatestDialog returns the menu dialog with its list in place.
        ShadowLooper.idleMainLooper();
        ListView menu = ((MenuDialog) ShadowDialog.getLatestDialog()).getListView();
        // The menu's title is read as the first child of the list's parent.
        TextView title = (TextView) ((ViewGroup) menu.getParent()).getChildAt(0);
        assertEquals("Album: Add to playlist, Play all", title.getText() + ": " + menu.getAdapter().getItem(0) + ", " + menu.getAdapter().getItem(1));
        shadowOf(menu).performItemClick(0);
        // Tapping the first row must start the playlist screen.
        assertEquals(PlayListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        star.performClick();
        // Waiting for the star to be enabled only covers the save if the star is disabled while it
        // runs; otherwise the query below runs at once.
        await(star::isEnabled);
        // Reads page 1 with 20 per page; the saved album must be the first item.
        assertEquals("Paper Sky", favourites.getCloundAlbum(context, 1, 20, false).getItems().get(0).mTitle);
        star.performClick();
        await(star::isEnabled);
        // After the second tap the result holds no items at all (null), not an empty list.
        assertNull(favourites.getCloundAlbum(context, 1, 20, false).getItems());
    }

    /**
     * Like ShareSongTest's await, but each round runs only tasks already due on the main looper,
     * without advancing its clock.
     */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
