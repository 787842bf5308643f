package com.ixderex.music.cache;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;

import com.ixderex.music.cache.codec.CacheFileCodec;
import com.ixderex.music.cache.codec.CacheFileUtils;

import java.io.FileInputStream;

/**
 * Cache Manager.
 */
public class CacheManager {

    /**
     * 读取缓存文件数据的回调.
     */
    @Keep
    public interface GetFileCallback {
        /**
         * Decode codes reach onError, except DECODE_NOT_ENCODE_FILE, which decodeFile routes to
         * notEncode. NOT_WRITE_PERMISSION has the same value, 10001, as in CreateFileCallback.
         */
        int NOT_WRITE_PERMISSION = 10001;
        int DECODE_SRC_FILE_NOT_FOUND = 2001;
        int DECODE_UNKOWN_ERROR = 2002;
        int DECODE_READ_FILE_LENGTH_ERROR = 2003;
        int DECODE_READ_ENCODE_BYTES_LENGTH_ERROR = 2004;
        int DECODE_READ_ENCODE_BYTES_ERROR = 2005;
        int DECODE_READ_SONG_ID_ERROR = 2006;
        int DECODE_FILE_STREAM_ERROR = 2007;
        int DECODE_NOT_ENCODE_FILE = 2008;

        /**
         * 读取缓存文件出错
         *
         * @param errorCode 错误码
         * @param src       源文件
         */
        void onError(int errorCode, String src);

        /**
         * 不是加密文件.
         *
         * @param src 源文件
         */
        void notEncode(String src);

        /**
         * 已解密的数据超过 1MB 时回调, 返回解密文件的输入流.
         *
         * @param stream 解密文件的输入流
         * @param length 文件真实长度
         */
        void onStart(FileInputStream stream, long length);

        /**
         * 解密完成, 返回解密文件的输入流.
         *
         * @param stream 解密文件的输入流
         * @param length 文件真实长度
         */
        void onComplete(FileInputStream stream, long length);
    }

    /**
     * 创建缓存文件的回调
     */
    @Keep
    public interface CreateFileCallback {
        /**
         * 权限不足
         */
        int NOT_WRITE_PERMISSION = 10001;

        /**
         * 加密目标文件Exception
         */
        int ENCODE_SRC_FILE_NOT_FOUND = 3001;

        /**
         * 加密其他Exception
         */
        int ENCODE_UNKOWN_ERROR = 3002;

        /**
         * 加密编码如果返回空数据.抛出
         */
        int ENCODE_BYTES_ERROR = 3003;

        /**
         * 加密发生错误
         *
         * @param errorCode 错误码
         * @param src       目标文件
         * @param dest      加密后的文件
         */
        void onError(int errorCode, String src, String dest);

        /**
         * 开始加密
         *
         * @param src  目标文件
         * @param dest 加密后的文件
         */
        void onStart(String src, String dest);

        /**
         * 加密完成
         *
         * @param src  目标文件
         * @param dest 加密后的文件
         */
        void onComplete(String src, String dest);
    }

    public static volatile CacheManager instance;
    public Context context;

    // 缓存目录
    public String cacheDir;

    public CacheFileCodec fileCodec = new CacheFileCodec();

    /**
     * 返回默认实例, 单例模式
     *
     * @return 自身实例
     */
    @Keep
    public static CacheManager getInstance() {
        // The first call creates the instance. Later calls return that same object without taking
        // the lock.
        if (null != instance) {
            return instance;
        }
        synchronized (CacheManager.class) {
            if (null == instance) {
                instance = new CacheManager();
            }
        }
        return instance;
    }

    /**
     * 初始化单例, 以及缓存目录
     *
     * @param context  Context
     * @param cacheDir 缓存目录
     */
    @Keep
    public void init(Context context, String cacheDir) {
        // Must run before any getFile. With a null context, hasWritePermission returns false, and
        // every call reports NOT_WRITE_PERMISSION.
        this.context = context;
        this.cacheDir = cacheDir;
    }

    public String getCacheDir() {
        return this.cacheDir;
    }

    /**
     * 加密文件.
     *
     * @param songId   歌曲ID
     * @param src      原始文件
     * @param dest     缓存文件
     * @param callback 回调,请查看 {@link CreateFileCallback}
     */

    @Keep
    public void getFile(long songId, String src, String dest, CreateFileCallback callback) {
        // A denied permission is reported through the callback, and no file is read or written.
        if (!hasWritePermission(this.context)) {
            callback.onError(CreateFileCallback.NOT_WRITE_PERMISSION, src, dest);
            return;
        }
        this.fileCodec.encodeFile(songId, src, dest, callback);
    }

    /**
     * Same as the overload above, but songInfo is stored as an encrypted chunk after the header
     * and can be read back with getSongInfo. A null songInfo stores an empty chunk.
     */
    @Keep
    public void getFile(long songId, byte[] songInfo, String src, String dest, CreateFileCallback callback) {
        if (!this.hasWritePermission(this.context)) {
            callback.onError(CreateFileCallback.NOT_WRITE_PERMISSION, src, dest);
            return;
        }
        this.fileCodec.encodeFile(songId, songInfo, src, dest, callback);
    }

    /**
     * 读取缓存文件, 解密到缓存目录.
     *
     * @param src      缓存文件
     * @param callback 回调,请查看 {@link GetFileCallback}
     */
    @Keep
    public void getFile(String src, GetFileCallback callback) {
        if (!hasWritePermission(this.context)) {
            callback.onError(GetFileCallback.NOT_WRITE_PERMISSION, src);
            return;
        }
        // The output directory comes from the context, not from the cacheDir given to init.
        String dest = CacheFileUtils.getCacheDirPath(context);
        this.fileCodec.decodeFile(src, dest, callback);
    }

    /**
     * There is no permission check here. Returns null if src is missing, lacks the magic, stored
     * no songInfo, or fails to read.
     */
    @Keep
    public byte[] getSongInfo(String src) {
        return this.fileCodec.loadSongInfo(src);
    }

    /**
     * 版本大于6.0, 检测是否有 WRITE_EXTERNAL_STORAGE 权限
     * <6.0 返回true
     */
    private boolean hasWritePermission(Context context) {
        if (context == null) {
            return false;
        }
        // API 23 is Android 6.0, where runtime permissions begin. Older versions grant the
        // permission at install time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

}
