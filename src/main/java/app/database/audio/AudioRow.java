/*
 * Exposes an audio cursor as an AudioModel by reading each field by column name through
 * CursorBase's typed getters. Most getters return boxed values and pass through whatever
 * CursorBase returns, which can be null, as getTableId's check shows. getId maps a null _id to 0
 * instead, and getTableId throws when table_id is null.
 */
package app.database.audio;

import android.database.Cursor;

import com.mitara.music.data.audio.AudioModel;

import app.data.base.CursorBase;

public class AudioRow extends CursorBase implements AudioModel {

    /**
     * Every getter below reads from this cursor through CursorBase.
     */
    public AudioRow(Cursor cursor) {
        super(cursor);
    }

    public Integer getPlayFlag() {
        return 0;
    }

    @Override
    public String getAlbum() {
        return getStringByColumn("album");
    }

    @Override
    public String getAlbumArtist() {
        return getStringByColumn("album_artist");
    }

    @Override
    public Long getAlbumId() {
        return getLongByColumn("album_id");
    }

    @Override
    public Integer getAlbumKeyId() {
        return getIntByColumn("album_key_id");
    }

    @Override
    public String getArtist() {
        return getStringByColumn("artist");
    }

    @Override
    public Long getArtistId() {
        return getLongByColumn("artist_id");
    }

    @Override
    public Integer getArtistKeyId() {
        return getIntByColumn("artist_key_id");
    }

    @Override
    public String getBucketDisplayName() {
        return getStringByColumn("bucket_display_name");
    }

    @Override
    public String getBucketId() {
        return getStringByColumn("bucket_id");
    }

    @Override
    public Integer getBucketKeyId() {
        return getIntByColumn("bucket_key_id");
    }

    @Override
    public String getColumn1() {
        return getStringByColumn("column_1");
    }

    @Override
    public String getColumn2() {
        return getStringByColumn("column_2");
    }

    /**
     * column_3 and column_4 are read as integers, while column_1 and column_2 are read as strings.
     */
    @Override
    public Integer getColumn3() {
        return getIntByColumn("column_3");
    }

    @Override
    public Integer getColumn4() {
        return getIntByColumn("column_4");
    }

    @Override
    public String getComposer() {
        return getStringByColumn("composer");
    }

    @Override
    public String getData() {
        return getStringByColumn("_data");
    }

    @Override
    public Integer getDateAdded() {
        return getIntByColumn("date_added");
    }

    @Override
    public Integer getDeleted() {
        return getIntByColumn("deleted");
    }

    @Override
    public Integer getDuration() {
        return getIntByColumn("duration");
    }

    @Override
    public Integer getGenreId() {
        return getIntByColumn("genre_id");
    }

    @Override
    public Integer getGenreKeyId() {
        return getIntByColumn("genre_key_id");
    }

    @Override
    public String getGenreName() {
        return getStringByColumn("genre_name");
    }

    @Override
    public Integer getHidden() {
        return getIntByColumn("hidden");
    }

    public long getId() {
        // toLongOrZero turns a null _id into 0, so this returns a primitive long, and callers
        // cannot tell a missing id from an id of 0.
        return CursorBase.toLongOrZero(getLongByColumn("_id"));
    }

    @Override
    public String getMimeType() {
        return getStringByColumn("mime_type");
    }

    @Override
    public Integer getPlayCount() {
        return getIntByColumn("play_count");
    }

    @Override
    public Integer getSize() {
        return getIntByColumn("_size");
    }

    @Override
    public Integer getStar() {
        return getIntByColumn("star");
    }

    @Override
    public Long getTableId() {
        // table_id is the one field the model requires; when it is null, this getter throws
        // instead of returning null.
        final Long columnValue = getLongByColumn("table_id");
        if (columnValue == null)
            throw new NullPointerException("The value of 'table_id' in the database was null, which is not allowed according to the model definition");

        return columnValue;
    }

    @Override
    public String getTitle() {
        return getStringByColumn("title");
    }

    @Override
    public Integer getTitleKeyId() {
        return getIntByColumn("title_key_id");
    }

    @Override
    public Integer getTrack() {
        return getIntByColumn("track");
    }

    @Override
    public Integer getYear() {
        return getIntByColumn("year");
    }
}
