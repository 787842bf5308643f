/*
 * Page that fills in missing album arts for the albums passed as "extra_album_list". onStart hands
 * the list to the adapter. The right button shows the loading dialog and asks the adapter to
 * reload the arts. The adapter reports onSuccess or onFaild; both close the dialog, notify
 * observers of the audio content URI and post a message whose handler goes back. onStop stops
 * scrolling and releases the adapter's holders.
 */
package com.mitara.music.tablet.fragments;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.database.audio.AudioColumns;
import app.music.util.Logger;

import com.mitara.music.R;
import com.mitara.music.adapters.CompleteAlbumArtsAdapter;
import com.mitara.music.entity.Album;
import com.mitara.music.tablet.base.TitleTabletFragment;

import java.util.ArrayList;
import java.util.List;

import mitara.app.SmartisanProgressDialog;

public class CompleteAlbumArtsTabletFragment extends TitleTabletFragment implements CompleteAlbumArtsAdapter.UpdateListener {

    public ListView albumListView;
    public CompleteAlbumArtsAdapter adapter;
    public SmartisanProgressDialog progressDialog = null;

    /**
     * Empty by default; onCreate replaces it with the argument, which is null if the arguments
     * lack that key.
     */
    public List<Album> albumList = new ArrayList<Album>();

    @Override
    public void onRightClick() {
        super.onRightClick();
        // The dialog is only shown while the activity is alive, but the reload below starts either
        // way.
        if (attachedActivity != null && !attachedActivity.isFinishing()) {
            getLoadingDialog().show();
        }
        adapter.reloadArts();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if (args != null) {
            // The list is taken from the serialized argument as it stands.
            albumList = (List<Album>) args.getSerializable("extra_album_list");
        }
    }

    @Override
    public void onFaild() {
        Logger.log(this + " onFaild...");
        // Failure takes the same path as success: the page closes once the attempt ends.
        dismissLoading();
        notifyAlbumArtChanged();
        // The message's what value is not read; any message makes the handler go back.
        handler.sendEmptyMessage(256);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Given the list again on every start, after initContentView has built the adapter.
        adapter.replaceAlbums(albumList);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Scrolling by zero stops any fling in progress before the holders are released.
        albumListView.smoothScrollBy(0, 0);
        adapter.releaseHolders();
    }

    @Override
    public void onSuccess() {
        dismissLoading();
        notifyAlbumArtChanged();
        handler.sendEmptyMessage(256);
    }

    @Override
    public void initTitleBar() {
        // Both title buttons are shown; the right one starts the art reload through onRightClick.
        setTitle(getString(R.string.fill_album_arts));
        setLeftImageVisible(true);
        setLeftImageResource(33685668);
        setRightImageVisible(true);
        setRightImageResource(33685670);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup mContainer) {
        View v = inflater.inflate(R.layout.complete_album_arts_content, mContainer, true);
        albumListView = (ListView) v.findViewById(R.id.album_list);

        adapter = new CompleteAlbumArtsAdapter(getActivity());
        // The adapter reports back to onSuccess and onFaild.
        adapter.setUpdateListener(CompleteAlbumArtsTabletFragment.this);
        albumListView.setAdapter(adapter);
    }

    public final void dismissLoading() {
        if (attachedActivity != null && !attachedActivity.isFinishing()) {
            getLoadingDialog().dismiss();
        }
    }

    /**
     * Builds the dialog once, on first use with an activity present; it stays null if no activity
     * was ever attached, so callers check the activity first.
     */
    public final Dialog getLoadingDialog() {
        if (progressDialog == null && attachedActivity != null) {
            progressDialog = new SmartisanProgressDialog(attachedActivity);
            progressDialog.setMessage(getString(R.string.downloading_album_cover_tip));
        }
        return progressDialog;
    }

    public final void notifyAlbumArtChanged() {
        // Observers of the audio content URI are told to reload so the new arts show elsewhere.
        Uri uri = AudioColumns.CONTENT_URI;
        if (attachedActivity != null) {
            attachedActivity.getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that created the fragment,
     * so going back happens after the current callback returns.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (attachedActivity != null) {
                attachedActivity.onBackPressed();
            }
        }
    };
}
