/*
 * Base lyric extracter whose getLyric throws NullPointerException for every path.
 */
package app.lyric;

import com.mitara.music.extracter.ILyricExtracter;

public class UnsupportedLyricExtracter implements ILyricExtracter {
    @Override
    public String getLyric(String strPath) {
        throw null;
    }
}
