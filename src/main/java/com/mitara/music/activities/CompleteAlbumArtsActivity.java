/*
 * Shows the albums passed in the launching intent and lets the title bar's right button ask
 * CompleteAlbumArtsAdapter to reload their artwork, with a wait dialog shown meanwhile. The
 * adapter reports back through onSuccess or onFaild. Both dismiss the dialog, notify observers of
 * AudioColumns.CONTENT_URI and finish, and success also logs a tracker event. onStart hands the
 * album list to the adapter and onStop releases its holders.
 */
package com.mitara.music.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import app.database.audio.AudioColumns;
import app.music.util.Logger;
import app.music.util.TrackerReporter;

import com.mitara.music.R;
import com.mitara.music.adapters.CompleteAlbumArtsAdapter;
import com.mitara.music.base.TitleActivity;
import com.mitara.music.entity.Album;

import java.util.ArrayList;
import java.util.List;

import mitara.app.SmartisanProgressDialog;
import mitara.widget.TitleBar;

public class CompleteAlbumArtsActivity extends TitleActivity implements  CompleteAlbumArtsAdapter.UpdateListener {
    public List<Album> albums = new ArrayList<>();

    public ImageView rightImageView;
    public ImageView leftImageView;

    /**
     * The Album list view.
     */
    public ListView albumListView;

    /**
     * The Adapter.
     */
    public CompleteAlbumArtsAdapter adapter;

    /**
     * The Progress dialog 3.
     */
    public SmartisanProgressDialog waitDialog = null;

    /**
     * The Title bar.
     */
    public TitleBar titleBar;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_out, 33751041);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_complete_album_arts_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // Replaces the empty default list with the serialized album list from the extra.
            albums = (List<Album>) intent.getSerializableExtra("extra_album_list");
        }

        // The title bar's right-button listener uses adapter, which is assigned in setupAlbumList;
        // clicks can only arrive after onCreate returns, by which time both have run.
        setupTitleBar();
        setupAlbumList();
    }


    public final void setupTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setCenterText(R.string.complete_album_arts);

        leftImageView = titleBar.addLeftImageView(33685670);
        leftImageView.setOnClickListener(view -> finish());

        rightImageView = titleBar.addRightImageView(33685678);
        rightImageView.setOnClickListener(view -> {
            // The wait dialog is shown before the reload starts and is dismissed again in
            // onSuccess or onFaild.
            showProgress();
            adapter.reloadArts();
        });
    }

    public final void setupAlbumList() {
        albumListView = (ListView) findViewById(R.id.album_list);
        adapter = new CompleteAlbumArtsAdapter(this);
        adapter.setUpdateListener(this);
        albumListView.setAdapter(adapter);
    }


    public final void notifyAlbumArtsChanged() {
        Uri uri = AudioColumns.CONTENT_URI;
        // Passing a null observer notifies every observer registered on the audio content URI.
        getContentResolver().notifyChange(uri, null);
    }


    public final void showProgress() {
        // The isFinishing checks skip showing or dismissing the dialog once the activity is
        // closing.
        if (!isFinishing()) {
            getProgressDialog().show();
        }
    }

    public final void dismissProgress() {
        if (!isFinishing()) {
            getProgressDialog().dismiss();
        }
    }

    /**
     * Created once with the wait message and then reused, so show and dismiss act on the same
     * dialog.
     */
    public final Dialog getProgressDialog() {
        if (waitDialog == null) {
            waitDialog = new SmartisanProgressDialog(this);
            waitDialog.setMessage(getString(R.string.wait_message));
        }
        return waitDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the adapter gets the list again after onStop has released its
        // holders.
        adapter.replaceAlbums(albums);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A zero-distance smooth scroll halts any fling in progress before the adapter releases
        // its holders.
        albumListView.smoothScrollBy(0,0);
        adapter.releaseHolders();
    }

    @Override
    public void onSuccess() {
        dismissProgress();
        notifyAlbumArtsChanged();
        TrackerReporter.getInstance().logEvent("A020007");
        finish();
    }

    @Override
    public void onFaild() {
        Logger.debug("CompleteAlbumArtsActivity onFaild...");
        dismissProgress();
        notifyAlbumArtsChanged();
        finish();
    }
}
