package com.ixderex.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.SDKInterface;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.ArtistList;
import com.ixderex.music.model.Channel;
import com.ixderex.music.model.FocusList;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.Playlist;
import com.ixderex.music.model.PlaylistMusicList;
import com.ixderex.music.model.Radio;
import com.ixderex.music.model.SearchPlaylistResult;
import com.ixderex.music.model.SearchResultEx;
import com.ixderex.music.model.ToplistCategoryList;
import com.ixderex.music.model.TopListDescriptionList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.CatalogueServer;

/** The online jobs, through the catalogue managers, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnlineJobsTest {
    static CatalogueServer server;
    Context context;
    OnlineManagerEngine engine;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CatalogueServer.start("stubs/server/catalogue.json");
        System.setProperty("music.server", server.url());
    }

    /** The server stays up (daemon threads) for reports the jobs left queued. */
    @AfterClass
    public static void clearSetting() {
        System.clearProperty("music.server");
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ServiceUrls.reset();
        SDKEngine.getInstance().init(context, "test_key", "secret", null, new SDKInterface() {
            public void onAccountTokenInvalid() {
            }

            public void onOrdinaryInvalid() {
            }
        });
        engine = OnlineManagerEngine.getInstance(context);
    }

    @Test
    public void recommendPage() {
        FocusList banners = engine.getFocusManager(context).getFocusListSync(context, false);
        assertEquals(3, banners.getItems().size());
        AlbumList newest = engine.getAlbumManager(context).getNewAlbumListSync(context, 1, 6, false);
        assertEquals("Blue Hours", newest.getItems().get(0).mTitle);
    }

    @Test
    public void chartAndRankList() {
        TopListManager charts = engine.getTopListManager(context);
        ToplistCategoryList groups = charts.getToplistCategorySync(context, false);
        TopListDescriptionList ranks = charts.getTopListDescSync(context, groups.getItems().get(0).mCode, 0, false);
        assertEquals("Hot Songs", ranks.getItems().get(0).type);
        MusicList chart = charts.getTopListSync(context, ranks.getItems().get(1).id, 1, 100, false);
        assertEquals(6, chart.getItems().size());
    }

    @Test
    public void hotSongs() {
        MusicList hot = engine.getTopListManager(context).getTopListSync(context, "8", 1, 6, false);
        assertEquals(6, hot.getItems().size());
        assertEquals("Paper Sky", hot.getItems().get(0).mTitle);
    }

    @Test
    public void dailyPicks() {
        PlaylistMusicList picks = engine.getPlayListManager(context).getPlayListInfo(context, "261", false);
        assertEquals(5, picks.getItems().size());
    }

    @Test
    public void radioCategoryAndStation() {
        Radio mood = engine.getRadioManager(context).getRadioSync("409", false);
        assertEquals(2, mood.getItems().size());
        Channel station = engine.getRadioManager(context).getChannelSync(Integer.parseInt(mood.getItems().get(0).mChannelId), 1, 200, false);
        assertEquals("Relax", station.mName);
        assertEquals(4, station.getItems().size());
    }

    @Test
    public void artistDirectoryAndPage() {
        ArtistManager artists = engine.getArtistManager(context);
        ArtistList women = artists.getArtistListInAreaSync(context, 1, 20, null, "2", new String[]{"3"});
        assertEquals(1, women.getItems().size());
        Artist artist = artists.getArtistSync(context, Integer.parseInt(women.getItems().get(0).mArtistId));
        assertEquals("Mara Stone", artist.mName);
        assertEquals(2, artists.getArtistMusicList(context, 4, 1, 20).getItems().size());
        assertEquals("Stone River", artists.getArtistAlbumListSync(context, 4, 1, 20).getItems().get(0).mTitle);
    }

    @Test
    public void albumPage() {
        Album album = engine.getAlbumManager(context).getAlbum(context, 13);
        assertEquals("Paper Sky", album.mTitle);
        assertEquals(3, album.getItems().size());
    }

    @Test
    public void collectionAndCategory() {
        PlaylistManager lists = engine.getPlayListManager(context);
        assertEquals(5, lists.getPlayListInfo(context, "301", false).getItems().size());
        Playlist travel = lists.getPlayList(context, 1, 20, "Travel", false);
        assertEquals(1, travel.getItems().size());
        assertEquals("On the Road", travel.getItems().get(0).getTitle());
    }

    @Test
    public void search() {
        SearchManager search = engine.getSearchManager(context);
        SearchResultEx all = search.aggregateSearchSync("snow", 1, 20, false);
        assertEquals(2, all.mMusics.size());
        assertEquals(1, search.aggregateSearchSync("paper", "Album", 1, 20, false).mAlbums.size());
        assertEquals(1, search.aggregateSearchSync("yuki", "Artist", 1, 20, false).mArtists.size());
        SearchPlaylistResult lists = search.searchPlaylistSync("folk", 1, 20, false);
        assertEquals("Folk Corner", lists.mItems.get(0).getTitle());
        assertEquals(-904, search.aggregateSearchSync("", 1, 20, false).getErrorCode());
    }

    @Test
    public void lyricOfASongFoundByTitleAndArtist() {
        assertTrue(engine.getLyricManager(context).getLyricUrlSync("Snow Field", "Lin Qing").endsWith("/lrc/101.lrc"));
    }

    @Test
    public void pagesAreOneBasedAndAPageBelowOneSendsNothing() {
        TopListManager charts = engine.getTopListManager(context);
        MusicList second = charts.getTopListSync(context, "8", 2, 4, false);
        assertEquals("Stone River", second.getItems().get(0).mTitle);
        assertEquals(4, second.getItems().size());
        assertEquals(9, second.getCount());
        assertEquals(-904, charts.getTopListSync(context, "8", 0, 4, false).getErrorCode());
    }

    @Test
    public void unknownAlbumIsReportedNotFound() {
        assertEquals(101, engine.getAlbumManager(context).getAlbumImp(context, 999, false, false).getErrorCode());
    }

    @Test
    public void onlineSongStreamsAndPaidSongStaysLocked() {
        MusicManager music = engine.getMusicManager(context);
        Music free = music.getMusicSync(101, MusicManager.BITRATE_128K);
        MusicFile stream = music.getMusicFileSync(free, MusicManager.TYPE_LISTEN, MusicManager.BITRATE_128K);
        assertTrue(stream.mFileLink.endsWith("/audio/101.wav"));
        Music paid = music.getMusicSync(102, MusicManager.BITRATE_128K);
        assertFalse(music.getMusicFileSync(paid, MusicManager.TYPE_LISTEN, MusicManager.BITRATE_128K).isAvailable());
    }
}
