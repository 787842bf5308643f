/*
 * Main track query over the audio table. Constructors pick the WHERE clause (by id, album, genre,
 * artist or folder, by text search, by album artist name or by a list of album ids) on top of a
 * shared projection. getEntity maps the projected columns to a Track by index. getLoader builds a
 * WrappedCursorLoader from the filtered selection and keeps it so that getLoader() and cancelLoad
 * can reach it later. getCursor passes the plain query result through CursorUtils.withPlayFlag.
 */
package app.library.query;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import app.database.audio.AudioColumns;
import app.music.util.CursorUtils;
import app.music.util.FilterCursorLoader;
import app.music.util.WrappedCursorLoader;

import com.mitara.music.entity.Track;

public class TrackQuery2 extends BaseMediaQuery<Track> {
	public WrappedCursorLoader loader;

	public enum TrackQueryType {
		ID_TRACK, ARTIST_TRACK, ALBUM_TRACK, GENRE_TRACK, ALL, DIR_TRACK
	}

	public TrackQuery2() {
		// ALL leaves selection unset, so only the bucket and deleted clauses filter rows.
		this(TrackQueryType.ALL, 0);
	}

	public TrackQuery2(TrackQueryType trackQuery, long trackId) {
		this(trackQuery, trackId, AudioColumns.getTitleSortKeys());
	}

	public TrackQuery2(TrackQueryType trackQuery, long trackId, String sortOrder) {
		initProjection();
		applyTrackFilter(trackQuery, trackId);
		this.sortOrder = sortOrder;
	}

	public TrackQuery2(String largeCoverArtistName, boolean isArtistOrAlbum) {
		initProjection();
		// Example: "Ann" becomes "%Ann%", bound once for each LIKE placeholder.
		String name = String.valueOf('%' + largeCoverArtistName + '%');
		this.sortOrder = AudioColumns.getTitleSortKeys();
		if (isArtistOrAlbum) {
			selection = "( title LIKE ? escape '!'   OR artist LIKE ? escape '!'   OR album LIKE ? escape '!'  )";
			selectionArgs = new String[]{name, name, name};
		} else {
			selection = "title LIKE ? escape '!'  ";
			selectionArgs = new String[]{name};
		}
	}

	public TrackQuery2(String[] aritstName) {
		initProjection();
		// Uses album_artist when present and artist otherwise; the array must supply the single ?
		// value.
		selection = "(case when album_artist is null then artist else album_artist end) = ?";
		selectionArgs = aritstName;
		this.sortOrder = AudioColumns.getTitleSortKeys();
	}

	public TrackQuery2(long[] albumIds, String sortOrder) {
		initProjection();
		StringBuilder sb = new StringBuilder();
		sb.append("album_id");
		sb.append(" IN ");
		sb.append("(");
		final int len = albumIds.length;
		// Example: ids {4, 9} give "album_id IN (4,9)", with no comma after the last id.
		for (int i = 0; i < len; i++) {
			sb.append(albumIds[i]);
			if (i != (len - 1)) {
				sb.append(",");
			}
		}
		sb.append(")");
		selection = sb.toString();
		this.sortOrder = sortOrder;
	}

	public TrackQuery2(String sortOrder) {
		initProjection();
		this.sortOrder = sortOrder;
	}

	public TrackQuery2(String selections, String[] selectionArgs) {
		initProjection();
		this.selection = selections;
		this.selectionArgs = selectionArgs;
	}

	public void initProjection() {
		// Every constructor calls this first; the indexes used by getEntity depend on this exact
		// column order.
		uri = AudioColumns.CONTENT_URI;
		// A track number of 0 reads back as 2147483647 (Integer.MAX_VALUE), so tracks without a
		// number come after numbered ones when ordered by track.
		projection = new String[]{
				"_id", "title", "album", "artist", "_data", "title_key",
				"mime_type", "duration", "(CASE track WHEN 0 THEN 2147483647 ELSE track END) AS track", "date_added",
				"title_index", "year", "album_artist", "genre_name",
				"column_3 AS compilation", "album_id", "artist_id", "play_count", "star", "play_flag",
		};
	}

	public final void applyTrackFilter(TrackQueryType trackQuery, long id) {
		switch (trackQuery) {
			case ID_TRACK:
				// Qualifies _id with the audio table name.
				selection = "audio._id = ?";
				selectionArgs = new String[]{String.valueOf(id)};
				break;
			case ALBUM_TRACK:
				selection = "album_id = ?";
				selectionArgs = new String[]{String.valueOf(id)};
				break;
			case GENRE_TRACK:
				selection = "genre_id = ?";
				selectionArgs = new String[]{String.valueOf(id)};
				break;
			case ARTIST_TRACK:
				selection = "artist_id = ?";
				selectionArgs = new String[]{String.valueOf(id)};
				break;
			case DIR_TRACK:
				selection = "bucket_id = ? ";
				selectionArgs = new String[]{String.valueOf(id)};
				break;
			// ALL and any other type leave selection and args untouched.
			default:
				break;
		}
	}


	@Override
	public Cursor getCursor(Context context) {
		Cursor oldCursor = super.getCursor(context);
		Cursor newCursor = CursorUtils.withPlayFlag(oldCursor);
		return newCursor;
	}

	@Override
	public CursorLoader getLoader(Context context) {
		// Builds the same filter as the base class but does not store the context, so the bucket
		// clause uses whichever context was saved earlier.
		String selectionStr = appendFilter();
		loader = new WrappedCursorLoader(context, uri, projection,
				selectionStr, selectionArgs, sortOrder);
		return loader;
	}
	@Override
	public FilterCursorLoader getLoader() {
		return loader;
	}

	public void cancelLoad() {
		if(loader != null){
			// Does nothing until getLoader(Context) has created a loader.
			loader.cancelLoad();
		}
	}

	@Override
	public Track getEntity(Cursor cursor, int position) {
		Track track = null;
		if(cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
			track = new Track();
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
			track.setIndex(CursorUtils.getIntSafe(cursor, 10));
			int year = CursorUtils.getYear(cursor);
			String albumArtist = cursor.getString(12);
			String trackGenre = cursor.getString(13);
			int compilation = CursorUtils.getIntSafe(cursor, 14);
			track.setYear(year);
			track.setAlbumArtist(albumArtist);
			track.setTrackGenre(trackGenre);
			track.setCompilation(compilation);
			track.setAlbumId(cursor.getLong(15));
			// Column 17 is play_count and 18 is star; 16 (artist_id) and 19 (play_flag) are not
			// read here.
			track.setPlayTime(CursorUtils.getIntSafe(cursor,17));
			track.setScore(CursorUtils.getIntSafe(cursor,18));
			track.setMimeType(cursor.getString(6));
		}
		return track;
	}
}
