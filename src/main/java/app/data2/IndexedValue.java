/*
 * Generic holder that pairs a value with an integer position, exposed through public fields and
 * getters.
 */
package app.data2;

public class IndexedValue<T> {
    public T value;
    public int index;

    public IndexedValue(int index, T value) {
        this.value = value;
        this.index = index;
    }

    public T getValue() {
        return this.value;
    }

    public int getIndex() {
        return this.index;
    }
}
