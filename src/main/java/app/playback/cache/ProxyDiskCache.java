/*
 * Caches streamed media in a DiskLruCache under BUFFER_DIR, capped at 500 MB, storing each url
 * under a file name generated from it by an MD5 generator. Writing follows beginWrite, then
 * appendChunk for each received buffer, then endWrite. sessionRef holds the single open write
 * session with its id, and calls carrying another id are refused. endWrite commits the entry only
 * when the bytes written equal the expected length, so partial downloads are discarded, and
 * readers find finished entries through findCachedFile.
 */
package app.playback.cache;

import app.music.MusicConstants;
import app.music.util.DiskLruCache;
import app.music.util.FileUtils;
import app.music.util.Logger;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.mina.core.buffer.IoBuffer;

public class ProxyDiskCache {

    private static final String TAG = "ProxyPlayer";

    /**
     * Shared cache created when the class loads; 1024 * 1024 * 500 bytes is 500 MB.
     */
    public static ProxyDiskCache sCache = new ProxyDiskCache(
            MusicConstants.BUFFER_DIR, 1024 * 1024 * 500);

    /**
     * An empty .nomedia file tells the Android media scanner to skip the buffered files in this
     * directory.
     */
    public static final File noMediaFile = new File(MusicConstants.BUFFER_DIR, ".nomedia");
    public final FileNameGenerator fileNameGenerator;
    public DiskLruCache diskCache;

    public static class WriteSession {
        public DiskLruCache.Editor entryEditor;
        public FileChannel channel;
        public long sessionId;

        public WriteSession(DiskLruCache.Editor entryEditor, FileChannel channel, long sessionId) {
            this.entryEditor = entryEditor;
            this.channel = channel;
            this.sessionId = sessionId;
        }
    }

    /**
     * Holds the single active write session; every read and swap of it happens inside a
     * synchronized block on this reference.
     */
    public final AtomicReference<WriteSession> sessionRef = new AtomicReference<WriteSession>();

    /**
     * A max size of 0 means no limit and becomes Long.MAX_VALUE; a negative size or a null
     * directory throws.
     */
    public ProxyDiskCache(String cacheDir, long cacheMaxSize) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (cacheMaxSize < 0) {
            throw new IllegalArgumentException("cacheMaxSize argument must be positive number");
        }
        if (cacheMaxSize == 0) {
            cacheMaxSize = Long.MAX_VALUE;
        }

        fileNameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();

        openDiskCache(new File(cacheDir), cacheMaxSize);
    }

    public static ProxyDiskCache getInstance() {
        return sCache;
    }

    /**
     * Opens with app version 1 and one value per entry. On an IOException the error is only logged
     * and diskCache stays null, which makes findCachedFile return null and beginWrite return
     * false.
     */
    public final void openDiskCache(File cacheDir, long maxSize) {
        try {
            diskCache = DiskLruCache.open(cacheDir, 1, 1, maxSize);
        } catch (IOException e) {
            Logger.error(TAG, e.toString());
        }
    }

    public final String generateFileName(String url) {
        return fileNameGenerator.generate(url);
    }

    public File getCacheFile(String url) {
        return findCachedFile(url);
    }

    /**
     * Returns the file at value index 0 of the snapshot the cache gives for the url's generated
     * name. The snapshot is closed in finally, but the returned File still names the file on disk.
     */
    public File findCachedFile(String url) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            if (diskCache == null) {
                return null;
            }
            snapshot = diskCache.get(generateFileName(url));
            return snapshot != null ? snapshot.getFile(0) : null;
        } catch (IOException e) {
            Logger.error(TAG, e.toString());
            return null;
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
    }

    public static void createNoMediaFile() {
        if (!noMediaFile.exists()
                && FileUtils.ensureDirectory(MusicConstants.BUFFER_DIR)) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Before starting, it ends any previous session by closing its channel and aborting its edit,
     * so only one download is written at a time. Returns false when there is no cache, no editor
     * is returned for the entry, or an I/O error occurs.
     */
    public boolean beginWrite(long sessionId, String url) {
        Logger.info(TAG, "BufferCache ... readyToWrite  >> sessionId : " + sessionId);
        synchronized (sessionRef) {
            try {
                final WriteSession old = sessionRef.get();
                if (old != null) {
                    if (old.channel != null) {
                        old.channel.close();
                    }
                    if (old.entryEditor != null) {
                        // try to release first
                        old.entryEditor.abort();
                    }
                }
                createNoMediaFile();
                final DiskLruCache.Editor cacheEditor = diskCache != null
                        ? diskCache.edit(generateFileName(url)) : null;
                if (cacheEditor == null) {
                    return false;
                }
                final FileChannel channel;
                try {
                    channel = cacheEditor.newChannel(0);
                } catch (IOException e) {
                    // Aborting here releases the entry's edit before the error reaches the outer
                    // handler.
                    cacheEditor.abort();
                    throw e;
                }
                // Records the session id that appendChunk and endWrite must present.
                sessionRef.set(new WriteSession(cacheEditor, channel, sessionId));
                return true;
            } catch (IOException e) {
                Logger.error(TAG, "BufferCache ... readyToWrite  error >> " + e.toString());
                return false;
            }
        }
    }

    /**
     * Writes the buffer's remaining bytes to the session channel only when sessionId matches the
     * open session; stale ids get false.
     */
    public boolean appendChunk(long sessionId, IoBuffer mainBuffer) {
        synchronized (sessionRef) {
            WriteSession entity = sessionRef.get();
            if (entity == null) {
                return false;
            }
            if (entity.sessionId != sessionId) {
                return false;
            }
            try {
                // copy a new buffer
                IoBuffer buffer = IoBuffer.allocate(mainBuffer.remaining());
                // mark and reset leave mainBuffer's position where it was, so the caller can still
                // use the same bytes after they are copied.
                mainBuffer.mark();
                buffer.put(mainBuffer);
                mainBuffer.reset();
                buffer.flip();
                ByteBuffer sb = buffer.buf();
                // A single FileChannel.write may write only part of the buffer, so it loops until
                // all bytes are out; force(false) then flushes the data without the file metadata.
                while (sb.hasRemaining()) {
                    entity.channel.write(sb);
                }
                entity.channel.force(false);
                return true;
            } catch (IOException e) {
                Logger.error(TAG, "BufferCache ... append  error >> " + e.toString());
            }
            return false;
        }
    }

    /**
     * Returns true once the matching session has been ended, whether its entry was committed or
     * aborted; false for no session, another session's id, or an I/O error.
     */
    public boolean endWrite(long sessionId, long length) {
        Logger.info(TAG, "BufferCache ... endWrite  >> sessionId : " + sessionId);
        synchronized (sessionRef) {
            WriteSession entity = sessionRef.get();
            try {
                if (entity == null) {
                    Logger.info(TAG, "    --- BufferCache ... endWrite  >> " + sessionId
                            + " entity == null");
                    return false;
                }
                if (entity.sessionId != sessionId) {
                    Logger.info(TAG, "    --- BufferCache ... endWrite  >> " + sessionId
                            + " entity.mSessionId != sessionId");
                    return false;
                }
                final long size;
                if (entity.channel != null) {
                    try {
                        // If this fails, the channel is closed and the edit aborted before
                        // rethrowing, so the entry is not left open.
                        size = entity.channel.size();
                        entity.channel.force(false);
                    } catch (IOException e) {
                        try {
                            entity.channel.close();
                        } finally {
                            if (entity.entryEditor != null) {
                                entity.entryEditor.abort();
                            }
                        }
                        throw e;
                    }
                    entity.channel.close();
                } else {
                    size = 0;
                }
                final DiskLruCache.Editor cacheEditor = entity.entryEditor;
                if (cacheEditor != null) {
                    // Example: an expected length of 5,000,000 with 3,200,000 bytes written aborts
                    // and drops the partial file; only an exact match commits.
                    if (length == size) {
                        Logger.info(TAG, "    --- BufferCache ... endWrite  >> " + sessionId
                                + " : success : true");
                        cacheEditor.commit();
                    } else {
                        Logger.info(TAG, "    --- BufferCache ... endWrite  >> " + sessionId
                                + " : success : false");
                        cacheEditor.abort();
                    }
                }
                return true;
            } catch (IOException e) {
                Logger.error(TAG, "BufferCache ... endWrite  error >> " + e.toString());
            } finally {
                // Clears the reference only when it still holds this session, so a call with
                // another id never ends the open session.
                if (entity != null && entity.sessionId == sessionId) {
                    sessionRef.set(null);
                }
            }
            return false;
        }
    }
}
