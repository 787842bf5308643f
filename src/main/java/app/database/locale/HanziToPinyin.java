/*
 * Splits a string into tokens that pair source text with a romanized target for sorting or
 * searching. getTokens walks the input one UTF-16 unit at a time and hands each unit to
 * resolveChar to be classified. Neighbouring units of the same class are merged into one token by
 * flushToken, while every character with a reading becomes its own token. Each instance builds two
 * ICU transliterators in its constructor, and getInstance shares one instance. If they fail to
 * load, getTokens returns an empty list; an optional polyphony lookup attaches alternates to at
 * most two characters per call.
 */
package app.database.locale;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import app.music.util.Logger;

import java.util.ArrayList;

import mitara.util.PinyinHelper;

public class HanziToPinyin {
    /**
     * Singleton filled in by the first getInstance call.
     */
    public static HanziToPinyin sInstance;
    /**
     * Romanizes Han text, folds the result to ASCII and upper-cases it in one pass. It is null
     * when its ICU data is missing, which turns the class off through isAvailable.
     */
    public Transliterator hanLatinTransliterator;
    /**
     * Folds accented Latin letters to plain ASCII. It can be null even when hanLatinTransliterator
     * is set, if only this second lookup failed, so resolveChar checks it before use.
     */
    public Transliterator latinAsciiTransliterator;

    /**
     * One unit of getTokens output. getTokens sets type to 1 for ASCII or Latin text, 2 for a
     * character whose reading is in target, and 3 for a character left as it is.
     */
    public static class Token {
        /**
         * addPolyphonyReadings adds readings here, skipping any equal to target.
         */
        public ArrayList<String> alternates = new ArrayList<>();
        public String secondTarget;
        public String source;
        public String target;
        public int type;

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }

        public boolean hasAlternates() {
            return this.alternates.size() > 0;
        }

        @Override
        public String toString() {
            return "source:" + this.source + " type:" + this.type + " target:" + this.target + " secondTarget:" + this.secondTarget;
        }
    }

    /**
     * Both lookups share one try. If the first fails, both fields stay null; if only the second
     * fails, only latinAsciiTransliterator is null. The error is logged and not rethrown, so
     * construction always succeeds.
     */
    public HanziToPinyin() {
        try {
            this.hanLatinTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
            this.latinAsciiTransliterator = Transliterator.getInstance("Latin-Ascii");
        } catch (RuntimeException e) {
            Logger.e("HanziToPinyin", "Han-Latin/Names transliterator data is missing, HanziToPinyin is disabled");
        }
    }

    /**
     * Creates the instance on the first call while holding the class lock, so concurrent first
     * callers all get the same object.
     */
    public static HanziToPinyin getInstance() {
        HanziToPinyin hanziToPinyin;
        synchronized (HanziToPinyin.class) {
            if (sInstance == null) {
                sInstance = new HanziToPinyin();
            }
            hanziToPinyin = sInstance;
        }
        return hanziToPinyin;
    }

    /**
     * Only the Han transliterator is checked, because resolveChar calls it without a null check
     * and already copes with a missing Latin one.
     */
    public boolean isAvailable() {
        return this.hanLatinTransliterator != null;
    }

    public ArrayList<Token> getTokens(String input) {
        return getTokens(input, false);
    }

    /**
     * Returns an empty list for null or empty input, or when isAvailable is false. A space ends
     * the current run but adds no token. Type 1 and type 3 units collect in output until the class
     * changes. A type 2 unit flushes any pending run and is added as its own token. Example: "Ab
     * Cé" gives tokens "Ab" and "Ce", both type 1, because é is folded to e. A character with a
     * reading written right after "Ce" would flush "Ce" first and then follow as a separate token.
     */
    public ArrayList<Token> getTokens(String input, boolean recognizePolyphony) {
        char character;
        ArrayList<Token> tokens = new ArrayList<>();
        if (isAvailable() && !TextUtils.isEmpty(input)) {
            int inputLength = input.length();
            StringBuilder output = new StringBuilder();
            Token token = new Token();
            // Class of the run held in output. It starts at 1 and is only compared while output is
            // non-empty, so this first value never triggers a flush.
            int tokenType = 1;
            // Budget of characters that may receive alternates. It drops only when a lookup really
            // added some, so characters without alternates don't use it up.
            int polyphonyLimit = 2;
            for (int i = 0; i < inputLength; i++) {
                character = input.charAt(i);
                if (Character.isSpaceChar(character)) {
                    if (output.length() > 0) {
                        flushToken(output, tokens, tokenType);
                    }
                } else {
                    // The same Token object is reused on the non-type-2 path, since only its
                    // target is copied into output. A new one is needed only after a token is
                    // added to the list.
                    resolveChar(character, token);
                    if (token.type == 2) {
                        if (recognizePolyphony && polyphonyLimit > 0) {
                            addPolyphonyReadings(character, token);
                            if (token.hasAlternates()) {
                                polyphonyLimit--;
                            }
                        }
                        // Flushing the pending run first keeps tokens in input order.
                        if (output.length() > 0) {
                            flushToken(output, tokens, tokenType);
                        }
                        tokens.add(token);
                        token = new Token();
                    } else {
                        // A change of class, such as from ASCII to a type 3 character, closes the
                        // run so that one token never mixes classes.
                        if (tokenType != token.type && output.length() > 0) {
                            flushToken(output, tokens, tokenType);
                        }
                        output.append(token.target);
                    }
                    tokenType = token.type;
                }
            }
            // Emits the run still pending at the end of the input.
            if (output.length() > 0) {
                flushToken(output, tokens, tokenType);
            }
        }
        return tokens;
    }

    /**
     * Records the run with the same text as both source and target, so a merged token's source is
     * the ASCII-folded text, not the original characters. Clearing output lets the next run start
     * empty.
     */
    public final void flushToken(StringBuilder output, ArrayList<Token> tokens, int tokenType) {
        String outputString = output.toString();
        tokens.add(new Token(tokenType, outputString, outputString));
        output.setLength(0);
    }

    /**
     * Fills token in place. Units below 128 are copied as they are, and units 128–591 and
     * 7680–7934 are ASCII-folded; both become type 1. Any other unit tries getSpecialReading and
     * then the Han transliterator. Requires isAvailable() to be true, since hanLatinTransliterator
     * is used unchecked.
     */
    public final void resolveChar(char character, Token token) {
        token.source = Character.toString(character);
        if (character < 128) {
            token.type = 1;
            token.target = token.source;
            return;
        }
        // Latin ranges are only folded to ASCII; everything else goes through the Han transliterator.
        if (character < 592 || (7680 <= character && character < 7935)) {
            token.type = 1;
            String transliterate;
            // Without the Latin transliterator the character is kept unchanged but is still typed
            // 1.
            if (this.latinAsciiTransliterator == null) {
                transliterate = token.source;
            } else {
                transliterate = this.latinAsciiTransliterator.transliterate(token.source);
            }
            token.target = transliterate;
            return;
        }
        token.type = 2;
        // A fixed reading takes precedence over the transliterator; null means the character has
        // none.
        token.target = getSpecialReading(token.source);
        if (token.target == null) {
            token.target = this.hanLatinTransliterator.transliterate(token.source);
        }
        // An empty result, or one equal to the source, means there is no reading. The unit then
        // becomes type 3, and getTokens merges it with neighbouring type 3 units.
        if (TextUtils.isEmpty(token.target) || TextUtils.equals(token.source, token.target)) {
            token.type = 3;
            token.target = token.source;
        }
    }

    // Fixed readings for single characters, used before the transliterator.
    public static String getSpecialReading(String input) {
        // Returns null for anything but a single char, so the caller falls back to the
        // transliterator. Readings are upper case to match the Any-Upper step. Lone surrogate units
        // also return null, because getTokens passes one UTF-16 char at a time and half a pair does
        // not identify the character.
        if (input != null && input.length() == 1 && !Character.isSurrogate(input.charAt(0))) {
            // Each group of cases shares the return below it. A unit that is not listed reaches
            // default, and the method returns null.
            switch (input.charAt(0)) {
                case '\u3527':
                case '\u36ce':
                case '\u3825':
                case '\u3b5a':
                case '\u3cb6':
                case '\u3ef2':
                case '\u3f94':
                case '\u451e':
                case '\u4561':
                case '\u4968':
                case '\u4fa3':
                case '\u4fb6':
                case '\u5122':
                case '\u52f4':
                case '\u5415':
                case '\u5442':
                case '\u578f':
                case '\u5bfd':
                case '\u5c61':
                case '\u5c62':
                case '\u5c65':
                case '\u5d42':
                case '\u5f8b':
                case '\u616e':
                case '\u6314':
                case '\u634b':
                case '\u635b':
                case '\u65c5':
                case '\u68a0':
                case '\u6988':
                case '\u6ad6':
                case '\u6c00':
                case '\u6c2f':
                case '\u6ee4':
                case '\u6ffe':
                case '\u7112':
                case '\u7208':
                case '\u7387':
                case '\u7963':
                case '\u7a06':
                case '\u7a5e':
                case '\u7a6d':
                case '\u7bbb':
                case '\u7d7d':
                case '\u7da0':
                case '\u7dd1':
                case '\u7e37':
                case '\u7e42':
                case '\u7eff':
                case '\u7f15':
                case '\u8182':
                case '\u8190':
                case '\u819f':
                case '\u81a2':
                case '\u844e':
                case '\u85d8':
                case '\u8651':
                case '\u891b':
                case '\u8938':
                case '\u90d8':
                case '\u92c1':
                case '\u9462':
                case '\u94dd':
                case '\u95ad':
                case '\u95fe':
                case '\u99bf':
                case '\u9a62':
                case '\u9a74':
                case '\u9ddc':
                case '\ud841':
                case '\ud842':
                case '\ud843':
                case '\ud844':
                case '\ud846':
                case '\ud847':
                case '\ud848':
                case '\ud84a':
                case '\ud84c':
                case '\ud84e':
                case '\ud850':
                case '\ud851':
                case '\ud853':
                case '\ud855':
                case '\ud857':
                case '\ud85a':
                case '\ud85b':
                case '\ud85c':
                case '\ud85d':
                case '\ud85e':
                case '\ud864':
                case '\ud866':
                case '\ud867':
                case '\ud868':
                case '\udc1e':
                case '\udc20':
                case '\udc3f':
                case '\udc4e':
                case '\udc62':
                case '\udc75':
                case '\udca6':
                case '\udcca':
                case '\udcd2':
                case '\udce1':
                case '\udced':
                case '\udcfb':
                case '\udd10':
                case '\udd3d':
                case '\udd46':
                case '\udd5e':
                case '\udd86':
                case '\udd8c':
                case '\uddbc':
                case '\uddbe':
                case '\uddc8':
                case '\uddec':
                case '\ude14':
                case '\ude1a':
                case '\ude1c':
                case '\ude72':
                case '\udebc':
                case '\uded7':
                case '\udf08':
                case '\udf0a':
                case '\udf47':
                case '\udf50':
                case '\udf5c':
                case '\udf6f':
                case '\udf76':
                case '\udf7c':
                case '\udf7d':
                case '\udf85':
                case '\udfba':
                case '\udff0':
                case '\udff3':
                    return "LV";
                case '\u3d56':
                case '\u45a1':
                case '\u4610':
                case '\u46bc':
                case '\u4d8a':
                case '\u5973':
                case '\u6067':
                case '\u6712':
                case '\u6c91':
                case '\u7c79':
                case '\u8844':
                case '\u91f9':
                case '\u9495':
                    return "NV";
                case '\u5355':
                    return "DAN";
                case '\u5475':
                    return "HE";
                case '\u7e41':
                    return "FAN";
                case '\u9561':
                    return "TAN";
                case '\u961a':
                    return "KAN";
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Looks up the family-name readings of the character in PinyinHelper and adds each one that
     * differs from target, so the main reading is never repeated as an alternate. A null result
     * adds nothing. getTokens calls this only for type 2 tokens, after target is set.
     */
    public final void addPolyphonyReadings(char character, Token token) {
        String[] pinyins = PinyinHelper.getPolyphonyFamilyName(character);
        if (pinyins != null) {
            for (String pinyin : pinyins) {
                if (!TextUtils.equals(pinyin, token.target)) {
                    token.alternates.add(pinyin);
                }
            }
        }
    }
}
