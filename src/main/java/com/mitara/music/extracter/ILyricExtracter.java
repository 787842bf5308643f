package com.mitara.music.extracter;

/**
 * Reads the lyric text for the music file at a path.
 */
public interface ILyricExtracter {

    /**
     * extra lyric of music file.
     */
    public String getLyric(String musicPath);

}
