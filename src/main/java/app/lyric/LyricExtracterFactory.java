/*
 * Picks a lyric extracter from a path's file suffix (.flac, .m4a or .mp3), returning null for
 * anything else. It also hands out one lazily created shared factory.
 */
package app.lyric;

public class LyricExtracterFactory {
    public static LyricExtracterFactory instance;

    public UnsupportedLyricExtracter getExtracter(String strPath) {
        if (strPath == null || strPath.lastIndexOf(46) < 0) {
            return null;
        }
        // The suffix includes the matched character, and the comparisons are case-sensitive, so an
        // upper-case extension yields null.
        String suffix = strPath.substring(strPath.lastIndexOf(46));
        if (suffix.equals(".flac")) {
            return new FlacLyricExtracter();
        }
        if (suffix.equals(".m4a")) {
            return new M4aLyricExtracter();
        }
        if (suffix.equals(".mp3")) {
            return new Mp3LyricExtracter();
        }
        return null;
    }

    /**
     * The static synchronized method and the inner block lock the same class monitor.
     */
    public static synchronized LyricExtracterFactory getInstance() {
        LyricExtracterFactory lyricExtracterFactory;
        synchronized (LyricExtracterFactory.class) {
            if (instance == null) {
                instance = new LyricExtracterFactory();
            }
            lyricExtracterFactory = instance;
        }
        return lyricExtracterFactory;
    }
}
