package app.database.locale;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Language codes and the sort key / letter index of names. Chinese characters sort by their pinyin
 * through HanziToPinyin; a key that does not start with a letter gets a leading '\uffff' so it sorts
 * after Z. Letter indexes are 1..26 for A..Z and 27 for "#".
 */
public class LanguageConstants {
    public static final String CHINESE = Locale.CHINESE.getLanguage();
    public static final String CN = CHINESE;
    public static final String CHINESE_LANGUAGE = CHINESE;
    public static final String LANGUAGE_CN = CHINESE;
    public static final int OTHER_INDEX = 27;

    private static LanguageConstants sInstance;

    public static synchronized LanguageConstants getInstance() {
        if (sInstance == null) {
            sInstance = new LanguageConstants();
        }
        return sInstance;
    }

    /** nameStyle is kept for the callers; every style gets the same key. */
    public String getSortKey(String name, int nameStyle) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        StringBuilder key = new StringBuilder();
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().getTokens(name);
        if (tokens.isEmpty()) {
            key.append(name.trim());
        }
        for (HanziToPinyin.Token token : tokens) {
            if (key.length() > 0) {
                key.append(' ');
            }
            key.append(token.target);
        }
        String result = key.toString().toUpperCase(Locale.ROOT);
        return isLetter(result) ? result : '\uffff' + result;
    }

    public int getLetterIndex(String name) {
        String key = getSortKey(name, -1);
        if (TextUtils.isEmpty(key)) {
            return OTHER_INDEX;
        }
        int i = 0;
        while (i < key.length() - 1 && key.charAt(i) == '\uffff') {
            i++;
        }
        char c = key.charAt(i);
        return c >= 'A' && c <= 'Z' ? c - 'A' + 1 : OTHER_INDEX;
    }

    private static boolean isLetter(String key) {
        return key.length() > 0 && key.charAt(0) >= 'A' && key.charAt(0) <= 'Z';
    }
}
