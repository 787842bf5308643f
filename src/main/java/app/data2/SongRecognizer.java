package app.data2;

import app.account.CloudServiceProvider;
import app.cloud.bean.SongInfo;
import app.cloud.bean.SongPlayInfo;

import com.google.gson.Gson;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Turns the id of a song that recognition found into the song as the catalogue describes it; a
 * song the catalogue can't give ends the stream with the catalogue's error.
 */
public class SongRecognizer {
    private static SongRecognizer instance;
    private final Gson gson = new Gson();

    public static synchronized SongRecognizer getInstance() {
        if (instance == null) {
            instance = new SongRecognizer();
        }
        return instance;
    }

    public Observable<SongPlayInfo> recognize(final long songId) {
        return Observable.fromCallable(new Callable<SongPlayInfo>() {
            @Override
            public SongPlayInfo call() throws Exception {
                SongInfo song = CloudServiceProvider.getCloudService().getMusic(songId, "l");
                return gson.fromJson(gson.toJson(song), SongPlayInfo.class);
            }
        });
    }
}
