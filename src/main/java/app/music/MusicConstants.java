/*
 * Holds values computed once when the class is first loaded: the buffer directory path and a token
 * from randomString(16) that stays fixed for the process.
 */
package app.music;

import app.music.util.AesUtils;
import app.music.util.StorageUtils;

public final class MusicConstants {

    /**
     * 缓存目录
     */
    public static final String BUFFER_DIR = StorageUtils.getPathFor("/smartisan/music/buffer");

    public static final String RANDOM_TOKEN = AesUtils.randomString(16);
}
