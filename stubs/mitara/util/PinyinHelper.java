// Stand-in for the phone vendor's pinyin helper: holds no table of surname readings, so a Latin letter reads as itself and other characters have none.
package mitara.util;

public class PinyinHelper {
    public static String[] getPolyphonyFamilyName(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return new String[]{String.valueOf(c)};
        }
        return null;
    }
}
