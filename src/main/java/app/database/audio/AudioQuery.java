/*
 * Builds the selection, arguments and sort order for the audio provider table on top of
 * QueryBuilder. Its where and order methods can be chained because each returns this. The query
 * overloads send the built state to a ContentResolver and wrap the returned cursor in an AudioRow,
 * or return null when no cursor comes back.
 */
package app.database.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.data.base.QueryBuilder;

public class AudioQuery extends QueryBuilder<AudioQuery> {

    public String selectionClause() {
        return super.getSelectionClause();
    }

    public String[] selectionArgs() {
        return super.getSelectionArgs();
    }

    public AudioQuery sortByAlbumKey() {
        // Passing false as the desc flag gives ascending order, as in setAudioIdOrder.
        orderBy("album_key_id", false);
        return this;
    }

    public AudioQuery resetAudioIdOrder() {
        setAudioIdOrder(false);
        return this;
    }

    @Override
    public Uri getUri() {
        return AudioColumns.CONTENT_URI;
    }

    public AudioRow query(Context context) {
        // A null projection asks the provider for every column.
        return query(context, null);
    }

    public AudioRow query(Context context, String[] projection) {
        final ContentResolver resolver = context.getContentResolver();
        // The URI, selection, arguments and sort order all come from the state built up by earlier
        // chained calls.
        final Cursor cursor = resolver.query(
                buildUri(), projection,
                getSelection(), getArgsArray(), getSortOrder());
        if (cursor == null) {
            return null;
        }
        return new AudioRow(cursor);
    }

    /**
     * @param resolver the resolver
     * @return null if the query returned no cursor.
     */
    public AudioRow query(ContentResolver resolver, String[] projection) {
        final Cursor cursor = resolver.query(
                buildUri(), projection,
                getSelection(), getArgsArray(), getSortOrder());
        if (cursor == null) {
            return null;
        }
        return new AudioRow(cursor);
    }

    public AudioRow query(ContentResolver resolver) {
        return query(resolver, null);
    }

    public AudioQuery whereIdIn(long... values) {
        // The long varargs are boxed through toObjectArray before being added as a condition on
        // audio._id.
        addCondition("audio._id", toObjectArray(values));
        return this;
    }

    public AudioQuery setAudioIdOrder(boolean desc) {
        orderBy("audio._id", desc);
        return this;
    }

    public AudioQuery whereData(String... values) {
        addCondition("_data", values);
        return this;
    }

    public AudioQuery wherePlayFlag(Integer... values) {
        addCondition("play_flag", values);
        return this;
    }

    public AudioQuery wherePlayCount(int val) {
        // The comparison is strictly greater than, so wherePlayCount(0) keeps only tracks with a
        // play_count above zero.
        whereGreaterThan("play_count", val);
        return this;
    }

    public AudioQuery whereStar(int val) {
        // Uses the same strict comparison on star; whereStar(3) keeps only rows rated 4 or higher.
        whereGreaterThan("star", val);
        return this;
    }

}
