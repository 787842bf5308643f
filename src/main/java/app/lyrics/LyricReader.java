/*
 * Parses LRC-style lyric text. readLines passes each trimmed input line to parseLine, which strips
 * leading bracketed tags through parseTag and findTagEnd. All-digit minute keys become timed lines
 * that share the remaining text, and other keys go into the tags table. At end of input, sortLines
 * orders the lines, numbers them and fills in their end times. load closes the reader even when
 * reading fails.
 */
package app.lyrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class LyricReader  {
    public ArrayList<LyricLine> lines;
    public Pattern timePattern;
    public Hashtable<String, String> tags;
    public BufferedReader reader;

    public static class LyricFormatException extends Exception {
        public static final long serialVersionUID = -4668849369948178657L;

        public LyricFormatException(String message) {
            super(message);
        }
    }

    public LyricReader(BufferedReader reader) {
        this.reader = reader;
        this.lines = new ArrayList(25);
        this.tags = new Hashtable(0);
        // A tag key counts as a time tag only when it is all digits, the minutes part of mm:ss.
        this.timePattern = Pattern.compile("[0-9]+");
    }

    public static LyricReader open(BufferedReader in) throws IOException {
        return load(new LyricReader(in));
    }

    /**
     * Splits the bracket body at its first colon. Example: "[01:02.5]Hello" gives {"62500",
     * "Hello"}. For a non-time tag such as "[ar:Name]", it returns the key and value, and any text
     * after the bracket is not returned. A body with no colon throws.
     */
    public final String[] parseTag(String line) throws LyricFormatException {
        int tagEnd = findTagEnd(line);
        String[] content = line.substring(1, tagEnd).split("\\:", 2);
        if (content.length < 2) {
            throw new LyricFormatException(line);
        }
        String[] result = null;
        if (isTimeTag(content[0])) {
            result = new String[2];
            result[0] = "" + parseTime(content);
            result[1] = line.substring(tagEnd + 1);
        } else if (!isTimeTag(content[0])) {
            result = content;
        }
        return result;
    }

    public ArrayList<LyricLine> getLines() {
        return this.lines;
    }

    public Hashtable<String, String> getTags() {
        return this.tags;
    }

    /**
     * After sorting, each line's end becomes one millisecond before the next start, so starts 0
     * and 5000 give the first line an end of 4999. The last line keeps its end of -1, leaving it
     * open.
     */
    public final void sortLines() {
        Collections.sort(this.lines, new LyricLine.TimeComparator());
        int len = this.lines.size();
        for (int i = 0; i < len; i++) {
            this.lines.get(i).setIndex(i);
            if (i < len - 1) {
                this.lines.get(i).setToTime(this.lines.get(i + 1).getFromTime() - 1);
            }
        }
    }

    public void readLines() throws IOException {
        while (true) {
            String line = this.reader.readLine();
            if (line != null) {
                parseLine(line.trim());
            } else {
                sortLines();
                return;
            }
        }
    }

    public final boolean isTimeTag(String tag) {
        return this.timePattern.matcher(tag).matches();
    }

    /**
     * Time tags are peeled off repeatedly, so "[00:01.00][00:30.00]Hi" yields two lines, each with
     * text "Hi". A metadata tag stores its value and ends the loop. When no further tag parses,
     * line holds the text after the last tag consumed.
     */
    public final void parseLine(String line) {
        ArrayList<LyricLine> buffer = new ArrayList(2);
        int countTags = 0;
        try {
            while (true) {
                String[] content = parseTag(line);
                countTags++;
                String key = content[0];
                line = content[1];
                if (isTimeTag(key)) {
                    buffer.add(new LyricLine(Long.parseLong(key)));
                } else {
                    this.tags.put(key, line);
                    break;
                }
            }
        } catch (LyricFormatException e) {
            // No further tag: the rest of the line is the lyric text.
        } finally {
            // A non-empty line without any tag becomes an untimed lyric line.
            if (countTags == 0 && line.trim().length() > 0) {
                // Such lines start at -1, so after sorting they come first.
                buffer.add(new LyricLine(Long.parseLong("-1")));
            }
        }
        for (LyricLine lyricLine : buffer) {
            lyricLine.setContent(line);
        }
        this.lines.addAll(buffer);
    }

    public static LyricReader load(LyricReader instance) throws IOException {
        try {
            instance.readLines();
        } finally {
            instance.close();
        }
        return instance;
    }

    /**
     * Needs at least three characters, a leading "[", and a first "]" at index 2 or later, so
     * "[]x" is rejected. It returns that bracket's index.
     */
    public final int findTagEnd(String line) throws LyricFormatException {
        if (line.length() < 3 || !"[".equals(line.substring(0, 1))) {
            throw new LyricFormatException(line);
        }
        int pos = line.indexOf("]");
        if (pos >= 2) {
            return pos;
        }
        throw new LyricFormatException(line);
    }

    public void close() throws IOException {
        this.reader.close();
    }

    /**
     * Converts minutes and seconds to milliseconds, rounded. Example: {"1", "2.5"} gives (60 +
     * 2.5) × 1000 = 62500. Seconds that cannot be parsed become a LyricFormatException.
     */
    public static long parseTime(String[] content) throws LyricFormatException {
        double seconds = 0;
        try {
            seconds = Double.parseDouble(content[1]);
        } catch (NumberFormatException e) {
              throw new LyricFormatException(content[1]);
        }
        return Math.round((((double) (Integer.parseInt(content[0]) * 60)) + seconds) * 1000.0d);
    }

    /**
     * Returns the start of the last line, but only when there are more than two lines; otherwise
     * it returns 0. It also trims the list's capacity.
     */
    public long getLastTime() {
        if (this.lines != null && this.lines.size() > 2) {
            this.lines.trimToSize();
            return this.lines.get(this.lines.size() - 1).getFromTime();
        }
        return 0;
    }
}
