/*
 * Declares callbacks for a saved album list: show, clear and refresh it, update a footer from an
 * int size, download a song list, open albums by album and artist id, and show progress dialogs.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.SongInfo;

import java.util.List;

public interface SavedAlbumsView extends View {
    void showAlbumList(List<AlbumInfo> albumInfoList);

    void showLoading();

    void hideLoading();

    void showError();

    void startAlbumDetailFragment(long id, long artId);

    void download(List<SongInfo> list);

    void refreshList();

    void updateFooter(int size);

    void clearAlbumList();

    void showLoadProgressDialog();

    void hideLoadProgressDialog();
}
