/*
 * Gives typed, per-row access to a download_item query result by implementing DownloadItemModel on
 * top of CursorBase. Each getter reads the row the cursor currently points at and resolves its
 * column name once through the shared index cache. Every getter except getId returns null for SQL
 * NULL. The cursor must be moved onto a row before any getter is called, and each column a getter
 * reads must be in the query's projection, or the lookup throws.
 */
package app.data.downloaditem;

import static app.data.downloaditem.DownloadItemContract.*;

import android.database.Cursor;

import app.data.base.CursorBase;

import com.mitara.music.data.downloaditem.DownloadItemModel;

/**
 * Wraps the result of a query over the DownloadItem
 */
public class DownloadItemCursor extends CursorBase implements DownloadItemModel {

    public DownloadItemCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getId() {
        // The model requires _id, so a null value becomes a NullPointerException here instead of a
        // null return.
        Long value = getLongByColumn(DOWNLOAD_ITEM_ID);
        if (value == null) {
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        }
        return value;
    }

    @Override
    public String getData() {
        return getStringByColumn(DOWNLOAD_ITEM_DATA);
    }

    @Override
    public Long getSize() {
        // Returns a nullable Long, so an unknown size stays distinct from 0.
        return getLongByColumn(DOWNLOAD_ITEM_SIZE);
    }

    @Override
    public String getMimeType() {
        return getStringByColumn(DOWNLOAD_ITEM_MIME_TYPE);
    }

    @Override
    public Long getDateAdded() {
        // date_added comes back as the stored number, with no unit conversion.
        return getLongByColumn(DOWNLOAD_ITEM_DATE_ADDED);
    }

    @Override
    public String getTitle() {
        return getStringByColumn(DOWNLOAD_ITEM_TITLE);
    }

    @Override
    public Long getDuration() {
        return getLongByColumn(DOWNLOAD_ITEM_DURATION);
    }

    @Override
    public Long getArtistId() {
        return getLongByColumn(DOWNLOAD_ITEM_ARTIST_ID);
    }

    @Override
    public String getArtist() {
        return getStringByColumn(DOWNLOAD_ITEM_ARTIST);
    }

    @Override
    public Long getGenreId() {
        return getLongByColumn(DOWNLOAD_ITEM_GENRE_ID);
    }

    @Override
    public String getGenreName() {
        return getStringByColumn(DOWNLOAD_ITEM_GENRE_NAME);
    }

    @Override
    public Long getAlbumId() {
        return getLongByColumn(DOWNLOAD_ITEM_ALBUM_ID);
    }

    @Override
    public String getAlbum() {
        return getStringByColumn(DOWNLOAD_ITEM_ALBUM);
    }

    @Override
    public Long getTrack() {
        return getLongByColumn(DOWNLOAD_ITEM_TRACK);
    }

    @Override
    public Long getYear() {
        return getLongByColumn(DOWNLOAD_ITEM_YEAR);
    }

    @Override
    public String getAlbumArtist() {
        return getStringByColumn(DOWNLOAD_ITEM_ALBUM_ARTIST);
    }

    @Override
    public String getAlbumLogo() {
        return getStringByColumn(DOWNLOAD_ITEM_ALBUM_LOGO);
    }

    @Override
    public String getArtistLogo() {
        return getStringByColumn(DOWNLOAD_ITEM_ARTIST_LOGO);
    }

    @Override
    public Long getDownloadId() {
        // Reads the download_id column.
        return getLongByColumn(DOWNLOAD_ITEM_DWONLADID);
    }

    @Override
    public Long getDownloadState() {
        // Returns the stored number as it is, without mapping it to any state type.
        return getLongByColumn(DOWNLOAD_ITEM_DOWNLOAD_STATE);
    }

    @Override
    public Long getCurrentSize() {
        return getLongByColumn(DOWNLOAD_ITEM_CURRENT_SIZE);
    }

    @Override
    public Long getTotalSize() {
        return getLongByColumn(DOWNLOAD_ITEM_TOTAL_SIZE);
    }

    @Override
    public Long getProgress() {
        return getLongByColumn(DOWNLOAD_ITEM_PROGRESS);
    }

    @Override
    public Long getNewItem() {
        return getLongByColumn(DOWNLOAD_ITEM_ITEM_NEW);
    }

    @Override
    public Long getPlaylistId() {
        return getLongByColumn(DOWNLOAD_ITEM_PLAYLISTY_ID);
    }

    @Override
    public Long getColoumn1() {
        // Reads coloumn_1 as a Long, spelled as it is in the contract.
        return getLongByColumn(DOWNLOAD_ITEM_COLUMN1);
    }

    @Override
    public String getRealPath() {
        // Reads coloumn_2 (DOWNLOAD_ITEM_COLUMN2) as text.
        return getStringByColumn(DOWNLOAD_ITEM_COLUMN2);
    }

}
