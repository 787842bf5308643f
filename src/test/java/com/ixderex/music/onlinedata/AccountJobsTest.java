package com.ixderex.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.login.LoginManager;
import com.ixderex.music.model.User;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** The account's jobs that run through the SDK against the stand-in server: membership, likes, saves, follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountJobsTest {
    Context context;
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

    @Test
    public void likeAndUnlikeSong() {
        assertEquals(50000, favourites.addCloundSong(context, "104"));
        assertEquals("Harbour Road", favourites.getCloundSongs(context, 1, 20, false).getItems().get(0).mTitle);
        assertEquals(50000, favourites.delCloundSong(context, "104"));
        assertNull(favourites.getCloundSongs(context, 1, 20, false).getItems());
    }

    @Test
    public void saveAndUnsaveAlbum() {
        assertEquals(50000, favourites.addCloundAlbum(context, "13"));
        assertEquals("Paper Sky", favourites.getCloundAlbum(context, 1, 20, false).getItems().get(0).mTitle);
        assertEquals(50000, favourites.delCloundAlbum(context, "13"));
        assertNull(favourites.getCloundAlbum(context, 1, 20, false).getItems());
    }

    @Test
    public void saveAndUnsaveCollection() {
        assertEquals(50000, favourites.addCloundPlaylist(context, "301"));
        assertEquals("Morning Calm", favourites.getCloundPlaylist(context, 1, 20, false).getSonglists().get(0).title);
        assertEquals(50000, favourites.delCloundPlaylist(context, "301"));
        assertTrue(favourites.getCloundPlaylist(context, 1, 20, false).getSonglists().isEmpty());
    }
}
