/*
 * Builds a suggestion cursor for a query of keypad digits by scanning each local track from
 * TrackQuery2 and testing its title, then its artist, with matches. matches spells a name as
 * keypad digits word by word, using HanziToPinyin tokens so that Chinese characters become pinyin.
 * It accepts the query as a substring of the whole spelling or as a prefix of the word initials.
 * toKeys does the letter-to-digit step for both tests.
 */
package app.music.search;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import app.database.locale.HanziToPinyin;
import app.library.query.TrackQuery2;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.provider.SearchSuggestionProvider;

/**
 * T9 search over the local tracks: a query of keypad digits matches a track whose title or artist,
 * spelt in keypad digits (Chinese characters through their pinyin), contains it, or whose words'
 * initials start with it. Rows are in SearchSuggestionProvider.SUGGESTION_COLUMNS.
 */
public class SearchHelper {
    /**
     * The letters a (index 0) through z (index 25) map to their phone keys; e.g. 'c' is index 2,
     * which gives '2'.
     */
    private static final String KEYPAD = "22233344455566677778889999";
    private static SearchHelper instance;

    public static synchronized SearchHelper getInstance() {
        if (instance == null) {
            instance = new SearchHelper();
        }
        return instance;
    }

    public Cursor search(String digits) {
        MatrixCursor result = new MatrixCursor(SearchSuggestionProvider.SUGGESTION_COLUMNS);
        // An empty or null query returns an empty cursor without touching the database.
        if (TextUtils.isEmpty(digits)) {
            return result;
        }
        Cursor cursor = new TrackQuery2().getCursor(SmartisanApplication.getApplication());
        // A failed query also yields an empty cursor.
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                // Columns of TrackQuery2: 0 _id, 1 title, 2 album, 3 artist, 19 play_flag.
                if (cursor.getInt(19) == 1) {
                    continue;
                }
                String title = cursor.getString(1);
                String artist = cursor.getString(3);
                if (!matches(title, digits) && !matches(artist, digits)) {
                    continue;
                }
                long songId = cursor.getLong(0);
                // The row follows SUGGESTION_COLUMNS order: track URI, title, "artist - album",
                // album-art URI, id and drag URI.
                result.addRow(new Object[] {
                        ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, songId),
                        title,
                        artist + " - " + cursor.getString(2),
                        Uri.parse("content://media/external/audio/media/" + songId + "/albumart"),
                        songId,
                        SearchSuggestionProvider.getDragUri(songId)});
            }
        } finally {
            // Closed in finally, so an exception during the scan still frees the cursor.
            cursor.close();
        }
        return result;
    }

    public boolean matches(String name, String digits) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        StringBuilder full = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        java.util.List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().getTokens(name);
        if (tokens.isEmpty()) {
            // With no tokens, the whole name becomes one token whose target is the name itself.
            tokens.add(new HanziToPinyin.Token(1, name, name));
        }
        for (HanziToPinyin.Token token : tokens) {
            String text = token.target != null ? token.target : token.source;
            // Pinyin tokens are one syllable each; other tokens may hold several words.
            for (String word : text.split("[^\\p{Alnum}]+")) {
                // Words that give no keys, such as empty pieces of the split, add nothing, so they
                // leave no initial.
                String keys = toKeys(word);
                if (keys.length() > 0) {
                    full.append(keys);
                    initials.append(keys.charAt(0));
                }
            }
        }
        // E.g. "Hello World" gives the words 43556 and 96753, the full spelling 4355696753 and the
        // initials 49. "556" matches inside the full spelling, "49" matches as an initials prefix,
        // and "59" matches neither.
        return full.indexOf(digits) >= 0 || initials.toString().startsWith(digits);
    }

    public static String toKeys(String text) {
        StringBuilder keys = new StringBuilder();
        // Letters become their key digit, digits stay, and everything else is dropped, so "A-1"
        // gives "21".
        for (char c : text.toLowerCase().toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                keys.append(KEYPAD.charAt(c - 'a'));
            } else if (c >= '0' && c <= '9') {
                keys.append(c);
            }
        }
        return keys.toString();
    }
}
