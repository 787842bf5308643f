package app.music.util;

import android.text.TextUtils;

import java.io.File;

/** Checks on path and name strings. */
public class PathUtils {

    /** Null-safe comparison: two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isRootPath(String path) {
        return File.separator.equals(path);
    }

    /** Null, empty or blank. */
    public static boolean isEmptyPath(String path) {
        return path == null || path.trim().length() == 0;
    }

    /** Neither a letter, a digit nor white space: punctuation and symbols. */
    public static boolean isSpecialChar(char c) {
        return !Character.isLetterOrDigit(c) && !Character.isWhitespace(c);
    }
}
