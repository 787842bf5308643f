package app.playlist.provider;

import android.database.Cursor;

import app.data.base.CursorBase;

import com.mitara.music.data.playlist.PlaylistModel;

/**
 * Typed reads over a playlist cursor. Nullable columns come back boxed; the primitive getters
 * below substitute defaults instead.
 */
public class PlaylistCursor extends CursorBase implements PlaylistModel {

    public PlaylistCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the value of the table_id column; throws if it is null.
     */
    public long getTableId() {
        Long v = getLongByColumn("table_id");
        if (v == null) {
            throw new NullPointerException(
                    "The value of 'table_id' in the database was null, "
                            + "which is not allowed according to the model definition");
        }
        return v;
    }

    /**
     * Get the value of the _id column.
     */
    public long getId() {
        // Unlike table_id, a null _id does not throw and reads as 0.
        return toLongOrZero(getLongByColumn("_id"));
    }

    /**
     * Get the value of the album column.
     */
    @Override
    public String getAlbum() {
        return getStringByColumn("album");
    }

    /**
     * Get the value of the album_artist column.
     */
    @Override
    public String getAlbumArtist() {
        return getStringByColumn("album_artist");
    }

    /**
     * Get the value of the album_id column.
     */
    @Override
    public Long getAlbumId() {
        return getLongByColumn("album_id");
    }

    /**
     * Get the value of the album_logo column.
     */
    @Override
    public String getAlbumLogo() {
        return getStringByColumn("album_logo");
    }

    /**
     * Get the value of the artist column.
     */
    @Override
    public String getArtist() {
        return getStringByColumn("artist");
    }

    /**
     * Get the value of the artist_id column.
     */
    @Override
    public Long getArtistId() {
        return getLongByColumn("artist_id");
    }

    /**
     * Get the value of the artist_logo column.
     */
    @Override
    public String getArtistLogo() {
        return getStringByColumn("artist_logo");
    }

    /**
     * Get the value of the bucket_display_name column.
     */
    @Override
    public String getBucketDisplayName() {
        return getStringByColumn("bucket_display_name");
    }

    /**
     * Get the value of the bucket_id column.
     */
    @Override
    public Long getBucketId() {
        return getLongByColumn("bucket_id");
    }

    /**
     * Get the value of the COLUMN_1 column.
     */
    @Override
    public String getColumn1() {
        return getStringByColumn("COLUMN_1");
    }

    /**
     * Get the value of the COLUMN_2 column.
     */
    @Override
    public Long getColumn2() {
        return getLongByColumn("COLUMN_2");
    }

    /**
     * Get the value of the COLUMN_3 column.
     */
    @Override
    public String getColumn3() {
        return getStringByColumn("COLUMN_3");
    }

    /**
     * Get the value of the composer column.
     */
    @Override
    public String getComposer() {
        return getStringByColumn("composer");
    }

    /**
     * Get the value of the _data column.
     */
    @Override
    public String getData() {
        return getStringByColumn("_data");
    }

    /**
     * Get the value of the date_added column.
     */
    @Override
    public Long getDateAdded() {
        return getLongByColumn("date_added");
    }

    /**
     * Get the value of the duration column.
     */
    @Override
    public Long getDuration() {
        return getLongByColumn("duration");
    }

    /**
     * Get the value of the favorites column.
     */
    @Override
    public Long getFavorites() {
        return getLongByColumn("favorites");
    }

    /**
     * Get the value of the genre_id column.
     */
    @Override
    public Long getGenreId() {
        return getLongByColumn("genre_id");
    }

    /**
     * Get the value of the genre_name column.
     */
    @Override
    public String getGenreName() {
        return getStringByColumn("genre_name");
    }

    /**
     * Get the value of the mime_type column.
     */
    @Override
    public String getMimeType() {
        return getStringByColumn("mime_type");
    }

    /**
     * Get the value of the p_order column.
     */
    @Override
    public Long getOrder() {
        return getLongByColumn("p_order");
    }

    /**
     * Get the value of the play_count column.
     */
    @Override
    public Long getPlayCount() {
        return getLongByColumn("play_count");
    }

    /**
     * Get the value of the quality column.
     */
    @Override
    public String getQuality() {
        return getStringByColumn("quality");
    }

    /**
     * Get the value of the score column.
     */
    @Override
    public Long getScore() {
        return getLongByColumn("score");
    }

    /**
     * Get the value of the singer column.
     */
    @Override
    public String getSinger() {
        return getStringByColumn("singer");
    }

    /**
     * Get the value of the _size column.
     */
    @Override
    public Long getSize() {
        return getLongByColumn("_size");
    }

    /**
     * Get the value of the title column.
     */
    @Override
    public String getTitle() {
        return getStringByColumn("title");
    }

    /**
     * Get the value of the track column.
     */
    @Override
    public Long getTrack() {
        return getLongByColumn("track");
    }

    /**
     * Get the value of the year column.
     */
    @Override
    public Long getYear() {
        return getLongByColumn("year");
    }

    /**
     * Get the value of the is_initial_data column.
     */
    @Override
    public boolean isInitial() {
        // Only an exact 1 counts. Null, 0 or any other value gives false.
        Integer i = getIntByColumn("is_initial_data");
        return i != null && i == 1;
    }

    /**
     * Get the value of the available column.
     */
    @Override
    public boolean isAvailable() {
        Integer i = getIntByColumn("available");
        // The default here is the reverse of isInitial: null counts as available, while a stored 0
        // or any value other than 1 does not.
        return (i == null ? true : i == 1);
    }

    /**
     * Returns 0 for every row; no column is read.
     */
    public int getSourceType() {
        return 0;
    }

    /**
     * Get the value of the is_radio column, 0 when null.
     */
    public int getIsRadio() {
        Integer i = getIntByColumn("is_radio");
        return i == null ? 0 : i;
    }

    /**
     * Get the value of the cd_serial column, 1 when null or 0.
     */
    public int getCdSerial() {
        Integer i = getIntByColumn("cd_serial");
        int ret = i == null ? 1 : i;
        // Examples: null gives 1, 0 gives 1, 3 stays 3, and a negative value is returned
        // unchanged.
        return ret == 0 ? 1 : ret;
    }

    /**
     * Get the value of the pureview_roles column, 15 zero bytes when null.
     */
    public byte[] getPureviewRoles() {
        // When the column is null, a fresh 15-byte zeroed array is built on each call, so the
        // result is never null. A stored blob is returned as is, whatever its length.
        byte[] blob = getBlobByColumn("pureview_roles");
        if (blob == null) {
            byte[] tmp = new byte[15];
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = (byte) 0;
            }
            return tmp;
        }
        return blob;
    }

    /**
     * Matches the text "1" written by PlaylistValues.setColumn1. A null column reads as false.
     */
    public boolean isColumn1() {
        return "1".equals(getColumn1());
    }

    @Override
    public boolean isInAddedPlaylist() {
        // Reads COLUMN_2 as an int, while getColumn2 reads it as a Long. True only for exactly 1,
        // the same test whereInAddedPlaylist uses.
        Integer i = getIntByColumn("COLUMN_2");
        return i != null && i == 1;
    }

    /**
     * Get the value of the play_flag column, 0 when null.
     */
    public int getFlag() {
        Integer i = getIntByColumn("play_flag");
        return i == null ? 0 : i;
    }

    /**
     * A null is_radio maps to 0 in getIsRadio, so it reads as false.
     */
    public boolean isRadio() {
        return 1 == getIsRadio();
    }
}
