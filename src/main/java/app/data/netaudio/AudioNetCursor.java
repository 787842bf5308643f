/*
 * Reads audio_net rows through CursorBase's cached column lookups. Null numeric columns become 0
 * through toLongOrZero, while text and blob columns can come back null.
 */
package app.data.netaudio;

import static app.data.netaudio.AudioNetContract.*;

import android.database.Cursor;

import app.data.base.CursorBase;

public class AudioNetCursor extends CursorBase {

    public AudioNetCursor(Cursor cursor) {
        super(cursor);
    }

    public String getFilePath() {
        return getStringByColumn(FILE_PATH);
    }

    public long getNetId() {
        return toLongOrZero(getLongByColumn(AUDIO_NET_ID));
    }

    public byte[] getPureviewRoles(){
        return getBlobByColumn(PURE_VIEW_ROLES);
    }

    public long getAlbumId() {
        return toLongOrZero(getLongByColumn(ALUM_ID));
    }
    public String getAlbumLogo() {
        return getStringByColumn(ALUM_LOGO);
    }

    public long getArtistId() {
        return toLongOrZero(getLongByColumn(ARTIST_ID));
    }
    public String getArtistLogo(){
        return getStringByColumn(ARTIST_LOGO);
    }

    public long getId() {
        // A null _id also yields 0, so callers cannot tell it from an id of 0;
        // DownloadItemCursor.getId throws in that case instead.
        return toLongOrZero(getLongByColumn(AUDIO_ID));
    }
}
