/*
 * Tracks a selection-mode flag and a set of selected albums. Leaving the mode does not clear the
 * set, and membership follows AlbumInfo's equals and hashCode.
 */
package app.music.util;

import app.cloud.bean.AlbumInfo;

import java.util.HashSet;

public class ItemSelection {
    public boolean selecting = false;
    public HashSet<AlbumInfo> selected = new HashSet<>();

    public void startSelecting() {
        selecting = true;
    }

    public void clearSelected() {
        selected.clear();
    }

    public void stopSelecting() {
        selecting = false;
    }

    /**
     * Returns the live set, so changes the caller makes change this selection.
     */
    public HashSet<AlbumInfo> getSelected() {
        return selected;
    }

    public boolean isSelecting() {
        return selecting;
    }

    public void select(AlbumInfo album) {
        selected.add(album);
    }

    public boolean isSelected(AlbumInfo album) {
        return selected.contains(album);
    }

    public void deselect(AlbumInfo album) {
        selected.remove(album);
    }
}
