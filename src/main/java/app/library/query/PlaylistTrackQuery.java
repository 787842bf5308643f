/*
 * Lists the members of one MediaStore playlist, turns each row into a Track, and hides tracks in
 * buckets listed by BucketHelper. Unlike the base query it adds no deleted = 0 clause. Its bucket
 * test looks up each member's bucket through a subquery on the files table.
 */
package app.library.query;

import android.database.Cursor;
import android.provider.MediaStore;

import app.music.util.CursorUtils;
import app.music.util.TrackRepository;

import com.mitara.music.entity.Track;
import com.mitara.music.utils.BucketHelper;

import java.util.Set;

public class PlaylistTrackQuery extends BaseMediaQuery<Track> {

    public PlaylistTrackQuery(long playlistId, String sortOrder) {
        setPlaylistId(playlistId);
        this.sortOrder = sortOrder;

    }

    public void setPlaylistId(long playlistId) {
        // The members URI depends on the playlist id, so changing the id also changes what the
        // cursor and loader query.
        uri = MediaStore.Audio.Playlists.Members.getContentUri("external",playlistId);
        projection = new String[] {
                "audio_id", "title", "album", "artist", "_data", "title_key",
                "mime_type", "duration", "track",
                "date_added", "_id", "album_id", "play_order"
        };
    }

    @Override
    public String appendFilter() {
        // selection is never set in this class, so the result is just the bucket clause.
        String combinedQuerySelection = getCombinedSelection();
        return combinedQuerySelection;
    }
    @Override
    public String getBucketExclusionSelection() {
        final Set<Long> bucketSet = BucketHelper.getInstance(context).getBucketIds();
        if (bucketSet != null && bucketSet.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Reads the bucket of each row from the files row with the matching audio _id.
            sb.append("(select bucket_id from files where _id = audio._id)");
            sb.append(" NOT IN ");
            sb.append("(");
            for (Long bucketId : bucketSet) {
                sb.append(bucketId).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
            return sb.toString();
        }
        return " 1 = 1 ";
    }

    @Override
    public Track getEntity(Cursor cursor, int position) {
        Track track = null;
        if(cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            track = new Track();
            // Column 0 (audio_id) is the media id of the track, while column 10 (_id) is the row
            // id inside the playlist.
            track.setTrackId(cursor.getLong(0));
            track.setTrackName(cursor.getString(1));
            track.setAlbumName(cursor.getString(2));
            track.setArtistName(cursor.getString(3));
            track.setPath(cursor.getString(4));
            track.setTitleKey(cursor.getString(5));
            track.setDuration(cursor.getLong(7));
            track.setTrackIndex(CursorUtils.getTrackNumber(cursor));
            // date_added holds seconds; Track stores milliseconds.
            track.setAddedTime(cursor.getLong(9) * 1000L);
            track.setIdInPlayList(cursor.getInt(10));
            track.setMimeType(cursor.getString(6));
            track.setAlbumId(cursor.getLong(11));
            track.setOrder(cursor.getInt(12));
            // The Track is passed to TrackRepository.loadTrackInfo after all columns are read.
            TrackRepository.getInstance().loadTrackInfo(track);
        }

        return track;
    }

}
