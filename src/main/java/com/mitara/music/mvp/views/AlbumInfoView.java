/*
 * Declares view callbacks that show an album and its style group in separate calls, plus loading
 * and error states.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.StyleGroup;

public interface AlbumInfoView extends View {
    void showAlbumInfo(AlbumInfo album);

    void showAlbumStyleInfo(StyleGroup styleGroup);

    void showLoading();

    void hideLoading();

    void showError();
}
