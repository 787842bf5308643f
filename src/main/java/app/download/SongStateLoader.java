/*
 * Builds a SongState for one song from its download row, if any, plus a file-existence check on
 * the song's path. loadState owns the cursor and closes it in finally, even when buildState
 * throws.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import app.cloud.bean.SongInfo;
import app.data.base.CursorBase;
import app.data.downloaditem.DownloadItemCursor;
import app.data.downloaditem.DownloadItemQuery;
import app.music.util.MusicUtils2;

import com.mitara.music.entity.SongState;

public class SongStateLoader {
    public static SongState loadState(Context context, SongInfo song) {
        DownloadItemCursor dlCursor = null;
        try {
            DownloadItemQuery dlQueryBuilder = new DownloadItemQuery();
            dlQueryBuilder.whereIdIn(new long[]{song.getSongId()});
            dlCursor = dlQueryBuilder.query(context.getContentResolver());
            return buildState(dlCursor, song);
        } finally {
            if (dlCursor != null) {
                dlCursor.close();
            }
        }
    }

    public static SongState buildState(DownloadItemCursor dlCursor, SongInfo song) {
        SongState state = new SongState();
        // Only the first matching row is read; a null or empty cursor sets both state and progress
        // to -1.
        if (dlCursor != null && dlCursor.moveToFirst()) {
            state.setState(CursorBase.toLongOrZero(dlCursor.getDownloadState()));
            state.setProgress(CursorBase.toLongOrZero(dlCursor.getProgress()));
        } else {
            state.setState(-1L);
            state.setProgress(-1L);
        }

        String songPath = song.getPath();
        // When the song's state is 0 and it has no path, a display path is derived before the
        // existence check; the path is written back onto the song either way.
        if (song.getSongState() == 0 && TextUtils.isEmpty(songPath)) {
            songPath = MusicUtils2.getSongDisplayPath(song);
        }
        song.setPath(songPath);
        song.checkFileExist();

        state.setIsFileExist(song.isFileExist());
        state.setSongId(song.getSongId());

        return state;
    }
}
