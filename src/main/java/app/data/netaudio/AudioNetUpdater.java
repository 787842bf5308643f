/*
 * Collects audio_net column values and writes them with ContentResolver.update to the rows an
 * AudioNetQuery selects.
 */
package app.data.netaudio;

import static app.data.netaudio.AudioNetContract.*;

import android.content.ContentResolver;
import android.net.Uri;

import app.data.base.ValuesBuilder;

/**
 * Updates rows of the audio net table
 */
public class AudioNetUpdater extends ValuesBuilder {

    public Uri getUri() {
        return AudioNetContract.CONTENT_URI;
    }

    public AudioNetUpdater setNetId(long netId) {
        values.put(AUDIO_NET_ID, netId);
        return this;
    }

    public AudioNetUpdater setPureviewRoles(byte[] pureviewRoles) {
        values.put(PURE_VIEW_ROLES, pureviewRoles);
        return this;
    }

    public AudioNetUpdater setAlbumId(long albumId) {
        values.put(ALUM_ID, albumId);
        return this;
    }
    public AudioNetUpdater setAlbumLogo(String albumLogo){
        values.put(ALUM_LOGO, albumLogo);
        return this;
    }

    public AudioNetUpdater setArtistId(long artistId) {
        values.put(ARTIST_ID, artistId);
        return this;
    }

    public AudioNetUpdater setArtistLogo(String artistLogo){
        values.put(ARTIST_LOGO, artistLogo);
        return this;
    }

    public void update(ContentResolver resolver, AudioNetQuery query) {
        // Uses only the query's selection and arguments, together with this class's own URI. Flag,
        // key, value and limit extras set on the query therefore do not apply here, and the
        // returned row count is dropped. values is sent as it has accumulated, so a second call
        // repeats the same values.
        resolver.update(getUri(), values, query.getSelection(), query.getArgsArray());
    }

}
