/*
 * Shows a two-item menu dialog for an album's cover: one item picks a cover from storage, the
 * other clears the current cover. Both clicks are forwarded to an AlbumCoverClickListener that the
 * caller sets. The album id comes from the "album_id" argument. onCreateDialog builds the
 * MenuDialog, and onStart then registers a layout listener. Once the list has rows, that listener
 * calls loadAlbumCover and enables the clear item only when a non-default cover exists.
 * loadAlbumCover checks AlbumCoverHelper first, then the media store, and hands any cover it finds
 * back to the helper.
 */
package com.mitara.music.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ListView;

import app.music.util.FileUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.AlbumCoverClickListener;
import com.mitara.music.utils.AlbumCoverHelper;

import java.util.ArrayList;
import java.util.List;

import mitara.app.MenuDialog;
import mitara.app.MenuDialogListAdapter;

public class AlbumCoverMenuDialog extends DialogFragment {

    public MenuDialog menuDialog;
    public ListView listView;
    public OnGlobalLayoutListener layoutListener;
    /**
     * Stays 0 when no arguments bundle was given, since onCreate sets it only from "album_id".
     */
    public long albumId;
    public AlbumCoverClickListener clickListener;
    public static final Uri albumsUri = Uri.parse("content://media/external/audio/albums");
    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            albumId = data.getLong("album_id");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateDialog, so menuDialog is already built here.
        listView = menuDialog.getListView();
        layoutListener = new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Rows appear only after the list lays out its adapter. Returning early keeps the
                // listener registered, so a later layout pass tries again.
                if (listView.getChildCount() <= 0) {
                    return;
                }
                // Row 1 is the clear-cover item, because buildMenu adds it second.
                View childView = listView.getChildAt(1);
                if (childView != null) {
                    // With a real cover the item is enabled at full opacity; otherwise it is
                    // disabled and dimmed to 0.3, since there is nothing to clear.
                    if (loadAlbumCover(albumId)) {
                        childView.setEnabled(true);
                        childView.setAlpha(1.0f);
                    } else {
                        childView.setEnabled(false);
                        childView.setAlpha(0.3f);
                    }
                }
                // Removing the listener here makes the check run once per onStart.
                if (layoutListener != null) {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    layoutListener = null;
                }
            }
        };
        listView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Covers the case where the list never produced rows before the dialog stopped; the next
        // onStart registers a fresh listener.
        if (layoutListener != null) {
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }


    public final boolean loadAlbumCover(long albumId) {
        // A path already known to the helper settles the answer without a query: true unless it is
        // the default cover.
        if (AlbumCoverHelper.getInstance().getAlbumArtPath(albumId) != null) {
            return AlbumCoverHelper.getInstance().isDefaultCover(albumId) ? false : true;
        }
        Uri artworkUri = ContentUris.withAppendedId(albumsUri, albumId);
        Bitmap cover = null;
        // The thumbnail is square, with its side taken from a dimension resource in pixels,
        // truncated to an int.
        int coverSize = (int)SmartisanApplication.getApplication().getResources().getDimension(R.dimen.new_material_icon_play_width);
        Size thumbnailSize = new Size(coverSize, coverSize);
        try {
            // On Android Q and later, ContentResolver.loadThumbnail is looked up and invoked by
            // reflection. On earlier versions, the art file path from the media store is decoded
            // instead.
            boolean isApiAfterQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            if (isApiAfterQ) {
                Class<?> cls = Class.forName("android.content.ContentResolver");
                java.lang.reflect.Method method = cls.getMethod("loadThumbnail", Uri.class, Size.class, CancellationSignal.class);
                cover = (Bitmap) method.invoke(SmartisanApplication.getApplication().getContentResolver(), artworkUri, thumbnailSize, new CancellationSignal());
            } else {
                String albumArtPath = getAlbumArtPath(albumId);
                cover = albumArtPath == null ? null : BitmapFactory.decodeFile(getAlbumArtPath(albumId));
            }

            if (cover != null) {
                // A cover that was found is stored through AlbumCoverHelper with the tag "0"
                // before reporting success.
                AlbumCoverHelper.getInstance().updateLocalAlbumCover(albumId, cover, "0");
                return true;
            }
        } catch (Exception ex) {
            // Any failure, such as a missing method, no thumbnail or a decode error, is printed
            // and ends in false.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * @return the album art file, or null if unavailable.
     */
    public final String getAlbumArtPath(long albumId) {
        // Asks the album art URI for the DATA column. The path is returned only if the first row
        // has a non-null path that names an existing file.
        Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
        final String columns[] = new String[] {
            MediaStore.Audio.Media.DATA,
        };
        Cursor cursor = SmartisanApplication.getApplication().getContentResolver().query(uri,
            columns, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final String data = cursor.getString(0);
                if (data != null && FileUtils.isExistingFile(data)) {
                    return data;
                }
            }
        } catch (Throwable ex) {
            // Errors are printed and the method falls through to null; the finally block closes
            // the cursor on every path.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // menuDialog has to exist before buildMenu fills it in and before onStart reads its list
        // view.
        menuDialog = new MenuDialog(getActivity());
        buildMenu();
        return menuDialog;
    }

    public final void buildMenu() {
        menuDialog.setTitle(R.string.change_album_cover);
        List<String> menuTitles = new ArrayList<String>();
        String menu1Title = getString(R.string.choose_cover_from_sdcard);
        String menu2Title = getString(R.string.clear_cover);
        // The titles and the listeners are added in the same order, choose first and clear second,
        // and onGlobalLayout relies on clear being row 1.
        menuTitles.add(menu1Title);
        menuTitles.add(menu2Title);
        List<OnClickListener> menuActions = new ArrayList<OnClickListener>();
        OnClickListener changeCoverListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // If no listener has been set, the click does nothing.
                if (clickListener != null) {
                    clickListener.getLocalCover();
                }
            }
        };
        OnClickListener clearCoverListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (clickListener != null) {
                    clickListener.clearCover();
                }
            }
        };
        menuActions.add(changeCoverListener);
        menuActions.add(clearCoverListener);
        MenuDialogListAdapter adapter = new MenuDialogListAdapter(getActivity(), menuTitles, menuActions);
        menuDialog.setAdapter(adapter);
    }

    public boolean isMenuShowing() {
        // Returns false before onCreateDialog has run or while the dialog is hidden.
        return menuDialog != null && menuDialog.isShowing();
    }

    /** Closes the menu when it is open; safe after the state is saved. */
    public void dismissMenu() {
        // Dismisses only while the fragment is attached; otherwise the call has no effect.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public void setClickListener(AlbumCoverClickListener listener) {
        this.clickListener = listener;
    }

}
