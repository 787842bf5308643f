/*
 * Sets up the shared Universal Image Loader instance for cover art and removes entries from its
 * caches. initImageLoader reads the grid cell size from resources before building the loader,
 * because both the memory-cache cap and the memory-cache extra options depend on baseSize and
 * cellSize. resetImageLoader destroys the loader and rebuilds it with the sizes already stored.
 * Two fixed three-thread pools with LIFO queues serve network loads and cached loads, images go to
 * an unlimited disk cache under an album-art folder, and CoverDownloader turns album-art content
 * URIs and processer-backed keys into streams, using openArtStream to read a cover file or a
 * track's embedded picture.
 */
package app.data2;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.StorageUtils;

import com.mitara.music.R;
import com.nostra13.universalimageloader.URIUtils.BusinessLogicProcesser;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Track;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoaderConfig {
    /**
     * Created eagerly; baseSize and cellSize stay 0 until initImageLoader runs.
     */
    public static final ImageLoaderConfig instance = new ImageLoaderConfig();
    public int baseSize;
    public int cellSize;

    public static ImageLoaderConfig getInstance() {
        return instance;
    }

    public void initImageLoader(Context app) {
        Resources res = app.getResources();
        // cellSize is set equal to baseSize, so the extra options and the cap in
        // calculateMemoryCacheSize both treat a cell as a square of this dimension.
        this.baseSize = res.getDimensionPixelSize(R.dimen.gridview_item_ccontainer_height);
        this.cellSize = this.baseSize;
        this.createImageLoader(app);
    }

    public void resetImageLoader(final Context app) {
        // destroy clears the current configuration, so the init call inside createImageLoader
        // installs the new one.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        this.createImageLoader(app);
    }

    public int getCellSize() {
        return this.cellSize;
    }

    public void createImageLoader(final Context app) {
        // With a LIFO deque, the most recently queued load task is taken first by the pool.
        com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque<Runnable> queue = new com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque<Runnable>();
        // Core and maximum are both 3 with a 0 ms keep-alive, so the pool holds three threads;
        // with DiscardPolicy a rejected task is dropped silently instead of throwing.
        ThreadPoolExecutor loadExecutor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, queue, new ThreadFactory() {
            public AtomicInteger counter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // Threads are numbered from 1 within each pool, e.g. the first network thread is
                // Image-net_1 and the second Image-net_2.
                int index = counter.incrementAndGet();
                return new Thread(r, "Image-net_" + index);
            }
        }, new ThreadPoolExecutor.DiscardPolicy());

        com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque<Runnable> cacheQueue = new com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque<Runnable>();
        // Same shape as the network pool, handed to the library as the executor for images already
        // cached, so those loads run on their own three threads.
        ThreadPoolExecutor cacheExecutor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, cacheQueue, new ThreadFactory() {
            public AtomicInteger counter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                int index = counter.incrementAndGet();
                return new Thread(r, "Image-cache_" + index);
            }
        }, new ThreadPoolExecutor.DiscardPolicy());

        // The disk cache folder comes from StorageUtils using a settings key and the album-art
        // path; openArtStream recognises files under this same path segment.
        File storageFile = StorageUtils.getStorageFile(app, "storage_path_music", "/smartisan/music/albumart/");
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(app);
        builder.threadPoolSize(4);
        builder.taskExecutor(loadExecutor);
        builder.taskExecutorForCachedImages(cacheExecutor);
        // Disk files are named by the MD5 of the image key, so clearImageCache can remove an entry
        // by passing the same uri.
        builder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        builder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(storageFile));
        // Size in bytes from calculateMemoryCacheSize, which already needs baseSize and cellSize
        // set.
        builder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(calculateMemoryCacheSize(app)));
        // Bitmaps kept in the memory cache are limited to baseSize by cellSize pixels.
        builder.memoryCacheExtraOptions(this.baseSize, this.cellSize);
        // Built on the application context from SmartisanApplication rather than on the app
        // argument.
        builder.imageDownloader(new CoverDownloader(SmartisanApplication.getApplication()));

        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = builder.build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    public int getBaseSize() {
        return baseSize;
    }

    /**
     * Takes one eighth of the large memory class in bytes, capped at 300 cells of baseSize by
     * cellSize pixels at 4 bytes each. Example: a 512 MB class gives 512*1024*1024/8 = 67,108,864;
     * with baseSize 300 the cap is 300*300*4*300 = 108,000,000, so 67,108,864 is returned. While
     * baseSize is still 0 the cap, and so the result, is 0.
     */
    public final int calculateMemoryCacheSize(Context app) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getLargeMemoryClass();
        int size = memoryClass * 1024 * 1024 / 8;
        int max = baseSize * cellSize * 4 * 300;
        return size > max ? max : size;
    }

    /**
     * Removes uri from the disk cache, then from memory either the bare uri key or one key per
     * target size; an empty or null uri does nothing.
     */
    public void clearImageCache(String uri, com.nostra13.universalimageloader.core.assist.ImageSize... targetSizes) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        StringBuilder log = new StringBuilder(uri);
        log.append(":");
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().remove(uri);
        // Memory keys built by MemoryCacheUtils.generateKey add the size to the uri, so with no
        // sizes only an entry stored under the bare uri is removed.
        if (targetSizes == null || targetSizes.length == 0) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().remove(uri);
        } else {
            int length = targetSizes.length;
            for (int i = 0; i < length; i++) {
                String memoryCacheKey = com.nostra13.universalimageloader.utils.MemoryCacheUtils.generateKey(uri, targetSizes[i]);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().remove(memoryCacheKey);
                log.append("[");
                log.append(targetSizes[i].toString());
                log.append("]");
            }
        }
        // The log shows the uri followed by each size in brackets.
        Logger.info("clear image cache: " + log.toString());
    }

    /**
     * Image downloader for covers: content and other-source requests are handled here, and all
     * remaining schemes go to BaseImageDownloader.
     */
    public class CoverDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {
        public CoverDownloader(Context av) {
            super(av);
        }

        @Override
        public InputStream getStreamFromContent(String uri, Object extra) throws FileNotFoundException {
            // Album-art URIs end in the album id; an id of zero or less, or an album with no local
            // track, falls back to the base content lookup.
            if (uri.contains("media/external/audio/albumart")) {
                long albumId = ContentUris.parseId(Uri.parse(uri));
                if (albumId <= 0) {
                    return super.getStreamFromContent(uri, extra);
                }
                Track track = MusicUtils2.getTrackByAlbumId(albumId);
                if (track != null) {
                    // openArtStream returns null when the file is missing, empty or has no
                    // picture, and that null is returned here without the base fallback.
                    return ImageLoaderConfig.this.openArtStream(track.getPath());
                }
                return super.getStreamFromContent(uri, extra);
            }
            return super.getStreamFromContent(uri, extra);
        }

        @Override
        public InputStream getStreamFromOtherSource(String uri, Object extra) throws IOException {
            // An Integer extra is read as a raw resource id of the app.
            if (extra instanceof Integer) {
                return context.getResources().openRawResource((int) extra);
            }
            // A processer extra turns an album key into its local cover, else into a network image
            // that is kept in the disk cache and whose path it records.
            if (extra instanceof BusinessLogicProcesser) {
                BusinessLogicProcesser processer = (BusinessLogicProcesser) extra;
                Uri art = processer.getArtCoverUri(uri);
                InputStream in = null;
                try {
                    in = art == null ? null : getStream(art.getScheme() == null ? Scheme.FILE.wrap(art.toString()) : art.toString(), null);
                } catch (IOException e) {
                    // A local cover that cannot be opened leaves in null, so the network path
                    // below is tried instead.
                    e.printStackTrace();
                }
                // processUri is asked for a network address only when no local stream was opened.
                String url = in == null ? processer.processUri(uri) : null;
                if (url != null) {
                    // The image is saved under the key first, so that the recorded path exists.
                    DiskCache cache = ImageLoader.getInstance().getDiskCache();
                    InputStream net = getStream(url, null);
                    try {
                        cache.save(uri, net, null);
                    } finally {
                        // The network stream is closed whether or not the save succeeds; the
                        // caller gets a stream on the cached file instead.
                        net.close();
                    }
                    // The path recorded is the disk-cache file for key uri, named by the MD5
                    // generator.
                    processer.savePathToDb(uri, cache.get(uri).getPath());
                    in = new FileInputStream(cache.get(uri));
                }
                if (in == null) {
                    // Neither the local cover nor the network produced a stream, so the key is
                    // reported as not found.
                    throw new FileNotFoundException(uri);
                }
                return in;
            }
            // unsupported source: the base implementation is not expected to return
            super.getStreamFromOtherSource(uri, extra);
            throw null;
        }

        /**
         * Delegates unchanged; the base getStream picks getStreamFromContent or
         * getStreamFromOtherSource by the uri's scheme.
         */
        @Override
        public InputStream getStream(String uri, Object extra) throws IOException {
            return super.getStream(uri, extra);
        }
    }


    /**
     * Returns a buffered file stream for files under the album-art folder, otherwise the file's
     * embedded picture read by MediaMetadataRetriever. Returns null for a missing or empty file, a
     * file without a picture, or when opening or setDataSource fails.
     */
    public final InputStream openArtStream(String filePath) {
        MediaMetadataRetriever retriever = null;
        try {
            File file = new File(filePath);
            if (file.exists() && file.length() > 0) {
                // Files already in the album-art folder are image files, so no metadata extraction
                // is needed and no retriever is created.
                if (filePath.contains("/smartisan/music/albumart/")) {
                    InputStream looksInputStream = new BufferedInputStream(new FileInputStream(file));
                    return looksInputStream;
                }
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                byte[] art = retriever.getEmbeddedPicture();
                if (art != null) {
                    return new ByteArrayInputStream(art);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } finally {
            // Releases the retriever on every path that created it, including the return of an
            // embedded picture.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
