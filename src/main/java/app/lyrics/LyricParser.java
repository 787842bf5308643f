/*
 * Entry points that turn a reader, stream or string into a LyricFile. Each parse overload wraps
 * its input and passes it down to LyricReader.open. That call reads every line, sorts them and
 * closes the reader before the LyricFile is built.
 */
package app.lyrics;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LyricParser {
    public LyricFile lyrics;

    public LyricParser(LyricReader lyricReader) {
        this.lyrics = new LyricFile(lyricReader.getTags(), lyricReader.getLines(), lyricReader.getLastTime());
    }


    public LyricParser(BufferedReader in) throws IOException {
        this(LyricReader.open(in));
    }

    public LyricFile getLyrics() {
        return this.lyrics;
    }

    public static LyricFile parse(BufferedReader in) throws IOException {
        return new LyricParser(in).getLyrics();
    }

    public static LyricFile parse(InputStream is) throws IOException {
        return parse(new BufferedReader(new InputStreamReader(is)));
    }

    /**
     * getBytes and InputStreamReader both use the platform default charset, so the text decodes
     * back with the same encoding.
     */
    public static LyricFile parse(String text) throws IOException {
        return parse(new ByteArrayInputStream(text.getBytes()));
    }
}
