package com.ixderex.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.account.CloudServiceProvider;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.ArtistRecord;
import app.cloud.bean.Chart;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.RankCategory;
import app.cloud.bean.SongInfo;
import app.data2.ShareHelper2;
import app.presenter.AlbumDetailPresenter;
import app.presenter.ArtistPresenter;
import app.presenter.BasePresenter;
import app.presenter.CollectCategoryPresenter;
import app.presenter.CollectDetailPresenter;
import app.presenter.CollectTagPresenter;
import app.presenter.DailyRecommendPresenter;
import app.presenter.NetArtistsPresenter;
import app.presenter.NetRecommendPresenter;
import app.presenter.RadioPresenter;
import app.presenter.RankDetailPresenter;
import app.presenter.RankListDetailPresenter;
import app.presenter.SearchAlbumCoverPresenter;
import app.presenter.SearchPresenter;

import com.ixderex.music.model.MusicList;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.cloudservice.Bean.CollectTags;
import com.mitara.music.fragments.CollectTagFragment;
import com.mitara.music.mvp.views.View;
import com.mitara.music.service.ArtistSyncService;
import com.mitara.music.ui.widgets.CategoryGroupView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/** The online jobs, through the presenters the screens drive, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {
    /**
     * Runs once for the whole class, so every test shares one server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The returned server is not kept; the tests reach it only through the app's own service
        // calls.
        StandInServer.start();
    }

    /** The server stays up (daemon threads) for reports the jobs left queued. */
    @AfterClass
    public static void clearSetting() {
        // Undoes the server setting so that later classes in the same JVM resolve their service
        // URLs afresh rather than reusing this class's address.
        System.clearProperty("music.server");
        ServiceUrls.reset();
    }

    /** Attaches a view that records the first arguments of each call, and returns those calls. */
    @SuppressWarnings("unchecked")
    static <V extends View> Map<String, Object[]> attach(BasePresenter<V> presenter) {
        // A concurrent map, because view methods may be called from other threads while the test
        // thread reads. It also rejects null values, which is why a call without arguments is
        // stored as an empty array.
        Map<String, Object[]> calls = new ConcurrentHashMap<>();
        // Takes the view type from the presenter's direct generic superclass, such as
        // `BasePresenter<SomeView>`. If a presenter's superclass is not parameterized, this cast
        // throws `ClassCastException`.
        java.lang.reflect.Type arg = ((ParameterizedType) presenter.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // A generic view type such as `SomeView<T>` is reduced to its raw class, since a proxy
        // needs a `Class`.
        Class<?> type = (Class<?>) (arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg);
        presenter.attachView((V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            // `putIfAbsent` keeps only the first call of each method name. A test that waits for a
            // second call of the same method must clear the map first.
            calls.putIfAbsent(m.getName(), args == null ? new Object[0] : args);
            Class<?> r = m.getReturnType();
            // Returns defaults that unbox without error for boolean and int return types: `false`
            // and `0`. Every other return type gets `null`.
            return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
        }));
        return calls;
    }

    /** Runs the main looper until the view got this call, and gives its first argument. */
    @SuppressWarnings("unchecked")
    static <T> T await(Map<String, Object[]> calls, String name) throws InterruptedException {
        // At most 300 rounds with a 20 ms sleep each, about six seconds of waiting. Each round
        // first runs the main looper's pending tasks, so results posted there reach the proxy.
        for (int i = 0; i < 300 && !calls.containsKey(name); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // On failure the message lists the view methods that were called, which shows how far the
        // job got.
        assertTrue(name + " not shown; calls: " + calls.keySet(), calls.containsKey(name));
        Object[] args = calls.get(name);
        // A call without arguments yields null. Otherwise the first argument is cast unchecked to
        // the caller's type, so a wrong type fails at the caller's assignment.
        return args.length == 0 ? null : (T) args[0];
    }

    @Test
    public void recommendPageWithBannersHotSongsAndNewAlbums() throws Exception {
        NetRecommendPresenter presenter = new NetRecommendPresenter();
        Map<String, Object[]> view = attach(presenter);
        presenter.loadRecommend();
        List<SongInfo> hot = await(view, "showHotSongs");
        assertEquals("Paper Sky", hot.get(0).getSongName());
        assertEquals(3, ((List<?>) await(view, "showBanner")).size());
        assertEquals("Blue Hours", ((List<AlbumInfo>) await(view, "showPromotionAlbum")).get(0).getAlbumName());
    }

    @Test
    public void aLoginOrLogoutLoadsTheRecommendPageAnew() throws Exception {
        NetRecommendPresenter presenter = new NetRecommendPresenter();
        Map<String, Object[]> view = attach(presenter);
        presenter.onBind();
        presenter.loadRecommend();
        List<SongInfo> first = await(view, "showHotSongs");
        // Clearing is needed because `putIfAbsent` would otherwise keep the first `showHotSongs`,
        // and `await` would return at once.
        view.clear();
        app.music.util.RxBus.getInstance().post("login");
        // `assertNotSame` checks only that a new list object arrived after the bus event, not that
        // its contents differ.
        assertNotSame(first, await(view, "showHotSongs"));
        // Ends the presenter that `onBind` started, once the test is done.
        presenter.onDestroy();
    }

    @Test
    public void chartsAndARankList() throws Exception {
        RankListDetailPresenter lists = new RankListDetailPresenter();
        Map<String, Object[]> view = attach(lists);
        lists.showLoadingState();
        List<RankCategory> groups = await(view, "showRankList");
        // The second chart of the first group supplies the type that the detail presenter loads,
        // so the two presenters are chained through the server's chart data.
        Chart newSongs = groups.get(0).getRankList().get(1);
        RankDetailPresenter rank = new RankDetailPresenter();
        Map<String, Object[]> detail = attach(rank);
        rank.reloadRankDetail(newSongs.getType());
        assertEquals(6, ((Chart) await(detail, "showRankDetail")).getSongs().size());
    }

    @Test
    public void dailyPicks() throws Exception {
        DailyRecommendPresenter presenter = new DailyRecommendPresenter();
        Map<String, Object[]> view = attach(presenter);
        presenter.startLoading();
        assertEquals(5, ((List<?>) await(view, "showSongList")).size());
    }

    @Test
    public void radioCategoriesWithTheirStations() throws Exception {
        RadioPresenter presenter = new RadioPresenter();
        Map<String, Object[]> view = attach(presenter);
        presenter.onCreate();
        presenter.onStart();
        List<RadioPresenter.RadioSection> sections = await(view, "showResult");
        assertEquals(4, sections.size());
    }

    @Test
    public void artistPageWithHotSongsAlbumsAndInfo() throws Exception {
        ArtistPresenter presenter = new ArtistPresenter();
        Map<String, Object[]> view = attach(presenter);
        presenter.refreshArtist(4);
        assertEquals("Mara Stone", ((app.cloud.bean.Artist2) await(view, "showArtistInfo")).getArtistName());
        assertEquals("Stone River", ((List<AlbumInfo>) await(view, "showAlbumList")).get(0).getAlbumName());
    }

    @Test
    public void artistDirectoryByRegion() throws Exception {
        // The service syncs on its worker thread while the main looper delivers the answers.
        ArtistSyncService sync = Robolectric.buildService(ArtistSyncService.class).create().get();
        // The sync runs on its own thread while this thread keeps idling the main looper.
        // `join(20)` bounds each wait, so answers posted to the main looper are delivered while
        // the worker is alive.
        Thread worker = new Thread(() -> sync.syncType("english_F"));
        worker.start();
        while (worker.isAlive()) {
            ShadowLooper.idleMainLooper();
            worker.join(20);
        }
        // Uses the same region key as the sync above.
        NetArtistsPresenter presenter = new NetArtistsPresenter(RuntimeEnvironment.getApplication(), "english_F");
        Map<String, Object[]> view = attach(presenter);
        presenter.loadArtists();
        assertEquals("Mara Stone", ((List<ArtistRecord>) await(view, "setAdapterView")).get(0).getName());
    }

    @Test
    public void albumPage() throws Exception {
        AlbumDetailPresenter presenter = new AlbumDetailPresenter();
        Map<String, Object[]> view = attach(presenter);
        presenter.loadAlbum(13, 3);
        AlbumInfo album = await(view, "showAlbumInfo");
        assertEquals("Paper Sky", album.getAlbumName());
    }

    @Test
    public void collectionPage() throws Exception {
        CollectDetailPresenter presenter = new CollectDetailPresenter();
        Map<String, Object[]> view = attach(presenter);
        presenter.showCollection(301);
        assertEquals(5, ((MusicCollection) await(view, "showCollectInfo")).getSongs().size());
    }

    @Test
    public void collectionTagsAndTheCollectionsOfATag() throws Exception {
        CollectTagPresenter tags = new CollectTagPresenter();
        Map<String, Object[]> view = attach(tags);
        tags.startLoading();
        List<CollectTags> groups = await(view, "showCollectTagsList");
        assertEquals("Styles", groups.get(0).getTitle());
        assertEquals("Travel", groups.get(0).getTagList().get(1).getName());
        CollectCategoryPresenter category = new CollectCategoryPresenter();
        Map<String, Object[]> list = attach(category);
        category.onCreate();
        category.refresh("Travel", "hot");
        // `hideLoading` is taken as the end of the load. `showCollectionList` is then read from
        // the map without waiting, so it must have been called before `hideLoading`; otherwise
        // `get` returns null and the line throws.
        await(list, "hideLoading");
        assertEquals("On the Road", ((List<MusicCollection>) list.get("showCollectionList")[0]).get(0).getCollectionName());
    }

    /** The tag panel lays out a group that came without tags as an empty grid under its title. */
    @Test
    public void aTagGroupWithoutTagsLaysOut() {
        MusicMain activity = Robolectric.buildActivity(MusicMain.class).setup().get();
        CollectTagFragment panel = new CollectTagFragment();
        // `commitNow` attaches the fragment synchronously, so its views exist before the list is
        // shown.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        CollectTags group = new CollectTags();
        group.setTitle("Styles");
        group.setTagList(new ArrayList<>());
        panel.showCollectTagsList(Collections.singletonList(group));
        // Lets the pending layout pass run, so the measured heights are set.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((CategoryGroupView) panel.tagsView.getChildAt(1)).childView.getMeasuredHeight());
    }

    /** The screens' search reads source 0 (local) from SearchPreferences; source 1 is the online repository. */
    @Test
    public void onlineSearchOfSongsAlbumsArtistsAndCollections() {
        // `toBlocking().first()` blocks the test thread until the search emits, so no looper
        // idling is needed here.
        app.data2.SearchResult2 all = app.data2.SearchRepository3.getInstance().search(1, 0, "paper", 1, 20).toBlocking().first();
        assertEquals(1, all.getAlbums().size());
        assertEquals(1, all.getArtists().size());
        assertEquals(3, all.getTracks().get(0).items.size());
        app.data2.SearchResult2 lists = app.data2.SearchRepository3.getInstance().search(1, 4, "folk", 1, 20).toBlocking().first();
        // The failure message prints all playlists found.
        assertEquals(lists.getPlaylists().toString(), 1, lists.getPlaylists().get(0).items.size());
    }

    @Test
    public void aSubmittedSearchAsksTheSavedSource() throws Exception {
        // Source 1 is saved as the preference before the presenter starts, so the submitted search
        // asks the online repository.
        app.data2.SearchPreferences.getInstance().setSourceType(1);
        SearchPresenter presenter = new SearchPresenter();
        Map<String, Object[]> view = attach(presenter);
        presenter.onStart();
        presenter.setKeyword("paper");
        presenter.onSearchSubmit("paper", 2);
        List<app.data2.SearchResult2.Section> found = await(view, "showSearchResult");
        // The default source is restored before the assertion, so a failing assertion still leaves
        // it at 0.
        app.data2.SearchPreferences.getInstance().setSourceType(0);
        // Each section item is a `ValueHolder`; here the first item of the first section wraps an
        // `AlbumInfo`.
        assertEquals("Paper Sky", ((AlbumInfo) ((app.data2.ValueHolder) found.get(0).items.get(0)).getValue()).getAlbumName());
    }

    @Test
    public void albumCoverSearchByAlbumAndArtist() throws Exception {
        SearchAlbumCoverPresenter presenter = new SearchAlbumCoverPresenter();
        Map<String, Object[]> view = attach(presenter);
        presenter.search("paper", "choir");
        List<AlbumInfo> found = await(view, "showAlbumList");
        assertEquals("Paper Sky", found.get(0).getAlbumName());
    }
    @Test
    public void aPaidSongStaysLockedForANonMember() throws Exception {
        AlbumDetailPresenter presenter = new AlbumDetailPresenter();
        Map<String, Object[]> view = attach(presenter);
        presenter.loadAlbum(11, 1);
        List<SongInfo> songs = ((AlbumInfo) await(view, "showAlbumInfo")).getSongs();
        assertEquals("Northern Lights", songs.get(1).getSongName());
        // Only the second song of album 11 is expected to be locked; the first stays playable.
        assertFalse(ShareHelper2.isPlayable(songs.get(1)));
        assertTrue(ShareHelper2.isPlayable(songs.get(0)));
        // A direct detail request for id 102 must end in a `RuntimeException` rather than return a
        // result.
        assertThrows(RuntimeException.class, () -> CloudServiceProvider.getCloudService().getSongDetail(102, 0, "l", "listen"));
    }

    @Test
    public void lyricOfASongFoundByTitleAndArtist() {
        assertTrue(CloudServiceProvider.getCloudService().searchLyric("Snow Field", "Lin Qing").contains("[00:01.00]Lin Qing"));
    }

    @Test
    public void pagesAreOneBasedAndAPageBelowOneSendsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        TopListManager charts = OnlineManagerEngine.getInstance(context).getTopListManager(context);
        MusicList second = charts.getTopListSync(context, "8", 2, 4, false);
        assertEquals("Stone River", second.getItems().get(0).mTitle);
        // `getCount` is 9 on the second page, so the count is the list's total rather than the
        // size of one page.
        assertEquals(9, second.getCount());
        // A page number of 0 comes back as a result carrying error code -904 rather than as an
        // exception.
        assertEquals(-904, charts.getTopListSync(context, "8", 0, 4, false).getErrorCode());
    }

    @Test
    public void unknownAlbumIsReportedNotFound() {
        Context context = RuntimeEnvironment.getApplication();
        // An album id the server does not know, 999, yields error code 101 in the returned result.
        assertEquals(101, OnlineManagerEngine.getInstance(context).getAlbumManager(context).getAlbumImp(context, 999, false, false).getErrorCode());
    }
}
