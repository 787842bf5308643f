/*
 * Mutable record for one queued download: the download id and song id that key it, the Song, an
 * optional progress listener, and the sizes and status filled in while the download runs. Sizes
 * and status start at -1 for "not yet known", which getProgess checks before turning the ratio
 * into degrees of a circle. id3tag and year travel with the record so the finished file can be
 * tagged.
 */
package com.mitara.music.download;

import com.mitara.music.netease.Song;

public class DownloadEntity {
    private long downloadId;
    private long trackId;
    private DownloadListener listener;
    /**
     * -1 marks the three fields below as not yet known until the status query fills them in.
     */
    private int totalSize = -1;
    private int currentSize = -1;
    private int downloadStatus = -1;
    private int id3tag;
    private int year;
    private String title = "";
    private Song mSong;

    public int getId3tag() {
        return id3tag;
    }

    public void setId3tag(int id3tag) {
        // Zero or negative values are ignored, so a new entity keeps 0 unless a positive tag is
        // given.
        if(id3tag > 0) {
            this.id3tag = id3tag;
        }
    }

    public int getYear() {
        return year;
    }

    public void setYear(int yeat){
        this.year = yeat;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns degrees, not a fraction: 2500000 of 10000000 bytes gives 0.25 * 360 = 90.0.
     * Multiplying by 1.0f first keeps the division in float, and -1 is returned while either size
     * is not positive.
     */
    public float getProgess() {
        float angle = -1;
        if(totalSize > 0 && currentSize > 0) {
            angle = 1.0f * currentSize / totalSize * 360;
        }
        return angle;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setDownLoadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * id3tag, year and the song are not included.
     */
    public String toString() {
        return "DownloadEntity [downloadId=" + downloadId + ", trackId="
                + trackId + ", listener=" + listener + ", totalSize="
                + totalSize + ", currentSize=" + currentSize
                + ", downloadStatus=" + downloadStatus + ", title=" + title
                + "]";
    }

    public interface DownloadListener {
        public void onProgressChangged(float progress);
    }

    /**
     * Sizes and status keep their -1 defaults, and id3tag and year are set afterwards by the
     * caller.
     */
    public DownloadEntity(long downloadId, long trackId, Song song, DownloadListener listener) {
        super();
        this.downloadId = downloadId;
        this.listener = listener;
        this.trackId = trackId;
        this.mSong = song;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public Song getSong() {
        return mSong;
    }

    public void setSong(Song mSong) {
        this.mSong = mSong;
    }

}
