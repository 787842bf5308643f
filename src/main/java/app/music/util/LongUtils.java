/*
 * Unboxes a Long and gives 0 for null.
 */
package app.music.util;

public class LongUtils {
    public static long unboxOrZero(Long o) {
        return o != null ? o : 0;
    }
}
