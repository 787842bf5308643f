/*
 * Callback contract with three album cover actions an implementer must handle.
 */
package com.mitara.music.base;

public interface AlbumCoverClickListener {
    public void getLocalCover();

    public void getNetCover();

    public void clearCover();
}
