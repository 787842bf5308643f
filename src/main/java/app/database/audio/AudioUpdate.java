/*
 * Collects column values for the audio table and applies them through the content resolver. When
 * execute receives a null query, no selection is passed, so the update applies to every row.
 */
package app.database.audio;

import android.content.Context;
import android.net.Uri;

import app.music.util.Logger;
import app.data.base.ValuesBuilder;

public class AudioUpdate extends ValuesBuilder {

    public int execute(Context context, AudioQuery where) {
        return context.getContentResolver().update(
                getUri(), getValues(),
                where == null ? null : where.getSelection(),
                where == null ? null : where.getArgsArray());
    }

    public Uri getUri() {
        return AudioColumns.CONTENT_URI;
    }

    public AudioUpdate setStar(final Integer val) {
        values.put("star", val);
        return this;
    }

    public AudioUpdate setPlayCount(final Integer val) {
        // The value is logged through Logger on every call, before it is stored.
        Logger.log("putPlayCount:" + val);
        values.put("play_count", val);
        return this;
    }
}
