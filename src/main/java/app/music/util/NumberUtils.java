package app.music.util;

public class NumberUtils {
    /** The number in the text, or 0 when it holds none. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
