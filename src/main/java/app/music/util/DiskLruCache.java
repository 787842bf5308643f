/*
 * Keeps cached values as plain files in one folder, valueCount files per key named key.0, key.1
 * and so on, with no journal, so the folder's contents are the cache state. A writer gets an
 * Editor, fills its temporary files, then commits to rename them into place or aborts to delete
 * them. The editing set allows at most one Editor per key at a time. A reader gets a Snapshot of
 * the files, and the files' modification times stand for recency: get refreshes them and
 * trimToSize sorts by them.
 */
package app.music.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A size-bounded file cache: each entry is the files "key.index" in one folder. An entry is
 * written to ".tmp" files and shows only once committed. Reading an entry marks it as recently
 * used; after a commit the least recently used files go until the folder fits maxSize.
 */
public class DiskLruCache {
    public final File directory;
    public final int valueCount;
    public final long maxSize;
    /**
     * Keys with an open Editor; commit and abort remove the key again.
     */
    public final Set<String> editing = new HashSet<String>();

    public DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    public synchronized Snapshot get(String key) throws IOException {
        File[] files = new File[valueCount];
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            files[i] = new File(directory, key + "." + i);
            // An entry counts only when all of its valueCount files exist; any missing file makes
            // the whole entry absent.
            if (!files[i].isFile()) {
                return null;
            }
        }
        for (File file : files) {
            // Touching the files makes them the newest, so trimToSize deletes them last.
            file.setLastModified(now);
        }
        return new Snapshot(files);
    }

    /** Null while another editor holds the key. */
    public synchronized Editor edit(String key) throws IOException {
        // Set.add returns false for a key already present, which is how a second editor for the
        // same key is refused.
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    public final synchronized void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        final Map<File, Long> stamps = new HashMap<File, Long>();
        for (File file : files) {
            size += file.length();
            stamps.put(file, file.lastModified());
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(stamps.get(a), stamps.get(b));
            }
        });
        // The oldest files go first until the total fits; e.g. with maxSize 100 and files of 60
        // (oldest), 50 and 30 bytes, the total is 140, and deleting the 60 leaves 80. Temporary
        // files are never deleted here, because an Editor may still be writing them.
        for (int i = 0; i < files.length && size > maxSize; i++) {
            if (!files[i].getName().endsWith(".tmp")) {
                size -= files[i].length();
                files[i].delete();
            }
        }
    }

    public class Editor {
        public final String key;

        public Editor(String key) {
            this.key = key;
        }

        public File tempFile(int index) {
            return new File(directory, key + "." + index + ".tmp");
        }

        public FileChannel newChannel(int index) throws IOException {
            // Opening in rw mode creates the file if needed; the caller closes the returned
            // channel.
            return new RandomAccessFile(tempFile(index), "rw").getChannel();
        }

        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                try {
                    for (int i = 0; i < valueCount; i++) {
                        File target = new File(directory, key + "." + i);
                        // The old file is deleted first so that the rename can take its name.
                        target.delete();
                        if (!tempFile(i).renameTo(target)) {
                            throw new IOException("cannot commit " + target);
                        }
                    }
                } finally {
                    // The key is released even when a rename fails, so a new edit can start; the
                    // trim after it runs only when the whole commit succeeds.
                    editing.remove(key);
                }
                trimToSize();
            }
        }

        public void abort() {
            synchronized (DiskLruCache.this) {
                for (int i = 0; i < valueCount; i++) {
                    // Deletes only this key's temporary files, so any committed entry stays.
                    tempFile(i).delete();
                }
                editing.remove(key);
            }
        }
    }

    public static class Snapshot {
        public final File[] files;

        public Snapshot(File[] files) {
            this.files = files;
        }

        public File getFile(int index) {
            return files[index];
        }

        public void close() {
        }
    }
}
