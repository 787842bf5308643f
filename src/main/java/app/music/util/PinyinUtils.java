package app.music.util;

import android.text.TextUtils;

import app.database.locale.HanziToPinyin;
import app.database.locale.LanguageConstants;
import app.database.locale.SortKey;

/** Pinyin and letter-group helpers over HanziToPinyin and LanguageConstants. */
public class PinyinUtils {

    /** The letter group of a name: 'A'..'Z', or '#' for anything else. */
    public static char getGroupChar(String name) {
        int index = LanguageConstants.getInstance().getLetterIndex(name);
        return index < LanguageConstants.OTHER_INDEX ? (char) ('A' + index - 1) : '#';
    }

    public static char getSortIndex(String name) {
        return getGroupChar(name);
    }

    public static char getFirstLetter(String name) {
        return getGroupChar(name);
    }

    public static char getInitial(String name) {
        return getGroupChar(name);
    }

    /** The name with each Chinese character spelt in pinyin; other text is kept. */
    public static String toPinyin(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        for (HanziToPinyin.Token token : HanziToPinyin.getInstance().getTokens(name)) {
            sb.append(token.target);
        }
        return sb.length() > 0 ? sb.toString() : name;
    }

    public static String toSortKey(String name) {
        return TextUtils.isEmpty(name) ? name : SortKey.toSortKey(name);
    }

    public static String toSortName(String name) {
        return toSortKey(name);
    }
}
