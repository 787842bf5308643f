/*
 * Holds parsed lyric lines and answers time queries by scanning the list from the front. The
 * constructor keeps only the line list and drops the tags and last time it is given. Queries
 * assume the lines are sorted by start time, because the scan stops at the first line past the
 * upper bound.
 */
package app.lyrics;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("unused")
public class LyricFile  {
    public ArrayList<LyricLine> lines;

    public LyricFile(Hashtable<String, String> tags, ArrayList<LyricLine> lines, long lastTime) {
        this.lines = lines;
    }

    /**
     * The query becomes a range from time to time, so this returns the first line starting at or
     * after time. Example: with starts 0, 5000 and 9000, time 6000 returns the 9000 line. It
     * returns null when no line starts that late.
     */
    public LyricLine findLine(long time) {
        if (time < 0) {
            time = 0;
        }
        List list = getLinesBetween(time, time);
        if (list.isEmpty()) {
            return null;
        }
        return (LyricLine) list.get(0);
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    public ArrayList<LyricLine> getLinesBetween(long from, long to) {
        ArrayList<LyricLine> list = new ArrayList(this.lines.size() / 3);
        // Nonnegative bounds with from greater than to give an empty list. A negative to means no
        // upper bound, so every line after the first match is collected.
        if (from < 0 || to < 0 || from <= to) {
            boolean isStart = false;
            for (LyricLine line : this.lines) {
                if (isStart) {
                    if (0 > to || line.getFromTime() <= to) {
                        list.add(line);
                    } else {
                        return list;
                    }
                } else if (line.getFromTime() >= from) {
                    isStart = true;
                    list.add(line);
                }
            }
        }
        return list;
    }

    public ArrayList<LyricLine> getLines() {
        return this.lines;
    }
}
