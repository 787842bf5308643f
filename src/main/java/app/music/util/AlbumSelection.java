/*
 * Tracks a multi-album selection as a mode flag plus a set of albums. The two are independent, so
 * exitSelection leaves the set intact until clearSelection is called.
 */
package app.music.util;

import com.mitara.music.entity.Album;

import java.util.HashSet;

/**
 * selection for multi-album.
 */
public class AlbumSelection {

    public boolean selectionMode = false;
    /**
     * Membership depends on Album's equals and hashCode, and adding an album that is already
     * present has no effect.
     */
    public HashSet<Album> selectedAlbums = new HashSet<Album>();

    public void enterSelection() {
        selectionMode = true;
    }

    public void clearSelection() {
        selectedAlbums.clear();
    }

    public void exitSelection() {
        selectionMode = false;
    }

    /**
     * Returns the live set, so changes the caller makes alter this selection.
     */
    public HashSet<Album> getSelectedAlbums() {
        return selectedAlbums;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    // add into selected set.
    public void selectAlbum(Album album) {
        selectedAlbums.add(album);
    }

    // if album is selected.
    public boolean isSelected(Album album) {
        return selectedAlbums.contains(album);
    }

    // remove from selected set.
    public void deselectAlbum(Album album) {
        selectedAlbums.remove(album);
    }
}
