/*
 * Declares one callback that receives entity-layer Album objects rather than cloud AlbumInfo
 * beans.
 */
package com.mitara.music.mvp.views;

import com.mitara.music.entity.Album;

import java.util.List;

public interface CompleteAlbumArtsView extends View {

    void showAlbumList(List<Album> albumList);
}
