package org.farng.mp3.id3;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implements an {@link java.util.Iterator Iterator} over the fields of an ID3v1 tag.
 *
 * @see java.util.Iterator
 */
public class ID3v1Iterator implements Iterator {
    private int lastIndex = 0;
    private ID3v1 id3v1tag;

    /**
     * Creates a new ID3v1Iterator object.
     *
     * @param id3v1tag {@link ID3v1 ID3v1}
     */
    public ID3v1Iterator(ID3v1 id3v1tag) {
        this.id3v1tag = id3v1tag;
    }

    /**
     * Returns if there is a next Field to iterate over.
     *
     * @param index ID3v1 Field ID
     * @return if there is something to iterate over
     * @see java.util.Iterator#hasNext()
     */
    private boolean hasNext(int index) {
        boolean found = false;

        switch (index) {
        case 1:
            found = id3v1tag.title.length() > 0 || hasNext(index + 1);
            break;

        case 2:
            found = id3v1tag.artist.length() > 0 || hasNext(index + 1);
            break;

        case 3:
            found = id3v1tag.album.length() > 0 || hasNext(index + 1);
            break;

        case 4:
            found = id3v1tag.comment.length() > 0 || hasNext(index + 1);
            break;

        case 5:
            found = id3v1tag.year.length() > 0 || hasNext(index + 1);
            break;

        case 6:
            found = (id3v1tag.genre >= 0) || hasNext(index + 1);
            break;

        case 7:
            // Only an ID3v1_1 tag has a track.
            found = (id3v1tag instanceof ID3v1_1) && ((((ID3v1_1) id3v1tag).track >= 0) || hasNext(index + 1));
            break;
        }
        return found;
    }

    /**
     * Returns the next Field to iterate over.
     *
     * @param index ID3v1 Field ID
     * @return the next Field value
     */
    private Object next(int index) {
        Object value;

        lastIndex = index + 1;
        switch (index) {
        case 0:
            value = (id3v1tag.title.length() > 0) ? id3v1tag.title : next(index + 1);
            break;

        case 1:
            value = (id3v1tag.artist.length() > 0) ? id3v1tag.artist : next(index + 1);
            break;

        case 2:
            value = (id3v1tag.album.length() > 0) ? id3v1tag.album : next(index + 1);
            break;

        case 3:
            value = (id3v1tag.comment.length() > 0) ? id3v1tag.comment : next(index + 1);
            break;

        case 4:
            value = (id3v1tag.year.length() > 0) ? id3v1tag.year : next(index + 1);
            break;

        case 5:
            // Genre and track are returned boxed as Byte.
            value = (id3v1tag.genre >= 0) ? new Byte(id3v1tag.genre) : next(index + 1);
            break;

        case 6:
            value = ((id3v1tag instanceof ID3v1_1) && (((ID3v1_1) id3v1tag).track >= 0))
                ? new Byte(((ID3v1_1) id3v1tag).track) : next(index + 1);
            break;

        default:
            // Indexes outside 0 to 6 end the iteration.
            throw new NoSuchElementException("Iteration has no more elements.");
        }
        return value;
    }

    /**
     * Returns if there is a next Field to iterate over.
     *
     * @return if there is a next Field
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
        return hasNext(lastIndex + 1);
    }

    /**
     * Returns the next Field to iterate over.
     *
     * @return the next Field value
     */
    public Object next() {
        return next(lastIndex);
    }

    /**
     * "Removes" iterated over values.
     */
    public void remove() {
        // Cases have no break, so clearing falls through to every later field. lastIndex 3 clears
        // album, comment, year, genre and track. Index 0 clears nothing.
        switch (lastIndex) {
        case 1:
            id3v1tag.title = "";

        case 2:
            id3v1tag.artist = "";

        case 3:
            id3v1tag.album = "";

        case 4:
            id3v1tag.comment = "";

        case 5:
            id3v1tag.year = "";

        case 6:
            // -1 marks genre and track absent, matching the >= 0 tests in hasNext and next.
            id3v1tag.genre = -1;

        case 7:

            if (id3v1tag instanceof ID3v1_1) {
                ((ID3v1_1) id3v1tag).track = -1;
            }
        }
    }
}
