/*
 * Shows the play-queue fragment with the bundle from the intent's playing_list_extra, and adds
 * songs to playlists on its behalf. Local songs, and net songs already on disk, are added by track
 * id. Other net songs are downloaded through DownloadPresenter, with a LoadingDialog attached as
 * its view. The presenter is created in onCreate, shut down in onStop and detached in onDestroy.
 */
package com.mitara.music.tablet.activities;

import android.content.Intent;
import android.os.Bundle;

import app.cloud.bean.SongInfo;
import app.data2.LoadingDialog;
import app.music.util.MusicUtils2;
import app.presenter.DownloadPresenter;

import com.mitara.music.base.IPlaylistController;
import com.mitara.music.tablet.base.TitleTabletActivity;
import com.mitara.music.tablet.fragments.PlayQueueTabletFragment;

import java.util.ArrayList;

public class PlayQueueTabletActivity extends TitleTabletActivity implements IPlaylistController {
    public DownloadPresenter downloadPresenter;
    public LoadingDialog loadingDialog;


    @Override
    public void addToPlaylist(long lsId, SongInfo info) {
        // A null song or a negative playlist id is ignored.
        if (info == null || lsId < 0) {
            return;
        }
        // The track id is looked up from the song's file path and added directly.
        if (!info.isNetSong() || info.isFileExist()) {
            MusicUtils2.addIdToPlaylist(MusicUtils2.getTrackIdFromDb(info.getPath()), lsId);
        } else {
            ArrayList<SongInfo> list = new ArrayList<SongInfo>();
            list.add(info);
            // Relies on onCreate having set downloadPresenter.
            downloadPresenter.downloadSongs(list, lsId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.init();
        loadingDialog = new LoadingDialog(this);
        downloadPresenter.attachView(loadingDialog);
        Bundle arguments = getIntent().getBundleExtra("playing_list_extra");
        showFragment(PlayQueueTabletFragment.class.getName(), arguments);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadPresenter != null) {
            downloadPresenter.detachView();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent closes this activity instead of reusing it.
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(downloadPresenter != null) {
            // Shut down on every stop; its view is detached separately in onDestroy.
            downloadPresenter.onDestroy();
        }
    }
}
