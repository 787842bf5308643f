/*
 * Draws artist rows and assigns each row to a letter section; both read the Artist that
 * ArtistQuery.getEntity builds from the cursor row. getView lets the base adapter build the row,
 * then overwrites the name and song count from the Artist.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.library.query.ArtistQuery;
import lib.adapter.LegacyCursorAdapter;

import com.mitara.music.R;
import com.mitara.music.entity.Artist;

/**
 * Rows of the artist list: the name over the number of songs. Rows fall into letter sections by
 * the first letter of the artist's sort key; anything else is '#'.
 */
public class ArtistCursorAdapter extends LegacyCursorAdapter {
    public final ArtistQuery query;

    public ArtistCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
            int flags, ArtistQuery query) {
        super(context, layout, c, from, to, flags);
        this.query = query;
    }

    /** Rows in the current cursor; 0 without one. */
    public int getDataCount() {
        Cursor cursor = getCursor();
        // A closed cursor counts as empty, like a missing one.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    public Artist getArtist(int position) {
        return query.getEntity(getCursor(), position);
    }

    @Override
    public char getSectionLetter(int position, Cursor cursor) {
        Artist artist = query.getEntity(cursor, position);
        String key = artist == null ? null : artist.getArtistKey();
        if (key == null || key.isEmpty()) {
            key = artist == null ? null : artist.getArtistName();
        }
        String k = key == null ? "" : key.trim();
        char c = k.isEmpty() ? '#' : Character.toUpperCase(k.charAt(0));
        // Only unaccented Latin letters get their own section: " beatles" gives 'B', while "7
        // Seconds" and a key starting with 'é' (upper-cased to 'É') give '#', as do a blank key
        // and a blank name.
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Artist artist = getArtist(position);
        if (artist != null) {
            TextView name = (TextView) view.findViewById(R.id.artist_name);
            TextView count = (TextView) view.findViewById(R.id.singer);
            if (name != null) {
                name.setText(artist.getArtistName());
            }
            if (count != null) {
                int n = artist.getTrackNum();
                // The count is both the plural selector and the format argument, so 1 and 5 can
                // pick different forms, each showing its own number.
                count.setText(view.getResources().getQuantityString(R.plurals.Nsongs, n, n));
            }
        }
        return view;
    }
}
