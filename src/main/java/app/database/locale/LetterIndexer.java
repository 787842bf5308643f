package app.database.locale;

/** Letter index of a name: 1..26 for A..Z, 27 for "#". */
public class LetterIndexer {
    private static final LetterIndexer sInstance = new LetterIndexer();

    public static LetterIndexer getInstance() {
        return sInstance;
    }

    public int getIndex(String name) {
        return LanguageConstants.getInstance().getLetterIndex(name);
    }
}
