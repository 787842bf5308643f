/*
 * Content URI and column names for the audio_net table, built on the same CollectColumns base as
 * the collect contracts.
 */
package app.data.netaudio;

import android.net.Uri;

import app.data.collect.CollectColumns;

public class AudioNetContract extends CollectColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.data.provider/audio_net");

    //columns

    public static final String AUDIO_ID = "_id";       // id of audio
    public static final String AUDIO_NET_ID = "net_id";// net_id of audio

    public static final String FILE_PATH = "file_path";// file path of audio
    /**
     * pureview_roles holds a blob: AudioNetCursor reads it with getBlobByColumn and
     * AudioNetUpdater writes it as a byte[].
     */
    public static final String PURE_VIEW_ROLES = "pureview_roles";
    public static final String ALUM_ID = "album_id";
    public static final String ALUM_LOGO = "album_logo";
    public static final String ARTIST_ID = "artist_id";
    public static final String ARTIST_LOGO = "artist_logo";

}
