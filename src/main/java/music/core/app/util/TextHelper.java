package music.core.app.util;

import java.text.Normalizer;

public class TextHelper {
    /** Unicode-normalised (NFKC) and trimmed text; null stays null. */
    public static String normalize(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFKC).trim();
    }
}
