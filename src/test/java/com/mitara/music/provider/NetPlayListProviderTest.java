/*
 * Tests NetPlayListProvider under its own authority: two songs are bulk-inserted into the
 * netplaylist table, then one is read back by its id in the Uri path. The lookup must give exactly
 * that row, report a column that was never written as an empty string, and give the item MIME type
 * for a single-row Uri.
 */
package com.mitara.music.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetPlayListProviderTest {

    @Test
    public void answersAStoredSongByItsIdAsOneItem() {
        // Registers the provider under the authority that the content Uris below name.
        Robolectric.setupContentProvider(NetPlayListProvider.class, "com.mitara.music.provider.NetPlayListProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri list = Uri.parse("content://com.mitara.music.provider.NetPlayListProvider/netplaylist");
        ContentValues first = new ContentValues();
        first.put("_id", 7L);
        first.put("title", "Song A");
        ContentValues second = new ContentValues();
        second.put("_id", 9L);
        second.put("title", "Song B");
        // bulkInsert reports how many rows were stored, one for each of the two values.
        assertEquals(2, resolver.bulkInsert(list, new ContentValues[] {first, second}));

        // Appending "9" addresses the single row whose _id is 9, not the row at position 9.
        Uri one = Uri.withAppendedPath(list, "9");
        try (Cursor cursor = resolver.query(one, new String[] {"title", "artist"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Song B", cursor.getString(0));
            // Artist was never written, yet the cursor gives "" and not null.
            assertEquals("", cursor.getString(1));
        }
        // A Uri ending in an id gets the single-item MIME type rather than the directory type.
        assertEquals("vnd.android.cursor.item/netplaylist-netplaylist", resolver.getType(one));
    }
}
