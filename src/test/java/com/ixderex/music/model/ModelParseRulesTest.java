/*
 * Parses hand-written catalogue JSON into MusicList and checks the resulting state. error_code
 * 22000 marks the list available. Text that is not JSON sets the invalid-data error and makes the
 * list not cacheable. A responseHeader status of "101" sets the not-found error and leaves no
 * items. The count follows the rules in each test's name.
 */
package com.ixderex.music.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How a catalogue answer's status and counts become a model's state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelParseRulesTest {

    @Test
    public void serverSuccessCodeMeansAvailableAndBadTextDoesNot() {
        MusicList ok = new MusicList();
        ok.parse("{\"error_code\":22000,\"response\":{\"docs\":[{\"itemID\":7}]}}");
        assertTrue(ok.isAvailable());
        // Item ids come out as strings: itemID 7 becomes "7".
        assertEquals("7", ok.getItems().get(0).mId);
        MusicList bad = new MusicList();
        bad.parse("not json");
        assertEquals(BaseObject.ERROR_INVALID_DATA_FORMAT, bad.getErrorCode());
        assertFalse(bad.isCacheable());
    }

    @Test
    public void headerStatusNotFoundStopsTheParse() {
        MusicList list = new MusicList();
        list.parse("{\"responseHeader\":{\"status\":\"101\"},\"response\":{\"docs\":[{\"itemID\":7}]}}");
        assertEquals(BaseObject.ERROR_RESULT_NOT_FOUND, list.getErrorCode());
        assertNull(list.getItems());
    }

    @Test
    public void countTakesTheLastGivenTotalElseTheItems() {
        MusicList paged = new MusicList();
        // Of the three totals given, numFound 50, docs.total 40 and paginator.total_result 30, the
        // expected count is 30.
        paged.parse("{\"response\":{\"numFound\":50,\"docs\":{\"total\":40,\"items\":[{\"itemID\":1}],"
                + "\"paginator\":{\"total_result\":30}}}}");
        assertEquals(30, paged.getCount());
        MusicList plain = new MusicList();
        plain.parse("{\"response\":{\"docs\":[{\"itemID\":1},{\"itemID\":2}]}}");
        // With no total anywhere, the count is the number of docs, 2.
        assertEquals(2, plain.getCount());
    }

    @Test
    public void docsObjectWithoutTotalKeepsTheNumFoundCount() {
        MusicList list = new MusicList();
        // Without docs.total or a paginator, numFound 50 is kept even though only one item was
        // parsed.
        list.parse("{\"response\":{\"numFound\":50,\"docs\":{\"items\":[{\"itemID\":1}]}}}");
        assertEquals(50, list.getCount());
    }
}
