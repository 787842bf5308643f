/*
 * One timed lyric line. It holds its text, its position after sorting, and an inclusive start and
 * end in milliseconds, where -1 means unset or open. Equality and hashing use only the index.
 */
package app.lyrics;

import java.io.Serializable;
import java.util.Comparator;

public class LyricLine implements Serializable {
    /**
     * Orders lines by ascending start time; sortLines uses it before numbering the lines.
     */
    public static class TimeComparator implements Comparator<LyricLine> {
        @Override
        public int compare(LyricLine lyricLine1, LyricLine lyricLine2) {
            return (int) (lyricLine1.getFromTime() - lyricLine2.getFromTime());
        }
    }

    public static final long serialVersionUID = -7463622619946509670L;
    public String content;
    public int index;
    public long fromTime;
    public long toTime;

    public LyricLine(String content) {
        this(content, -1, -1);
    }

    public LyricLine(long fromTime) {
        this("", fromTime, -1);
    }

    public LyricLine(String content, long fromTime) {
        this(content, fromTime, -1);
    }

    public LyricLine(String content, long fromTime, long toTime) {
        this.fromTime = -1;
        this.toTime = -1;
        this.content = "";
        this.index = -1;
        this.content = content;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    /**
     * Equality and hash depend only on index. Two lines with the same index are equal whatever
     * their text or times, and every line is -1 until setIndex runs.
     */
    public int hashCode() {
        return 31 + this.index;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (LyricLine.class != obj.getClass()) {
            return false;
        }
        if (this.index == ((LyricLine) obj).index) {
            return true;
        }
        return false;
    }

    /**
     * A negative query time always matches. A start of -1 leaves the start open and an end of -1
     * leaves the end open, and both bounds are inclusive. Example: with start 1000 and end 4999,
     * time 4999 is inside and 5000 is not.
     */
    public boolean isInTime(long time) {
        if (time < 0) {
            return true;
        }
        boolean startFlag = this.fromTime == -1 || time >= this.fromTime;
        if (startFlag) {

            if (this.toTime != -1 && time > this.toTime) {
                return false;
            }
        } else {
         return false;
        }
        return true;
    }

    public String toString() {
        return "{index:" + this.index + "|" + this.fromTime + "(" + this.content + ")" + this.toTime + "}";
    }

    public String getContent() {
        return this.content;
    }

    public int getIndex() {
        return this.index;
    }

    public long getFromTime() {
        return this.fromTime;
    }

    public long getToTime() {
        return this.toTime;
    }

    /**
     * Counts milliseconds inclusively, so start 1000 and end 4999 give 4000.
     */
    public long getDuring() {
        return (this.toTime - this.fromTime) + 1;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }
}
