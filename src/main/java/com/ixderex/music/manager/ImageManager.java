/*
 * Loads images for views or callbacks through one shared instance with two cache levels: soft
 * references held in an LruCache2 in memory, and files in a cache directory. A request builds an
 * MD5 key from the URL and its size and shape options. It stores a callback in the static
 * callbacks map under that key plus a timestamp, then runs load on ImageThreadPool. load tries
 * memory, then the cached file, then downloads to that file, and keeps the resulting Image in
 * memory. The worker posts the result to handler, which calls the matching callback once and
 * removes it.
 */
package com.ixderex.music.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixderex.java.LruCache2;
import com.ixderex.music.Re;
import com.ixderex.music.net.MIMEException;
import com.ixderex.music.net.NetClient;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.OutOfMemoryHandler;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片加载管理系统，具有2级缓存机制：由LruCache保存的Bitmap一级缓存、以及本地文件二级缓存
 * 
 */
public class ImageManager {
    public static final String TAG = "ImageManager";

    public static final String POSTFIX_PNG = ".png";
    public static final String POSTFIX_JPG = ".jpg";

    /**
     * Action of the broadcast that the receiver registered in the constructor listens for; when it
     * arrives, the memory cache is trimmed.
     */
    public static final String ACTION_OOM_OCCURRED = "com.ixderex.travel.OOM_OCCURRED";
    /**
     * Default disk budget: 50 × 1024 × 1024 = 52,428,800 bytes. validate deletes old files once
     * the directory grows past sMaxSpaceSize.
     */
    private static final long MAX_SPACE_SIZE = 1024 * 1024 * 50;
    /**
     * Set by the constructor under the app's files directory; getFilePath also uses it for
     * temporary UUID-named files when sCacheDir fails FileUtil.checkDir.
     */
    public static String CACHE_DIR;

    /**
     * Volatile for the double-checked locking in getInstance. It is null before getInstance and
     * again after finish, and while it is null every static render and request returns without
     * doing anything.
     */
    public static volatile ImageManager instance;

    public static long sMaxSpaceSize = MAX_SPACE_SIZE;

    /**
     * Keys are per-request digests with a timestamp appended by setImage. handler removes each
     * entry after delivering it, so the map only holds requests still in flight.
     */
    public static ConcurrentHashMap<String, IImageLoadCallback> callbacks = new ConcurrentHashMap<>();

    public Context mContext;

    /**
     * Keyed by getDigest's MD5. Soft references let the garbage collector drop images under memory
     * pressure; load treats a cleared or recycled entry as a miss.
     */
    public LruCache2<String, SoftReference<Image>> mCache;

    /**
     * Active disk cache directory. The constructor sets it to CACHE_DIR, and init or setCacheDir
     * may replace it afterwards.
     */
    public static String sCacheDir;

    /**
     * Extension appended to cached file names by getFilePath, and also passed to
     * ImageUtil.getImageNameFromUrl.
     */
    public String mPostfix = POSTFIX_JPG;

    public OutOfMemoryBroadcastReceiver mOutOfMemoryBroadcastReceiver;

    /**
     * Runs on handler's thread; image is null when loading fails or the job times out.
     */
    public interface IImageLoadCallback {
        void onLoad(String url, Image image);
    }

    public ImageManager(Context context) {
        // Images evicted from the cache have their bitmaps recycled here, so an Image handed out
        // earlier can later be recycled; load checks isRecycled before reusing a cached entry.
        mCache = new LruCache2<String, SoftReference<Image>>(
                30, 10) {
            @Override
            public void recycleEldestEntry(SoftReference<Image> value) {
                if (value == null) {
                    return;
                }
                Image image = value.get();
                if (image == null) {
                    return;
                }
                LogUtil.d(TAG, "remove from cache digest : "
                        + image.getDigest());

                image.recycle();
            }
        };
        mContext = context;
        // Each new instance resets sCacheDir to this default, overwriting any directory set
        // earlier through setCacheDir.
        CACHE_DIR = mContext.getFilesDir().getAbsolutePath() + "/97ting/music_sdk/cache";
        sCacheDir = CACHE_DIR;

        // Paired with the unregistration in clear, which finish calls.
        registerOutOfMemoryBroadcastReceiver();
    }

    /**
     * After this call, the static render and request methods do nothing until getInstance or init
     * builds a new instance, which registers a fresh receiver.
     */
    public static void finish() {
        if (instance == null) {
            return;
        }
        instance.clear();
        instance = null;
    }

    public static void init(Context context) {
        init(context, POSTFIX_JPG, sCacheDir, sMaxSpaceSize);
    }

    public static void init(Context context, String postfix) {
        init(context, postfix, sCacheDir, sMaxSpaceSize);
    }

    public static void init(Context context, String postfix, long maxSpaceSize) {
        init(context, postfix, sCacheDir, maxSpaceSize);
    }

    /**
     * getInstance must run first because the constructor resets sCacheDir; applying cacheDir
     * afterwards lets the caller's directory win. The shorter overloads pass sCacheDir as it was
     * read before this call.
     */
    public static void init(Context context, String postfix, String cacheDir,
            long maxSpaceSize) {
        getInstance(context);
        if (instance == null) {
            return;
        }
        instance.mPostfix = postfix;
        // An empty cacheDir keeps the current directory, such as the one the constructor just set.
        if (!TextUtil.isEmpty(cacheDir)) {
            sCacheDir = cacheDir;
        }
        sMaxSpaceSize = maxSpaceSize;
        // Prunes the directory against the new limit right away.
        validate();
    }

    public static void render(String url, ViewGroup vg, ImageView defaultIv,
            int rawWidth, int rawHeight, int rounded, boolean cut,
            boolean force, int resDefaultIcon) {
        if (instance == null) {
            return;
        }
        // The placeholder is shown at once and stays until the loaded image is rendered over it.
        if (defaultIv != null) {
            defaultIv.setImageResource(resDefaultIcon);
        }
        // With a non-null group, setImage builds a callback that renders through
        // Image.renderToListView using this request's digest.
        instance.setImage(url, vg, defaultIv, null, rawWidth, rawHeight,
                rounded, cut, force);
    }
    public static void render(String url, ViewGroup vg, ImageView defaultIv,
            int rawWidth, int rawHeight, int rounded, boolean cut,
            boolean force) {
        
        if (instance == null) {
            return;
        }
        instance.setImage(url, vg, defaultIv, null, rawWidth, rawHeight,
                rounded, cut, force);
    }

    public static void render(String url, ImageView defaultIv, int rawWidth,
            int rawHeight, int rounded, boolean cut, boolean force,
            int resDefaultIcon) {
        if (instance == null) {
            return;
        }
        if (defaultIv != null) {
            defaultIv.setImageResource(resDefaultIcon);
        }
        // Passing a null group makes the built-in callback render straight into defaultIv.
        instance.setImage(url, null, defaultIv, null, rawWidth, rawHeight,
                rounded, cut, force);
    }

    public static void render(String url, ImageView defaultIv, int rawWidth,
            int rawHeight, int rounded, boolean cut, boolean force) {
        if (instance == null) {
            return;
        }
        instance.setImage(url, null, defaultIv, null, rawWidth, rawHeight,
                rounded, cut, force);
    }
    
    /**一般用这个
     * @param url
     * @param callback
     * @param rawWidth
     * @param rawHeight
     * @param rounded
     * @param cut
     * @param force
     * @param resDefaultIcon
     */
    public static void request(String url, IImageLoadCallback callback,
            int rawWidth, int rawHeight, int rounded, boolean cut,
            boolean force, int resDefaultIcon) {
        if (instance == null) {
            return;
        }
        // Only the caller's callback receives the result; no view is tagged or updated.
        instance.setImage(url, null, null, callback, rawWidth, rawHeight,
                rounded, cut, force);
    }

    /**一般用这个
     * @param url
     * @param callback
     * @param rawWidth
     * @param rawHeight
     * @param rounded
     * @param cut
     * @param force
     */
    public static void request(String url, IImageLoadCallback callback,
            int rawWidth, int rawHeight, int rounded, boolean cut,
            boolean force) {
        if (instance == null) {
            return;
        }
        instance.setImage(url, null, null, callback, rawWidth, rawHeight,
                rounded, cut, force);
    }

    /**
     * OutOfMemoryHandler receives the context on every call made while no instance exists, before
     * the lock is taken.
     */
    public static ImageManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        OutOfMemoryHandler.setContext(context);

        synchronized (ImageManager.class) {
            if (instance == null) {
                instance = new ImageManager(context);
            }
        }
        return instance;
    }

    public static void setMaxSpaceSize(long maxSpaceSize) {
        sMaxSpaceSize = maxSpaceSize;

        validate();
    }

    /**
     * Example: with a 60 MiB directory and the 50 MiB default, removeOldFiles is asked to free 10
     * MiB; at or below the limit, nothing is removed.
     */
    public static void validate() {
        LogUtil.d(TAG, "validate()");

        // If the directory check fails, nothing is measured or pruned.
        boolean dirExist = FileUtil.checkDir(sCacheDir);
        if (!dirExist) {
            return;
        }

        long length = FileUtil.getDirLength(sCacheDir);
        LogUtil.d(TAG, "dir length of " + sCacheDir + " is : " + length);

        long numRemoved = 0;
        if (length > sMaxSpaceSize) {
            numRemoved = FileUtil.removeOldFiles(sCacheDir, length
                    - sMaxSpaceSize);
        }
        LogUtil.d(TAG, "number of files removed : " + numRemoved);
    }

    public static void setCacheDir(String cacheDir) {
        sCacheDir = cacheDir;
        validate();
    }

    /**
     * Deletes only the disk cache; entries already in memory stay usable.
     */
    public void clearCache() {
        FileUtil.clearDir(sCacheDir);
    }

    public void clear() {
        // Unregistered before the empty-cache check so the receiver is always released, even when
        // nothing is cached.
        unRegisterOutOfMemoryBroadcastReceiver();
        if (mCache == null || mCache.isEmpty()) {
            return;
        }
        LogUtil.d(TAG, mCache.toString());
        mCache.evictAll();
    }

    /**
     * Images without a digest are skipped because the digest is the cache key.
     */
    private void put(Image image) {
        if (image == null || mCache == null
                || TextUtil.isEmpty(image.getDigest())) {
            return;
        }
        LogUtil.d(TAG, "put into cache digest : " + image.getDigest());
        mCache.put(image.getDigest(), new SoftReference<Image>(image));
    }

    /**
     * The file name depends only on the URL and postfix, so one downloaded file serves every size
     * and shape variant. When checkDir fails, a random UUID path is returned instead, and load
     * deletes that file after decoding it.
     */
    private String getFilePath(String url) {
        boolean exist = FileUtil.checkDir(sCacheDir);

        String name = ImageUtil.getImageNameFromUrl(url, mPostfix) + mPostfix;
        String path = sCacheDir + File.separator + name;
        if (!exist) {
            path = CACHE_DIR + File.separator + UUID.randomUUID();
        }
        return path;
    }

    /**
     * Returns null for an empty URL. Otherwise it hashes the fields joined by SEPARATOR; for
     * example, url u at 100×100, rounded 0, with cut and force false hashes
     * "u-100-100-0-false-false".
     */
    private String getDigest(String url, int w, int h, int rounded, boolean cut,
                             boolean force) {
        if (TextUtil.isEmpty(url)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(SEPARATOR);
        sb.append(String.valueOf(w));
        sb.append(SEPARATOR);
        sb.append(String.valueOf(h));
        sb.append(SEPARATOR);
        sb.append(String.valueOf(rounded));
        sb.append(SEPARATOR);
        sb.append(String.valueOf(cut));
        sb.append(SEPARATOR);
        sb.append(String.valueOf(force));
        return MD5Util.encode(sb.toString());
    }

    private Image load(String url, int w, int h, int rounded, boolean cut,
            boolean force) {
        if (TextUtil.isEmpty(url)) {
            return null;
        }
        // One missing dimension copies the other: w=0, h=200 becomes 200×200. If both are 0, they
        // stay 0.
        if (w == 0) {
            w = h;
        }
        if (h == 0) {
            h = w;
        }
        // Computed after normalizing, so requests of 0×200 and 200×200 share one cache entry.
        String digest = getDigest(url, w, h, rounded, cut, force);
        // load from memory
        SoftReference<Image> ref = mCache.get(digest);
        Image image = null;
        if (ref != null) {
            image = ref.get();
        }
        if (image == null) {
            LogUtil.d(TAG, "image not found in cache : " + digest);
        }
        if (image != null) {
            LogUtil.d(TAG, "load from memory : " + digest);
            LogUtil.d(TAG, "mImages.size() : " + mCache.size());
            // A recycled bitmap cannot be drawn, so the stale entry is removed and loading falls
            // through to the file.
            if (!image.isRecycled()) {
                return image;
            }
            mCache.remove(digest);
            LogUtil.d(TAG, "img recycled! digest: " + digest);
        }

        // load from file
        boolean exist = FileUtil.checkDir(sCacheDir);

        String filePath = getFilePath(url);
        Bitmap bitmap;
        // A null result sends the request on to the network.
        bitmap = ImageUtil.revise(filePath, w, h, rounded, cut, force);
        if (bitmap != null) {

            LogUtil.d(TAG, "load from file : " + digest + " filepath : "
                    + filePath);
        }
        // load from net
        if (bitmap == null) {
            try {
                LogUtil.d(TAG, "load from net : " + digest);

                // The download is written to the same path that the next line reads, so a
                // successful fetch also fills the disk cache.
                download(url, filePath);
                bitmap = ImageUtil.revise(filePath, w, h, rounded, cut, force);
                // The temporary UUID file is not kept because it lies outside the pruned cache
                // directory.
                if (!exist) {
                    FileUtil.deleteFile(filePath);
                }
            }catch(Exception ex){
                LogUtil.d(TAG, "load() Exception : " + ex.getMessage());
            }
        }
        if (bitmap == null) {
            return null;
        }
        // The Image carries the digest so put can key it in the cache.
        image = Image.create(bitmap, digest);

        put(image);

        return image;
    }

    /**
     * Streams the URL into filePath; an IOException from writing propagates to load's catch.
     */
    private String download(String url, String filePath) throws IOException {
        if (TextUtil.isEmpty(url)) {
            return null;
        }
        LogUtil.d(TAG, url);
        InputStream dis = null;
        try {
            dis = NetClient.getStreamFromUrl(mContext, url, IMAGE);
        } catch (MIMEException e) {

            e.printStackTrace();
        }
        return FileUtil.writeToFile(dis, filePath);
    }

    /**
     * SEPARATOR joins the fields in getDigest; the other three constants are the Bundle keys that
     * the worker and handler share.
     */
    public static final String SEPARATOR = "-";
    public static final String IMAGE = "image";
    public static final String URL = "url";
    public static final String IMAGE_DIGEST = "image_digest";

    /**
     * Handler(Callback) binds to the Looper of the thread constructing ImageManager, so callbacks
     * run on that thread, which must have a Looper.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            String url = bundle.getString(URL);
            String digest = bundle.getString(IMAGE_DIGEST);
            Image image = bundle.getParcelable(IMAGE);

            // Removing the entry after the first delivery means a second message for the same
            // digest, such as a timeout after success, finds no callback.
            IImageLoadCallback cb = callbacks.get(digest);
            if (cb != null) {
                cb.onLoad(url, image);
            }
            callbacks.remove(digest);

            return true;
        }
    });

    private void setImage(final String url, ViewGroup group,
            ImageView defaultIv, IImageLoadCallback cb, final int w,
            final int h, final int rounded, final boolean cut,
            final boolean force) {

        // Without a view or callback there is nowhere to deliver the image.
        if ((defaultIv == null && cb == null) || TextUtil.isEmpty(url)) {
            return;
        }
        // Appending the time gives each request its own callback entry even when it asks for the
        // same image as an earlier one.
        String digest = getDigest(url, w, h, rounded, cut, force)
                + Long.toString(System.currentTimeMillis());
        if (defaultIv != null) {
            // The view's tag records the digest of its newest request.
            defaultIv.setTag(digest);
        }
        // With no caller callback, a rendering callback is built for the group if given, otherwise
        // for the ImageView.
        if (cb == null) {
            if (group == null) {
                cb = getCallback(defaultIv, digest);
            } else {
                cb = getCallback(group, digest);
            }
        }

        callbacks.put(digest, cb);

        startImageLoad(url, digest, w, h, rounded, cut, force);
    }

    private void startImageLoad(final String url,
                                 final String digest,
                                 final int w,
                                 final int h,
                                 final int mRounded,
                                 final boolean cut,
                                 final boolean force){
        // Runs off the calling thread with a 10,000 ms maximum; success and timeout both report
        // through onImageLoad.
        ImageThreadPool.submits(new Job() {

            @Override
            public void run() {
                Image image = load(url, w, h, mRounded, cut, force);

                onImageLoad(image);
            }

            @Override
            public int getMaxTime() {
                return 10000;
            }

            @Override
            public void onTimeOut() {
                onImageLoad(null);
            }

            private void onImageLoad(Image image) {
                if (image != null) {
                    LogUtil.d(TAG, "onImageLoad image " + image
                            + " loaded, digest : " + image.getDigest());
                }

                // The result travels in the message's Bundle, keyed by URL, IMAGE_DIGEST and
                // IMAGE, for handleMessage to read back.
                Message answer = handler.obtainMessage();
                Bundle b = answer.getData();
                b.putString(URL, url);
                b.putString(IMAGE_DIGEST, digest);
                b.putParcelable(IMAGE, image);
                handler.sendMessage(answer);
            }
        });
    }

    /**
     * A null view or null image is ignored, so on failure the placeholder stays.
     */
    public IImageLoadCallback getCallback(final View view, final String tag) {
        IImageLoadCallback cb = new IImageLoadCallback() {

            @Override
            public void onLoad(String url, Image image) {
                if (view == null) {
                    return;
                }
                if (image == null) {
                    return;
                }
                if (view instanceof ImageView) {
                    image.renderTo((ImageView) view, Re.id.img_tag);
                }
                if (view instanceof ViewGroup) {
                    image.renderToListView((ViewGroup) view, tag, Re.id.img_tag);
                }
            }
        };
        return cb;
    }

    private void registerOutOfMemoryBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(ACTION_OOM_OCCURRED);
        mOutOfMemoryBroadcastReceiver = new OutOfMemoryBroadcastReceiver();
        mContext.registerReceiver(mOutOfMemoryBroadcastReceiver,
                intentFilter);
        LogUtil.d(TAG, "registerOutOfMemoryBroadcastReceiver ");

    }

    private void unRegisterOutOfMemoryBroadcastReceiver() {
        if (mOutOfMemoryBroadcastReceiver != null) {
            mContext.unregisterReceiver(mOutOfMemoryBroadcastReceiver);
            // Nulling the field makes a repeated clear skip the unregister call.
            mOutOfMemoryBroadcastReceiver = null;
        }
        LogUtil.d(TAG, "unRegisterOutOfMemoryBroadcastReceiver ");
    }

    /**
     * Trims the memory cache whenever the ACTION_OOM_OCCURRED broadcast arrives.
     */
    public class OutOfMemoryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "OutOfMemoryBroadcastReceiver :" + "onReceive");
            if (mCache != null) {
                mCache.trim();
            }
        }

    }

}
