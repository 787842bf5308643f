/*
 * Holds one row's sort data for SortedCursor: the string tie-breaker key, the integer sort value
 * and the row's original position in the wrapped cursor.
 */
package app.music.util;

public class SortEntry {
    public String key;
    public int value;
    public int index;

    public int getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public int getIndex() {
        return index;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
