/*
 * Builds a sorting key for a string by delegating to the shared LanguageConstants instance.
 */
package app.database.locale;

import java.util.regex.Pattern;

public class SortKey {
    private static final Pattern NUMERIC = Pattern.compile("\\d+");

    /**
     * The string must be non-empty, because charAt(0) throws on an empty string. Both branches
     * make the same getSortKey call with -1.
     */
    public static String toSortKey(String string) {
        String key;
        char firstChar = string.charAt(0);
        StringBuffer sb = new StringBuffer(string.length() * 2);
        if (firstChar < 'A' || firstChar > 'Z') {
            key = LanguageConstants.getInstance().getSortKey(string, -1);
        } else {
            sb.append('\ufffe');
            key = LanguageConstants.getInstance().getSortKey(string, -1);
        }
        return key;
    }
}
