package app.data2;

import app.cloud.bean.SongPlayInfo;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Turns the id of a song that recognition found into the song's details from the catalogue; a
 * song the catalogue can't give comes out as null.
 */
public class SongRecognizer {
    private static SongRecognizer instance;

    public static synchronized SongRecognizer getInstance() {
        if (instance == null) {
            instance = new SongRecognizer();
        }
        return instance;
    }

    public Observable<SongPlayInfo> recognize(final long songId) {
        return Observable.fromCallable(new Callable<SongPlayInfo>() {
            @Override
            public SongPlayInfo call() {
                return ShareHelper2.getDefaultSongDetail(songId, "Streaming");
            }
        });
    }
}
