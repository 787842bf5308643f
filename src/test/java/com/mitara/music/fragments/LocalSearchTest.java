/*
 * Drives SearchActivity over a small local library made with TestLibrary: typing text, reading the
 * grouped results, opening each section's "more" page, the system suggestion query, the
 * Collections tab, and the search history. Each test starts from a fresh library and search
 * settings holding three tracks. Results load off the main thread, so the helpers poll the main
 * looper until the adapter has groups or a time limit passes. Sections are read by their type
 * number: 0 top matches, 1 songs, 2 albums and 3 artists, as the expected strings show.
 */
package com.mitara.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import app.data2.IndexedValue;
import app.data2.SearchHistory;
import app.data2.SearchResult2;
import app.data2.ValueHolder;

import com.mitara.music.R;
import com.mitara.music.activities.SearchActivity;
import com.mitara.music.data.TestLibrary;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The search screen over the local library: typing a name, tapping a result, clearing. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {
    private ContentResolver resolver;
    private SearchFragment search;
    private ActivityController<SearchActivity> screen;

    @Before
    public void setUp() {
        // Makes binding to the voice assistant action fail, so building the activity does not wait
        // on that service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.intent.action.VoiceAssistantService");
        com.mitara.music.data.TestLibrary.fresh();
        app.data2.SearchPreferences.instance = null; // a new install's search settings
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // All three tracks share genre "Pop" and the folder Music, so only title, album and artist
        // tell them apart.
        track(1, "Yesterday", "Help", "Beatles");
        track(2, "Bohemian Rhapsody", "Queen", "Queen");
        track(3, "Queen Bee", "Hive", "Taylor");
    }

    @After
    public void closeSearch() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private void openSearch() {
        screen = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = screen.get();
        // The activity holds a FragmentController in search_content; the search page is the child
        // fragment in its fragment_container.
        FragmentController controller = (FragmentController) activity.getFragmentManager().findFragmentById(R.id.search_content);
        search = (SearchFragment) controller.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void track(long id, String title, String album, String artist) {
        TestLibrary.track(resolver, id, title, album, artist, "Pop", new File("/storage/emulated/0/Music/" + id + ".mp3"));
    }

    private List<SearchResult2.Section> typeAndWait(String text) throws InterruptedException {
        openSearch();
        search.mSearchText.setText(text);
        // Polls at most 200 turns of 20 ms, about four seconds; on timeout the groups come back
        // empty and the caller's assertion fails.
        for (int i = 0; i < 200 && search.mResultAdapter.groups.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return search.mResultAdapter.groups;
    }

    /**
     * Rows come wrapped in either ValueHolder or IndexedValue; any value that is neither a Track
     * nor an Album is cast to Artist.
     */
    private static String name(Object item) {
        Object value = item instanceof ValueHolder ? ((ValueHolder) item).getValue() : ((IndexedValue) item).getValue();
        return value instanceof Track ? ((Track) value).getTrackName()
                : value instanceof Album ? ((Album) value).getAlbumName() : ((Artist) value).getArtistName();
    }

    @Test
    public void aNameFindsItsSongAlbumAndArtistWithExactMatchesOnTop() throws Exception {
        // "Queen" equals the album and the artist of track 2, so both appear as top matches and
        // again in their own sections; only "Queen Bee" has it in the title, so the songs section
        // holds one row.
        List<SearchResult2.Section> groups = typeAndWait("Queen");
        List<String> shown = new ArrayList<>();
        for (SearchResult2.Section section : groups) {
            for (Object item : section.items) {
                shown.add(section.type + ":" + name(item));
            }
        }
        // Top matches (album and artist named exactly so), then albums, artists and songs.
        assertEquals("[0:Queen, 0:Queen, 2:Queen, 3:Queen, 1:Queen Bee]", shown.toString());
        assertEquals(View.VISIBLE, search.mResultPage.getVisibility());
    }

    /** A name with the LIKE escape sign '!' in it finds its album, as typed. */
    @Test
    public void aNameWithAnExclamationMarkFindsItsAlbum() throws Exception {
        // Track 1's album is "Help" and this one's is "Help!"; the expected result holds only
        // "Help!", so the '!' is matched as a literal character.
        track(4, "Ticket to Ride", "Help!", "Beatles");
        List<String> shown = new ArrayList<>();
        for (SearchResult2.Section section : typeAndWait("Help!")) {
            for (Object item : section.items) {
                shown.add(section.type + ":" + name(item));
            }
        }
        assertEquals("[0:Help!, 2:Help!]", shown.toString());
    }

    /** The "more" entry of the songs, albums and artists sections opens a page of that section's rows. */
    @Test
    public void eachMorePageShowsTheRowsOfItsSection() throws Exception {
        typeAndWait("Queen");
        FragmentController controller = (FragmentController) search.getParentFragment();
        // Indexed by section type 1 to 3; slot 0 is unused.
        String[] expected = {"", "[Queen Bee]", "[Queen]", "[Queen]"};
        for (int type = 1; type <= 3; type++) {
            search.onMoreClicked(type);
            ShadowLooper.idleMainLooper();
            SearchMoreFragment more = (SearchMoreFragment) controller.getChildFragmentManager().findFragmentById(R.id.fragment_container);
            // The more page fills its section in the background, so it is polled like the first
            // search.
            for (int i = 0; i < 200 && more.adapter.section == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(type, more.adapter.section.type);
            List<String> rows = new ArrayList<>();
            for (Object item : more.adapter.section.items) {
                rows.add(name(item));
            }
            assertEquals(expected[type], rows.toString());
            // Going back returns to the search page, so the next turn opens the next section's
            // more page from it.
            screen.get().onBackPressed();
        }
        // Leaves no history entries behind for the other tests.
        SearchHistory.getInstance().clearHistory();
    }

    @Test
    public void theSystemsSuggestionQueryGetsMatchingSongsWithArtistAndAlbum() {
        // The path is the system suggestion path followed by the text, with a limit of 50 rows.
        Uri uri = Uri.parse("content://com.mitara.music.SearchSuggestionProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Queen?limit=50");
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, null, " ?", new String[] {"Queen"}, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " / "
                        + cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
            }
        }
        // Each row gives the song title, then "artist - album"; "Yesterday" does not match and is
        // left out.
        assertEquals("[Bohemian Rhapsody / Queen - Queen, Queen Bee / Taylor - Hive]", rows.toString());
    }

    @Test
    public void aFullSearchShowsAtMostTwentyAlbumsAndMarksThatThereAreMore() throws Exception {
        // Adds albums "Road 1" to "Road 21" as tracks 11 to 31; none is named exactly "Road".
        for (int i = 1; i <= 21; i++) {
            track(10 + i, "Song " + i, "Road " + i, "Band");
        }
        List<SearchResult2.Section> groups = typeAndWait("Road");
        // With no exact match there is no top-matches section, so albums come first.
        SearchResult2.Section albums = groups.get(0);
        assertEquals(2, albums.type);
        // 20 of the 21 matching albums are shown, and pinned is set for this capped section.
        assertEquals(20, albums.items.size());
        assertTrue(albums.pinned);
    }

    /** The Collections tab searches collections alone; the library holds none, so a name of its songs finds nothing. */
    @Test
    public void theCollectionsTabSearchesCollectionsOnly() throws Exception {
        openSearch();
        // Tab button 4 is the Collections tab.
        search.mSearchTabs.getButton(4).performClick();
        TestLibrary.waitFor(() -> search.mLoadingText.getVisibility() == View.VISIBLE); // the tab's own search has ended
        search.mSearchText.setText("Queen");
        TestLibrary.waitFor(() -> !search.mResultAdapter.groups.isEmpty() || search.mLoadingText.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.mLoadingText.getVisibility()); // "No results", not the songs, albums and artists
    }

    @Test
    public void aTappedResultIsKeptInHistoryUntilClearedAndAnEmptyQueryGoesBack() throws Exception {
        List<SearchResult2.Section> groups = typeAndWait("Yesterday");
        // Taps the first row of the last section, which records the search text in history.
        search.mSearchPresenter.onResultClick(groups.size() - 1, 0);
        assertEquals("Yesterday", SearchHistory.getInstance().getEntries().get(0));
        // Clearing the text switches from the result page back to the history page.
        search.mSearchText.setText("");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, search.mHistoryPage.getVisibility());
        assertEquals(View.GONE, search.mResultPage.getVisibility());
        // One chip for the one history entry.
        assertEquals(1, search.mHistoryFlowLayout.getChildCount());

        // The delete icon clears both the shown chips and the stored entries.
        search.mHistoryDeleteIcon.performClick();
        assertEquals(0, search.mHistoryFlowLayout.getChildCount());
        assertTrue(SearchHistory.getInstance().getEntries().isEmpty());
    }
}
