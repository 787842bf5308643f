/*
 * Known audio file extensions. getIndexFromPath checks them in declaration order and returns where
 * the first extension found last occurs in the path, or -1.
 */
package app.music.util;

public enum SongUtils {
    MP3(".mp3"), FLAC(".flac"), WAV(".wav"), APE(".ape");

    public String mType;
    public static int getIndexFromPath(String path) {
        SongUtils[] types = SongUtils.values();
        for(SongUtils type: types) {
            // The match is case-sensitive and not anchored to the end. In "a.mp3.flac", MP3 is
            // checked first, so 1 is returned.
            int i = path.lastIndexOf(type.getType());
            if(i > -1) {
                return i;
            }
        }
        return -1;
    }
    private SongUtils(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
