/*
 * Declares callbacks for album search results, with loading and error states and a flag for
 * whether more results exist.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.AlbumInfo;

import java.util.List;

public interface SearchAlbumCoverView extends View {

    void showAlbumList(List<AlbumInfo> albumInfoList);

    void showLoading();

    void hideLoading();

    void showError();

    void setHasMore (boolean hasMore);
}
