/*
 * Describes one column by its name, index and type.
 */
package com.mitara.music.provider;

public interface ColumnMetadata {
    String getName();

    int getIndex();

    String getType();
}
