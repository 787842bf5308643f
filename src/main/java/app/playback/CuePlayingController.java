/*
 * Caches, in static fields, the one cue track currently loaded: its id, file path, start offset
 * within the file and duration. Lookups for the loaded id answer from this cache, and other ids
 * are queried from the track utilities or the media store. load fills the cache and reset clears
 * it. The two position helpers convert between segment and file positions using the cached start.
 */
package app.playback;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import app.music.util.Logger;
import app.music.util.TrackUtils;

import com.mitara.music.SmartisanApplication;

public class CuePlayingController {
	public static boolean active = false;
	public static String cuePath = null;
	public static long cueId = -1;// 缓存跟缓存文件相关的id
	public static long startPos = 0;
	public static long cueDuration = 0;

	public static String[] projection = { "_id", "_data", "duration" };

	public static String getCuePath(String id) {
		// A null id falls through to the cached path; other ids are parsed as longs, so a
		// non-numeric id throws NumberFormatException.
		if (id != null && cueId != Long.parseLong(id)) {
			long songId = getTrackId(id);
			String cueFilePath = getPathForId(songId);
			Logger.debug("CuePlayingController", "cueFile cueFilePath ==" + cueFilePath);
			return cueFilePath;
		}
		return cuePath;
	}

	public static long getTrackId(String id) {
		return TrackUtils.queryTrackId(SmartisanApplication.getApplication(), id);
	}

	public static long getStartPosition(String id) {
		if (id == null || cueId == Long.parseLong(id))
			return startPos;
		long pos = TrackUtils.queryStartPosition(SmartisanApplication.getApplication(), id);
		Logger.debug("CuePlayingController", "cueFile startPos ==" + pos);
		return pos;
	}

	public static long getDurationForFile(String id) {
		// With nothing loaded (cueId below 0), every non-null id is queried.
		if (id != null && (cueId < 0 || cueId != Long.parseLong(id))) {
			long duration = getDurationById(Long.parseLong(id));
			Logger.debug("CuePlayingController", "cueFile getDuration ==" + duration);
			return duration;
		}
		return cueDuration;
	}

	public static long getDurationById(long id) {
		if (id < 0)
			return 0;

		ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), projection, "_id=" + id, null, null);
		long duration = 0;
		// duration stays 0 when no row matches or the column is missing.
		if (null != cursor && cursor.moveToFirst()) {
			try {
				duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		Logger.debug("CuePlayingController", "getPathFromAudioTable duration==" + duration);
		return duration;

	}

	public static String getPathForId(long id) {

		if (id < 0) {
			return null;
		}

		ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), projection, "_id=" + id, null, null);
		String absolutePath = null;
		if (null != cursor && cursor.moveToFirst()) {
			try {
				absolutePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				// Closing and nulling here leaves the later close to cover only a cursor that had
				// no first row.
				cursor.close();
				cursor = null;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		Logger.debug("CuePlayingController", "getPathFromAudioTable absolutePath==" + absolutePath);
		return absolutePath;
	}

	public static long getPositionOffset(int position) {
		long offset = 0;
		if (position <= startPos) {
			offset = 0;
		} else {
			// For example, a start of 60000 and a position of 90000 give 30000; results outside
			// the int range return 0.
			offset = position - (int) startPos;
		}
		return offset >= 0 && offset <= Integer.MAX_VALUE ? offset : 0;
	}

	public static boolean isCued(String id) {
		// For the loaded id the active flag decides; any other id counts as cued when a track
		// record exists for it.
		return cueId >= 0 && cueId == Long.parseLong(id) ? active : TrackUtils.hasTrackRecord(SmartisanApplication.getApplication(), id);
	}

	public static void load(String id) {
		active = true;
		startPos = getStartPosition(id);
		cuePath = getCuePath(id);
		cueDuration = getDurationForFile(id);
		// cueId is assigned last, so the getters above, given a new id, query fresh values rather
		// than returning the previous cue's cache.
		cueId = Long.parseLong(id);
	}

	public static void reset() {
		active = false;
		cueId = -1;
		startPos = 0;
		cuePath = null;
		cueDuration = 0;
	}

	public static long toAbsolutePosition(long position) {
		position += startPos;
		// Negative positions clamp to the start: a start of 60000 plus -500 gives 59500, which is
		// raised to 60000.
		if (position <= startPos)
			position = startPos;
		return position;
	}
}
