/*
 * Describes one track as Gson parses it from JSON and as it is kept locally, with ids, names,
 * artwork, length and a list of per-quality permission entries. Those entries are indexed lazily
 * into qualityMap by quality code, and the s, h and l lookups, the availability checks and
 * getQualityString all read through that map. A bit-flag int and songState classify the track, and
 * checkFileExist ties path to a file on disk. Equality and hashing use songId alone, and
 * toContentValue flattens the object into columns for a local table.
 */
package app.cloud.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import app.music.util.MusicUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SongInfo implements Serializable {
    /**
     * Flag values are distinct powers of two (1, 2 and 4), so several can be held at once in flag.
     */
    public static final int FLAG_DRAG_LOCAL = 1;
    public static final int FLAG_CAN_SHARE_TO_DOC = 1 << 1;
    public static final int FLAG_APPROVED = 1 << 2;

    @SerializedName("song_id")
    public long songId;
    @SerializedName("song_name")
    public String songName;
    @SerializedName("singers")
    public String singers;
    @SerializedName("album_id")
    public long albumId;
    @SerializedName("album_name")
    public String albumName;
    @SerializedName("album_logo")
    public String albumLogo;
    @SerializedName("artist_id")
    public long artistId;
    @SerializedName("artist_name")
    public String artistName;
    @SerializedName("artist_logo")
    public String artistLogo;
    @SerializedName("track")
    public int track;
    @SerializedName("length")
    public long length;
    @SerializedName("music_type")
    public int musicType;
    @SerializedName("cd_serial")
    public int cdSerial;
    @SerializedName("change")
    public int change;
    @SerializedName("reason")
    public String reason;
    @SerializedName("permission")
    public SongPermission permission;
    /**
     * Raw list from the purview_roles key; ensureQualityMap copies it into qualityMap the first
     * time a quality lookup runs.
     */
    @SerializedName("purview_roles")
    public List<QualityInfo> pureViewRoles;

    /**
     * Keyed by each entry's quality code, where a later entry with the same code replaces an
     * earlier one; once it holds anything it is not rebuilt, so replacing pureViewRoles afterwards
     * does not change lookups.
     */
    public HashMap<String, QualityInfo> qualityMap = new HashMap<String, QualityInfo>();
    public String path;

    public int restoreSuccess = 1;

    public long mDate;
    public long year = 0;
    public String albumArtist;
    /**
     * New instances start with only FLAG_APPROVED set, a value of 4.
     */
    public int flag = FLAG_APPROVED;

    // 0 = net song, 1 = downloaded song, 2 = local song
    public int songState = 0;
    /**
     * Cached result of the last checkFileExist or setFileExist call; it is not recomputed when
     * path changes.
     */
    public boolean isFileExist;

    public boolean isFileExist() {
        return isFileExist;
    }

    public void addFlag(int flag) {
        // OR-ing sets the bits: adding 2 to the default 4 gives 6.
        this.flag |= flag;
    }

    public void setFileExist(boolean isFileExist) {
        this.isFileExist = isFileExist;
    }

    public boolean hasFlag(int flag) {
        // True only when every bit of the argument is set: with flag 6, hasFlag(2) and hasFlag(6)
        // hold but hasFlag(3) does not.
        return (this.flag & flag) == flag;
    }

    public void clearFlag(int flag) {
        // AND-ing with the complement clears the bits: clearing 4 from 6 leaves 2.
        this.flag &= ~flag;
    }

    public long getYear() {
        return year;
    }

    public void setYear(long year) {
        this.year = year;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public int getFlag() {
        return flag;
    }

    public int getRestoreSuccess() {
        return restoreSuccess;
    }

    public void setRestoreSuccess(int restoreSuccess) {
        this.restoreSuccess = restoreSuccess;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getCdSerial() {
        return cdSerial;
    }

    public void setCdSerial(int cdSerial) {
        this.cdSerial = cdSerial;
    }

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getMusicType() {
        return musicType;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public boolean isAvailable() {
        // Available only if the lowest-quality entry from getLowerRoles has both a listen and a
        // download operation and both report normal; with no quality entries the song is
        // unavailable.
        QualityInfo qualityInfo = getLowerRoles();
        if (qualityInfo != null) {
            Operation listen = qualityInfo.getListenOperation();
            Operation download = qualityInfo.getDownloadOperation();
            return listen != null && download != null && listen.isNormal() && download.isNormal();
        }
        return false;
    }

    public static class SongPermission implements Serializable {
        @SerializedName("available")
        public boolean available = true;
        @SerializedName("quality")
        public List<String> quality;
        @SerializedName("need_vip")
        public List<String> needVip;
    }

    public SongPermission getPermission() {
        return permission;
    }

    public void setPermission(SongPermission permission) {
        this.permission = permission;
    }

    public QualityInfo getSuperRoles() {
        // Each lookup first makes sure the map is built, and returns null when there are no
        // quality entries at all.
        if (!ensureQualityMap()) return null;
        return qualityMap.get("s");
    }

    public QualityInfo getHighRoles() {
        if (!ensureQualityMap()) return null;
        return qualityMap.get("h");
    }

    public QualityInfo getLowerRoles() {
        if (!ensureQualityMap()) return null;
        // Tries l, then h, then s and returns the first present, so a song with only h and s
        // entries yields h.
        QualityInfo lowerRoles = qualityMap.get("l");
        if (lowerRoles != null) {
            return lowerRoles;
        }
        QualityInfo highRoles = qualityMap.get("h");
        if (highRoles != null) {
            return highRoles;
        }
        return qualityMap.get("s");
    }

    public QualityInfo getHighestRoles() {
        if (!ensureQualityMap()) return null;
        // The reverse order of getLowerRoles: s, then h, then l.
        QualityInfo roles = qualityMap.get("s");
        if (roles != null) {
            return roles;
        }
        QualityInfo highRoles = qualityMap.get("h");
        if (highRoles != null) {
            return highRoles;
        }
        return qualityMap.get("l");
    }

    public boolean hasHighQuality() {
        QualityInfo qualityInfo = getHighRoles();
        // Only checks that the h entry has a listen operation, not that it is normal;
        // isHighQuality adds that check.
        return qualityInfo != null && qualityInfo.getListenOperation() != null;
    }

    public boolean hasSuperQuality() {
        QualityInfo qualityInfo = getSuperRoles();
        return qualityInfo != null && qualityInfo.getListenOperation() != null;
    }

    public String getQualityString() {
        String qualityString = "";
        // With no quality entries the result is an empty string.
        if (pureViewRoles != null && pureViewRoles.size() > 0) {
            boolean canHighQuality = isHighQuality();
            boolean canSuperQuality = isSuperQuality();
            StringBuilder builder = new StringBuilder();
            // The l code is always written first whether or not an l entry exists; h and s follow
            // only when their listen operation is normal, so a normal h with a non-normal s gives
            // l,h.
            builder.append("l");
            if (canHighQuality) {
                builder.append(",");
                builder.append("h");
            }
            if (canSuperQuality) {
                builder.append(",");
                builder.append("s");
            }
            qualityString = builder.toString();
        }
        return qualityString;
    }

    public boolean isHighQuality() {
        QualityInfo qualityInfo = getHighRoles();
        if (qualityInfo != null) {
            Operation listenInfo = qualityInfo.getListenOperation();
            return listenInfo != null && listenInfo.isNormal();
        }
        return false;
    }

    public boolean isSuperQuality() {
        QualityInfo qualityInfo = getSuperRoles();
        if (qualityInfo != null) {
            Operation listenInfo = qualityInfo.getListenOperation();
            return listenInfo != null && listenInfo.isNormal();
        }
        return false;
    }

    public List<QualityInfo> getPureViewRoles() {
        return pureViewRoles;
    }

    public void setPureViewRoles(List<QualityInfo> pureViewRoles) {
        this.pureViewRoles = pureViewRoles;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSingers() {
        return singers;
    }

    public void setSingers(String singers) {
        this.singers = singers;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistLogo() {
        return artistLogo;
    }

    public void setArtistLogo(String artistLogo) {
        this.artistLogo = artistLogo;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public String getAlbumLogo() {
        return albumLogo;
    }

    public void setAlbumLogo(String albumLogo) {
        this.albumLogo = albumLogo;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean checkFileExist() {
        // A null or empty path, or no file at that path, marks the song as missing.
        isFileExist = !TextUtils.isEmpty(path) && new File(path).exists();
        if (!isFileExist) {
            // A missing file also drops the path, so later calls and toContentValue see null.
            path = null;
        }
        return isFileExist;
    }

    public boolean isNetSong() {
        return songState == 0;
    }

    public boolean isLocalSong() {
        return songState == 2;
    }

    public boolean isDownloadSong() {
        return songState == 1;
    }

    public int getSongState() {
        return songState;
    }

    public void setSongState(int songState) {
        this.songState = songState;
    }

    @Override
    public int hashCode() {
        // Keeps the low 32 bits of songId, so a songId of 4294967297 hashes to 1.
        return ((int) (songId));
    }

    @Override
    public boolean equals(Object obj) {
        // Only a positive songId can match, and for 0 or less the result is false; subclasses such
        // as SongPlayInfo inherit this and compare by id with plain SongInfo objects.
        if (obj == null) {
            return false;
        } else {
            final SongInfo songInfo = (SongInfo) obj;
            return songId > 0 ? songId == songInfo.getSongId() : false;
        }
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[").append(songId).append(" , ").append(songName)
                .append(" , ").append(path).append(" , ").append(flag).append(" , ")
                .append(songState).append("]").toString();
    }

    // Builds the quality map from pureViewRoles on first use
    public final boolean ensureQualityMap() {
        // A non-empty map is reused as is; a null list leaves the map empty and the caller gets
        // false.
        if (qualityMap.size() > 0) return true;
        if (pureViewRoles == null) return false;
        for (QualityInfo qualityInfo : pureViewRoles) {
            qualityMap.put(qualityInfo.getQuality(), qualityInfo);
        }
        // An empty list leaves the map empty, so the result is false and the next call tries
        // again.
        return qualityMap.size() > 0;
    }

    public ContentValues toContentValue() {
        ContentValues value = new ContentValues();
        value.put("song_id", getSongId());
        value.put("song_name", getSongName());
        value.put("singers", getSingers());
        value.put("album_id", getAlbumId());
        value.put("album_name", getAlbumName());
        value.put("album_logo", getAlbumLogo());
        value.put("artist_id", getArtistId());
        value.put("artist_name", getArtistName());
        value.put("artist_logo", getArtistLogo());
        value.put("track", getTrack());
        // Stores the isAvailable result as computed from the quality entries at the time of
        // writing.
        value.put("available", isAvailable());
        value.put("pinyin_name", MusicUtils.toIndexKey(getSongName()));
        value.put("quality", getQualityString());
        // Generic column names carry the length and the album artist.
        value.put("COLUMN1", getLength());
        value.put("COLUMN2", getAlbumArtist());
        // The raw quality list is stored as bytes from QualityCodec, next to the derived quality
        // string.
        value.put("pureview_roles", new QualityCodec(getPureViewRoles()).toBytes());
        value.put("is_restore_success", getRestoreSuccess());
        value.put("flag", getFlag());
        value.put("song_state", getSongState());
        // Only songs whose songState is not 0, that is downloaded or local ones, get a path
        // column.
        if (!isNetSong()) {
            value.put("path", getPath());
        }
        return value;
    }
}
