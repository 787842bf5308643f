/*
 * Collects column values for a download_item insert or update in the inherited ContentValues, with
 * one chainable setter per column. Only the keys a setter has put are present, so an update built
 * here changes just those columns. Calling a setter again for the same key replaces the earlier
 * value.
 */
package app.data.downloaditem;

import static app.data.downloaditem.DownloadItemContract.*;

import app.data.base.ValuesBuilder;

/**
 * Builds values for the download item table
 */
public class DownloadItemEditor extends ValuesBuilder {

    public DownloadItemEditor setId(long id) {
        // Takes a primitive long, so the id cannot be set to null, unlike the boxed setters below.
        values.put(DOWNLOAD_ITEM_ID, id);
        return this;
    }

    public DownloadItemEditor setData(String data) {
        values.put(DOWNLOAD_ITEM_DATA, data);
        return this;
    }

    public DownloadItemEditor setMimeType(String mimeType) {
        values.put(DOWNLOAD_ITEM_MIME_TYPE, mimeType);
        return this;
    }

    public DownloadItemEditor setTitle(String title) {
        values.put(DOWNLOAD_ITEM_TITLE, title);
        return this;
    }

    public DownloadItemEditor setDuration(Long duration) {
        // A null Long is kept as a null entry, which writes SQL NULL rather than leaving the
        // column out.
        values.put(DOWNLOAD_ITEM_DURATION, duration);
        return this;
    }

    public DownloadItemEditor setArtistId(Long artistId) {
        values.put(DOWNLOAD_ITEM_ARTIST_ID, artistId);
        return this;
    }

    public DownloadItemEditor setArtist(String artist) {
        values.put(DOWNLOAD_ITEM_ARTIST, artist);
        return this;
    }

    public DownloadItemEditor setAlbumId(Long albumId) {
        values.put(DOWNLOAD_ITEM_ALBUM_ID, albumId);
        return this;
    }

    public DownloadItemEditor setAlbumArtist(String albumArtist) {
        values.put(DOWNLOAD_ITEM_ALBUM_ARTIST, albumArtist);
        return this;
    }

    public DownloadItemEditor setAlbum(String album) {
        values.put(DOWNLOAD_ITEM_ALBUM, album);
        return this;
    }

    public DownloadItemEditor setTrack(Long track) {
        values.put(DOWNLOAD_ITEM_TRACK, track);
        return this;
    }

    public DownloadItemEditor setYear(Long year) {
        values.put(DOWNLOAD_ITEM_YEAR, year);
        return this;
    }

    public DownloadItemEditor setAlbumLogo(String logoUrl) {
        values.put(DOWNLOAD_ITEM_ALBUM_LOGO, logoUrl);
        return this;
    }

    public DownloadItemEditor setArtistLogo(String logoUrl) {
        values.put(DOWNLOAD_ITEM_ARTIST_LOGO, logoUrl);
        return this;
    }

    public DownloadItemEditor setDownloadState(Long state) {
        // Takes the raw numeric state, the same form DownloadItemCursor.getDownloadState reads
        // back.
        values.put(DOWNLOAD_ITEM_DOWNLOAD_STATE, state);
        return this;
    }

    public DownloadItemEditor setPlaylistId(Long playlistId) {
        values.put(DOWNLOAD_ITEM_PLAYLISTY_ID, playlistId);
        return this;
    }

    public DownloadItemEditor setPureviewRoles(byte[] pureviewRoles) {
        // Written as a blob; AudioNetCursor reads the same pureview_roles column back with
        // getBlobByColumn.
        values.put(DOWNLOAD_ITEM_PUREVIEW_ROLES, pureviewRoles);
        return this;
    }

    public DownloadItemEditor setDownloadPath(String path) {
        values.put(DOWNLOAD_ITEM_DOWNLOAD_PATH, path);
        return this;
    }

}
