/*
 * Shows a two-item popup list for one album's cover: the first item asks the cover listener to
 * pick a local cover, the second asks it to clear the cover. The album id comes from the
 * "album_id" argument. create builds the menu, attaches it to an anchor, sets the title and then
 * the listener, and setting the listener is what fills the adapter. On measure, a one-shot global
 * layout listener enables or dims the reset item depending on whether the album has a non-default
 * cover, which cacheAlbumCover works out from AlbumCoverHelper or the media store; dismissPopup
 * removes that listener if it has not fired yet.
 */
package app.music.tablet.popup;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Size;
import android.view.View;
import android.view.ViewTreeObserver;

import app.music.util.FileUtils;

import app.ui.menu.ActionMenuAdapter;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.AlbumCoverClickListener;
import com.mitara.music.utils.AlbumCoverHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumCoverMenu extends ListMenuBase {
    public static final Uri ALBUMS_URI = Uri.parse("content://media/external/audio/albums");
    public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * Stays -1 only when no arguments are passed; a Bundle without the "album_id" key yields 0
     * instead.
     */
    public long albumId = -1L;
    public AlbumCoverClickListener coverClickListener;
    /**
     * Kept in a field so it can be removed either after its first useful layout pass or on
     * dismiss, whichever happens first.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public AlbumCoverMenu(Context context) {
        super(context);
    }


    public AlbumCoverMenu(Context context, Bundle arguments) {
        this(context);
        this.arguments = arguments;
        if (arguments != null) {
            albumId = arguments.getLong("album_id");
        }
    }

    /**
     * The adapter is built only here, so without this call ListMenuBase.measureContent finds no
     * adapter and leaves the list unfilled.
     */
    public void setCoverClickListener(AlbumCoverClickListener listener) {
        this.coverClickListener = listener;
        setAdapterData(buildActionItems());
    }

    /**
     * Titles and click listeners are paired by index: 0 is replace (getLocalCover), 1 is reset
     * (clearCover), and the layout check relies on index 1 being reset. Both listeners read
     * coverClickListener when clicked, so a null listener makes the clicks do nothing.
     */
    public final ActionMenuAdapter buildActionItems() {
        List<String> items = new ArrayList<String>();
        items.add(getResourceString(R.string.cover_menu_replace));
        items.add(getResourceString(R.string.cover_menu_reset));

        List<View.OnClickListener> clickListeners = new ArrayList<View.OnClickListener>();

        View.OnClickListener coverListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverClickListener != null) {
                    coverClickListener.getLocalCover();
                }
            }
        };

        View.OnClickListener clearListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverClickListener != null) {
                    coverClickListener.clearCover();
                }
            }
        };

        clickListeners.add(coverListener);
        clickListeners.add(clearListener);

        return new ActionMenuAdapter(context, items, clickListeners);
    }

    @Override
    public void measureContent() {
        super.measureContent();

        // List children exist only after a layout pass, so the check waits for onGlobalLayout
        // instead of running right after setAdapter.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Returning early leaves the listener registered, so the check is retried on the
                // next layout pass.
                if (listView.getChildCount() <= 0) {
                    return;
                }

                // The second item resets the cover; only enable it when a cover exists.
                View resetView = listView.getChildAt(1);
                if (null != resetView) {
                    if(cacheAlbumCover(albumId)) {
                        resetView.setEnabled(true);
                        resetView.setAlpha(1.0f);
                    } else {
                        resetView.setEnabled(false);
                        // 0.3 alpha shows the reset item as unavailable.
                        resetView.setAlpha(0.3f);
                    }
                }

                // Unregisters after the first pass that had children, so the cover check runs once
                // per measure; nulling the field keeps dismissPopup from removing it again.
                if (layoutListener != null) {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    layoutListener = null;
                }
            }
        };

        listView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static AlbumCoverMenu create(Context context, Bundle arguments, View anchorView, AlbumCoverClickListener listener) {
        AlbumCoverMenu menu = new AlbumCoverMenu(context, arguments);

        menu.attachToView(anchorView);

        menu.setTitleRes(R.string.album_cover_menu_title);
        menu.setCoverClickListener(listener);

        return menu;
    }

    /**
     * Returns true only for a non-default cover. If AlbumCoverHelper already has a path,
     * isDefaultCover decides without touching the media store. Otherwise, from API 29 it loads a
     * square thumbnail of the album URI; below that it decodes the file from queryAlbumArtPath,
     * and returns false when there is no path. A non-null bitmap is passed to
     * updateLocalAlbumCover and counts as cached; a null bitmap or any exception gives false.
     */
    public final boolean cacheAlbumCover(long album_id) {
        if (AlbumCoverHelper.getInstance().getAlbumArtPath(album_id) != null) {
            if (!AlbumCoverHelper.getInstance().isDefaultCover(album_id)) {
                return true;
            } else {
                return false;
            }
        }
        boolean cached = false;
        Bitmap bitmap = null;
        Uri songUri = ContentUris.withAppendedId(ALBUMS_URI, album_id);
        // getDimension returns pixels as a float; the cast truncates it, so 120.6 px becomes 120.
        int coverSize = (int) SmartisanApplication.getApplication().getResources().getDimension(R.dimen.sns_cover_size);
        Size size = new Size(coverSize, coverSize);
        boolean isHighThanAndroidQ = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isHighThanAndroidQ = true;
        }
        try {
            if (isHighThanAndroidQ) {
                // ContentResolver.loadThumbnail is only available from API 29, so it is called reflectively
                bitmap = (Bitmap) Class.forName("android.content.ContentResolver").getMethod("loadThumbnail", new Class[]{Uri.class, Size.class, CancellationSignal.class}).invoke(SmartisanApplication.getApplication().getContentResolver(), new Object[]{songUri, size, new CancellationSignal()});
            } else if (queryAlbumArtPath(album_id) != null) {
                bitmap = BitmapFactory.decodeFile(queryAlbumArtPath(album_id));
            } else {
                return false;
            }
            if (bitmap != null) {
                AlbumCoverHelper.getInstance().updateLocalAlbumCover(album_id, bitmap, "0");
                cached = true;
            }
        } catch (Exception e) {
            // Reflection wraps failures from loadThumbnail in an exception caught here, so cached
            // stays false.
            e.printStackTrace();
        }
        return cached;
    }

    /**
     * Reads the "_data" column of the first row for the album art URI and returns it only when it
     * is non-null and FileUtils.isExistingFile accepts it. No cursor, no row, a missing file or a
     * thrown error all give null, and the cursor is closed on each of these paths.
     */
    public final String queryAlbumArtPath(long album_id) {
        Uri songCoverUri = ContentUris.withAppendedId(ALBUM_ART_URI, album_id);
        Cursor cursor = SmartisanApplication.getApplication().getContentResolver().query(songCoverUri, new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null && FileUtils.isExistingFile(path)) {
                        cursor.close();
                        return path;
                    }
                }
            } catch (Throwable th) {
                try {
                    th.printStackTrace();
                } finally {
                    cursor.close();
                }
                return null;
            }
        }
        // Reached when there was no row or the path failed the check; the cursor is still open at
        // this point.
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    @Override
    public void dismissPopup() {
        super.dismissPopup();

        // Covers a dismiss before the first useful layout, when the listener would otherwise stay
        // registered on the list's tree observer.
        if (layoutListener != null) {
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

}
