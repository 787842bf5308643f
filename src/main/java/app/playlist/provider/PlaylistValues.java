/*
 * Collects column values for one playlist row in the inherited values map and inserts them through
 * the content resolver. Each setter writes one column and returns this, so a row is built by
 * chaining setters and then calling insert. The target URI comes from getContentUri, which
 * PlaylistHistoryValues overrides to write to playlist_history. Flags are stored in the forms
 * PlaylistCursor reads back.
 */
package app.playlist.provider;

import android.content.Context;
import android.net.Uri;

import com.mitara.music.data.base.BaseContentProvider;

import app.data.base.ValuesBuilder;

public class PlaylistValues extends ValuesBuilder {
    public Uri getContentUri() {
        return PlaylistColumns.CONTENT_URI;
    }

    public PlaylistValues setId(long value) {
        values.put("_id", value);
        return this;
    }

    public PlaylistValues setAlbumLogo(String value) {
        values.put("album_logo", value);
        return this;
    }

    public PlaylistValues setDateAdded(Long value) {
        values.put("date_added", value);
        return this;
    }

    public PlaylistValues setDuration(Long value) {
        values.put("duration", value);
        return this;
    }

    public PlaylistValues setData(String value) {
        values.put("_data", value);
        return this;
    }

    public PlaylistValues setMimeType(String value) {
        values.put("mime_type", value);
        return this;
    }

    public PlaylistValues setQuality(String value) {
        values.put("quality", value);
        return this;
    }

    public PlaylistValues setTitle(String value) {
        values.put("title", value);
        return this;
    }

    public PlaylistValues setAlbumId(Long value) {
        values.put("album_id", value);
        return this;
    }

    public PlaylistValues setArtistId(Long value) {
        values.put("artist_id", value);
        return this;
    }

    /**
     * Stored as the string "1" or "0", because PlaylistCursor.isColumn1 compares the text with "1"
     * rather than reading a number.
     */
    public PlaylistValues setColumn1(boolean value) {
        values.put("COLUMN_1", value ? "1" : "0");
        return this;
    }

    public PlaylistValues setArtist(String value) {
        values.put("artist", value);
        return this;
    }

    public PlaylistValues setArtistLogo(String value) {
        values.put("artist_logo", value);
        return this;
    }

    public PlaylistValues setOrder(Long value) {
        values.put("p_order", value);
        return this;
    }

    public PlaylistValues setTrack(Long value) {
        values.put("track", value);
        return this;
    }

    public PlaylistValues setAlbum(String value) {
        values.put("album", value);
        return this;
    }

    public PlaylistValues setAlbumArtist(String value) {
        values.put("album_artist", value);
        return this;
    }

    public PlaylistValues setColumn2(Long value) {
        values.put("COLUMN_2", value);
        return this;
    }

    /**
     * Stored as 1 or 0; PlaylistCursor.isRadio is true only for 1.
     */
    public PlaylistValues setRadio(boolean value) {
        values.put("is_radio", value ? 1 : 0);
        return this;
    }

    /**
     * Stored as 1 or 0; when this column reads back null, PlaylistCursor.isAvailable treats the
     * row as available.
     */
    public PlaylistValues setAvailable(boolean value) {
        values.put("available", value ? 1 : 0);
        return this;
    }

    /**
     * This int overload and setOrder(Long) both write p_order, the column sortByOrder sorts on.
     */
    public PlaylistValues setOrder(int value) {
        values.put("p_order", value);
        return this;
    }

    public PlaylistValues setPlayFlag(int value) {
        values.put("play_flag", value);
        return this;
    }

    /**
     * PlaylistCursor.getCdSerial reads 0 back as 1, so setCdSerial(0) and setCdSerial(1) look the
     * same to readers.
     */
    public PlaylistValues setCdSerial(int value) {
        values.put("cd_serial", value);
        return this;
    }

    /**
     * Stored as 1 or 0, matching the is_initial_data = 1 and != 1 filters in PlaylistQuery.
     */
    public PlaylistValues setInitialData(boolean value) {
        values.put("is_initial_data", value ? 1 : 0);
        return this;
    }

    /**
     * If the stored blob is null, PlaylistCursor.getPureviewRoles returns 15 zero bytes in its
     * place.
     */
    public PlaylistValues setPureviewRoles(byte[] value) {
        values.put("pureview_roles", value);
        return this;
    }

    /**
     * Inserts the collected values into this builder's content URI.
     */
    public Uri insert(Context context, boolean notify) {
        // Uses whatever getContentUri returns, so the same call inserts into playlist or
        // playlist_history; the notify flag goes to BaseContentProvider.withNotify with that URI,
        // and the resolver's returned URI is handed back unchanged.
        return context.getContentResolver().insert(BaseContentProvider.withNotify(getContentUri(), notify),
                getValues());
    }
}
