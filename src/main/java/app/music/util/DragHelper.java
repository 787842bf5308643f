/*
 * Starts drag-and-drop gestures for songs, albums, artists, collections and local tracks, choosing
 * between a sidebar drag path and a local share path. Each drag method checks isSidebarDragEnabled
 * and isLocalDragAllowed. It then builds either serialized song JSON or a share text, picks cover
 * bitmaps through loadDragBitmap and getCachedBitmap, and hands off to SidebarUtils through
 * dragText or dragFile. The shared singleton keeps a weakly held default icon that is reused
 * across drags. Track drags on the sidebar path load their cover asynchronously, so the drag
 * starts from the image loader callback rather than before dragTrack returns.
 */
package app.music.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;
import app.data2.ShareHelper2;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.ShareFolder;
import com.mitara.music.entity.Track;
import com.mitara.music.utils.ImageGetter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import mitara.util.SidebarUtils;

public class DragHelper {
    /**
     * Lazily created singleton; reach it through getInstance so creation stays synchronized.
     */
    public static DragHelper instance;
    /**
     * Application context captured when the helper is constructed; isSidebarDragEnabled treats
     * null as drag disabled, while the other methods use it directly.
     */
    public Context context = SmartisanApplication.getApplication();

    /**
     * Weakly held default music icon; getCachedBitmap rebuilds it once it has been collected or
     * recycled.
     */
    public WeakReference<Bitmap> cachedBitmap;

    public static synchronized DragHelper getInstance() {
        if (instance == null) {
            instance = new DragHelper();
        }
        return instance;
    }

    public boolean isSidebarShowing() {
        return SidebarUtils.isSidebarShowing(context);
    }

    /**
     * Returns true when the gesture is consumed. Songs failing canDragSong return false. On the
     * sidebar path the song is serialized to JSON and dragged as text with its album thumbnail; on
     * the local path a share string is dragged instead.
     */
    public boolean dragSong(View anchor, SongInfo song) {
        if (!canDragSong(song)) {
            return false;
        }

        if (isSidebarDragEnabled()) {
            String jsonSong = new Gson().toJson(song);
            // The 220 thumbnail URL of the album logo serves both as the cover lookup key and as a
            // validity check just below.
            String musicUrl = MusicUtils.getThumbUrl220(song.getAlbumLogo());
            if (TextUtils.isEmpty(song.getSongName()) || TextUtils.isEmpty(musicUrl)) {
                ToastManager.getInstance().showMessageById(context, R.string.cannot_drag);
                Logger.debug("song file is wrong and cannot drag");
                // Returns true after the toast, so callers see the gesture as consumed although no
                // drag starts.
                return true;
            }
            // The song JSON is handed to ShareFolder before dragText starts the drag.
            ShareFolder.newDragFolderContent(SongInfo.class, jsonSong).call();
            String dragTextSummary = song.getSongName() + "-" + song.getArtistName();
            Bitmap icon = loadDragBitmap(musicUrl);
            // The cached default music icon and the scaled cover go to SidebarUtils as the two
            // drag images.
            dragText(anchor, dragTextSummary, getCachedBitmap(), icon);

        } else if (isLocalDragAllowed()) {
            String text = ShareHelper2.getInstance().getShareSongString(SmartisanApplication.getApplication(), song.getArtistName(), song.getSongName(), song.getSongId());
            Bitmap icon = loadDragBitmap(MusicUtils.getThumbUrl220(song.getAlbumLogo()));
            Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_default_music);
            DragHelper.getInstance().dragText(anchor, text, defaultIcon, icon);
            return true;
        }
        // Neither drag path is available, so the gesture is reported as unhandled.
        return false;
    }

    /**
     * A null song is refused silently; a song without flag 4 is refused with the only-cloud-songs
     * toast.
     */
    public final boolean canDragSong(SongInfo song) {
        if (song == null) return false;
        if (!song.hasFlag(4)) {
            ToastManager.getInstance().showMessageById(SmartisanApplication.getApplication(), R.string.only_cloud_song_can_drag);
            return false;
        }
        return true;
    }

    /**
     * Proceeds only when the sidebar drag is off and local drag is allowed; otherwise it returns
     * false with no side effects. The 400 thumbnail of the album logo is the cover lookup key.
     */
    public boolean dragAlbum(View anchor, AlbumInfo album) {
        if (isSidebarDragEnabled() || !isLocalDragAllowed()) {
            return false;
        }

        String text = ShareHelper2.getInstance().getShareAlbumString(SmartisanApplication.getApplication(), album.getArtistName(), album.getAlbumName(),
                album.getAlbumId());
        Bitmap icon = loadDragBitmap(MusicUtils.getThumbUrl400(album.getAlbumLogo()));
        Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_default_music);
        DragHelper.getInstance().dragText(anchor, text, defaultIcon, icon);
        return true;
    }

    /**
     * Same gating as dragAlbum. The artist name passes through MusicUtils2.getDisplayArtist before
     * the share text is built, and the raw artist logo URL is the cover key.
     */
    public boolean dragArtist(View anchor, Artist2 artist) {
        if (isSidebarDragEnabled() || !isLocalDragAllowed()) {
            return false;
        }

        String artistName = MusicUtils2.getDisplayArtist(artist.getArtistName());
        String text = ShareHelper2.getInstance().getShareArtistString(SmartisanApplication.getApplication(), artistName,
                artist.getArtistId());
        Bitmap icon = loadDragBitmap(artist.getArtistLogo());
        Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_default_music);
        DragHelper.getInstance().dragText(anchor, text, defaultIcon, icon);
        return true;
    }

    /**
     * Same gating as dragAlbum; the collection is shared with its user name, and the 400 thumbnail
     * of the collection logo is the cover key.
     */
    public boolean dragCollection(View anchor, MusicCollection collection) {
        if (isSidebarDragEnabled() || !isLocalDragAllowed()) {
            return false;
        }

        String text = ShareHelper2.getInstance().getShareCollectString(SmartisanApplication.getApplication(), collection.getUserName(),
                collection.getCollectionName(), collection.getCollectionId());
        Bitmap icon = loadDragBitmap(MusicUtils.getThumbUrl400(collection.getCollectionLogo()));
        Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_default_music);
        DragHelper.getInstance().dragText(anchor, text, defaultIcon, icon);
        return true;
    }

    /**
     * Defaults deferSyncSongInfo to true, so sidebar drags mark the SongInfo with flag 2.
     */
    public boolean dragTrack(View anchor, Track track) {
        return dragTrack(anchor, track, true);
    }

    /**
     * On the sidebar path the drag is started asynchronously by dragToSelf and true is returned at
     * once. On the local path the file must exist and have a non-empty, non-cua MIME type, and the
     * cover comes only from the image memory cache.
     */
    public boolean dragTrack(View anchor, Track track, boolean deferSyncSongInfo) {
        if (isSidebarDragEnabled()) {
            dragToSelf(anchor, track, deferSyncSongInfo);
            return true;
        } else if (isLocalDragAllowed()) {
            String path = track.getPath();
            String mimeType = track.getMimeType();
            Logger.debug("dragLocalSong path ==" + path + ",mimeTYpe ==" + mimeType);
            // Local drags need a non-empty path and MIME type and an existing file, and the
            // "audio/x-mitara-cua" type is excluded.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mimeType)
                    || !new File(path).exists() || "audio/x-mitara-cua".equals(mimeType)) {
                return false;
            }
            Bitmap loadedCoverBitmap = loadDragBitmap(ImageGetter.getTrackAlbumKey(track));
            Bitmap currentBitmap = getCachedBitmap();
            dragFile(anchor, new File(track.getPath()), track.getMimeType(), currentBitmap, loadedCoverBitmap);
            return true;
        }
        return false;
    }

    /**
     * Converts the track to SongInfo, serializes it, and asynchronously loads its album art at
     * drag icon size. The drag starts only inside the loader callbacks: on success with the
     * center-cropped cover, on failure with the default drag art, and never on cancellation. The
     * JSON is built before loading, so it carries the flag state at call time.
     */
    public final void dragToSelf(final View anchor, final Track track, final boolean deferSyncSongInfo) {
        SongInfo songInfo = ShareHelper2.toSongInfo(track);
        if (deferSyncSongInfo) {
            songInfo.addFlag(2);
        }
        final String jsonSong = new Gson().toJson(songInfo);
        // The pixel dimension is truncated to int, e.g. 96.5 becomes 96, and is used for both
        // sides of the square crop.
        final int coverSize = (int) context.getResources().getDimension(R.dimen.drag_icon_size);
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // Covers are kept in memory only, decoded as RGB_565 and scaled exactly, with the small
        // default album drawable shown for failed or empty URIs.
        optionsBuilder.cacheOnDisk(false);
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        optionsBuilder.showImageOnFail(R.drawable.default_album_small);
        optionsBuilder.showImageForEmptyUri(R.drawable.default_album_small);
        optionsBuilder.extraForDownloader(ImageGetter.uriProcessor);
        optionsBuilder.extraForDownloader(Integer.valueOf(R.drawable.default_album_small));
        DisplayImageOptions displayOptions = optionsBuilder.build();
        String key = ImageGetter.getTrackAlbumKey(track);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(key, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.drag_default_album_art);
                Bitmap current = getCachedBitmap();
                // A failed load still starts the drag, using the default drag album art as the
                // cover.
                ShareFolder.newDragFolderContent(SongInfo.class, jsonSong).call();
                dragLocalTrack(anchor, track, current, defaultIcon);
                Logger.debug("dragToSelf load failed:  " + imageUri + "  " + failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Crops the loaded art to a coverSize square before it becomes the drag cover.
                Bitmap circleBitmap = ImageGetter.centerCropBitmap(bitmap, coverSize, coverSize);
                Bitmap currentBitmap = getCachedBitmap();
                ShareFolder.newDragFolderContent(SongInfo.class, jsonSong).call();
                dragLocalTrack(anchor, track, currentBitmap, circleBitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.debug("dragToSelf load cancel:  " + imageUri);
            }
        });
    }

    public final void dragText(View anchor, CharSequence text, Bitmap defaultIcon, Bitmap loadedCoverBitmap) {
        SidebarUtils.dragText(anchor, context, text, defaultIcon, loadedCoverBitmap);
    }

    public final void dragFile(View anchor, File file, String mimeType, Bitmap currentBitmap, Bitmap loadedCoverBitmap) {
        SidebarUtils.dragFile(anchor, context, file, mimeType, currentBitmap, loadedCoverBitmap);
    }

    /**
     * Sidebar drag needs all three conditions: a context, left sidebar mode, and the sidebar's
     * inner drag setting.
     */
    public boolean isSidebarDragEnabled() {
        return context != null && SidebarUtils.isSidebarLeftMode() && SidebarUtils.isSidebarInnerDragEnable(context);
    }

    /**
     * Gates every local drag path. Returning false makes dragAlbum, dragArtist and dragCollection
     * return false, and leaves dragSong and dragTrack with only the sidebar branch.
     */
    public final boolean isLocalDragAllowed() {
        return false;
    }

    /**
     * Looks the URL up only in the image loader's memory cache and never fetches it. An empty URL
     * or a cache miss yields the default drag album art, and the result is then scaled with
     * filtering to a square of the drag icon size.
     */
    public final Bitmap loadDragBitmap(String url) {
        Bitmap result;
        if (TextUtils.isEmpty(url)) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.drag_default_album_art);
        }
        Bitmap loadedCoverBitmap = firstNonNull(com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(url, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache()));
        result = loadedCoverBitmap != null ? loadedCoverBitmap : BitmapFactory.decodeResource(context.getResources(), R.drawable.drag_default_album_art);
        int iconSize = (int) context.getResources().getDimension(R.dimen.drag_icon_size);
        result = Bitmap.createScaledBitmap(result, iconSize, iconSize, true);
        return result;
    }

    /**
     * Returns the first non-null bitmap in list order, or null for a null, empty or all-null list.
     */
    public final Bitmap firstNonNull(List<Bitmap> bitmaps) {
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }

    /**
     * Repeats dragTrack's local validity checks because it runs later from the image loader
     * callback; an invalid track ends silently with no drag and no result.
     */
    public final void dragLocalTrack(View anchor, Track track, Bitmap currentBitmap, Bitmap loadedCoverBitmap) {
        String path = track.getPath();
        String mimeType = track.getMimeType();
        Logger.debug("dragLocalSong path ==" + path + ",mimeTYpe ==" + mimeType);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mimeType)
                || !new File(path).exists() || "audio/x-mitara-cua".equals(mimeType)) {
            return;
        }
        dragFile(anchor, new File(track.getPath()), track.getMimeType(), currentBitmap, loadedCoverBitmap);
    }

    /**
     * Returns the weakly cached default icon, decoding it again and replacing the reference when
     * it has been collected or recycled, so the caller always gets a usable bitmap.
     */
    public final Bitmap getCachedBitmap() {
        WeakReference<Bitmap> ref = cachedBitmap;
        Bitmap current = ref != null ? ref.get() : null;
        if (current == null || current.isRecycled()) {
            current = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_default_music);
            cachedBitmap = new WeakReference<Bitmap>(current);
            return current;
        }
        return current;
    }
}
