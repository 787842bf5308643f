/*
 * Search screen for tablets that reads its search key from the intent extra search_key. Songs are
 * added to playlists the same way as in the play-queue screen: by track id when local or already
 * downloaded, otherwise through DownloadPresenter. The presenter and its loading dialog are set up
 * after super.onCreate.
 */
package com.mitara.music.tablet.activities;

import android.os.Bundle;

import app.cloud.bean.SongInfo;
import app.data2.LoadingDialog;
import app.music.util.ExtrasUtils;
import app.music.util.MusicUtils2;
import app.presenter.DownloadPresenter;

import com.mitara.music.activities.SearchActivity;
import com.mitara.music.base.IPlaylistController;

import java.util.ArrayList;

public class TabSearchActivity extends SearchActivity implements IPlaylistController {
    public DownloadPresenter downloadPresenter;
    public LoadingDialog loadingDialog;

    @Override
    public void addToPlaylist(long lsId, SongInfo info) {
        // A null song or a negative playlist id is ignored.
        if (info == null || lsId < 0) {
            return;
        }
        if (!info.isNetSong() || info.isFileExist()) {
            MusicUtils2.addIdToPlaylist(MusicUtils2.getTrackIdFromDb(info.getPath()), lsId);
        } else {
            ArrayList<SongInfo> list = new ArrayList<SongInfo>();
            list.add(info);
            // downloadPresenter exists only once onCreate has run.
            downloadPresenter.downloadSongs(list, lsId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mSearchKey is set before super.onCreate so it is already in place while SearchActivity
        // creates itself.
        mSearchKey = (String) ExtrasUtils.getExtra(getIntent(), "search_key");
        super.onCreate(savedInstanceState);
        // The presenter is created and initialized, then the loading dialog is attached as its
        // view.
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.init();
        loadingDialog = new LoadingDialog(this);
        downloadPresenter.attachView(loadingDialog);
    }

}
