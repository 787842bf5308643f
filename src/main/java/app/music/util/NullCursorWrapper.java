package app.music.util;

import android.database.CursorWrapper;

/*
 * A cursor wrapper with no underlying cursor.
 */
public class NullCursorWrapper extends CursorWrapper {

    /**
     * No cursor to delegate to, so subclasses must override every cursor method they expect to be
     * called.
     */
    protected NullCursorWrapper() {
        super(null);
    }
}
