/*
 * Builds selections over audio_net by _id or net_id and returns the result wrapped in an
 * AudioNetCursor, or null when the resolver returns none.
 */
package app.data.netaudio;

import static app.data.netaudio.AudioNetContract.*;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.data.base.QueryBuilder;

import java.util.List;

/**
 * Queries over the audio net
 */
public class AudioNetQuery extends QueryBuilder<AudioNetQuery> {

    @Override
    public Uri getUri() {
        return AudioNetContract.CONTENT_URI;
    }

    public AudioNetQuery whereIdIn(List<Long> ids) {
        // The list becomes a Long[] for addCondition. One id gives _id=?, several give an IN list,
        // and an empty list throws at values[0].
        addCondition(AUDIO_ID, ids.toArray(new Long[0]));
        return this;
    }

    public AudioNetQuery whereIdIn(long... ids) {
        addCondition(AUDIO_ID, toObjectArray(ids));
        return this;
    }

    public AudioNetQuery whereNetIdIn(long... netIds) {
        addCondition(AUDIO_NET_ID, toObjectArray(netIds));
        return this;
    }

    public AudioNetCursor query(Context ctx) {
        // Passes a null projection, so every column is returned.
        return query(ctx, null);
    }

    public AudioNetCursor query(Context ctx, String[] projection) {
        Cursor cursor = ctx.getContentResolver().query(buildUri(), projection, getSelection(), getArgsArray(), getSortOrder());
        return cursor == null ? null : new AudioNetCursor(cursor);
    }

}
