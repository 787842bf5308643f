package com.ixderex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** File and directory helpers of the online layer. */
public class FileUtil {

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Makes the directory when missing; true when it exists afterwards. */
    public static boolean createNewDirectory(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean createNewDirectory(String path) {
        return path != null && createNewDirectory(new File(path));
    }

    /** Same as createNewDirectory(String): the directory is made when missing. */
    public static boolean checkDir(String path) {
        return createNewDirectory(path);
    }

    public static String getFileParent(String path) {
        return new File(path).getParent();
    }

    public static long getDirLength(String dir) {
        return getDirLength(dir, null);
    }

    /** Total size of the files directly in dir whose names end with suffix (all when null). */
    public static long getDirLength(String dir, String suffix) {
        long length = 0;
        for (File f : listFiles(dir, suffix)) {
            length += f.length();
        }
        return length;
    }

    public static long removeOldFiles(String dir, long bytesToFree) {
        return removeOldFiles(dir, bytesToFree, null);
    }

    /**
     * Deletes the least recently modified files of dir (ending with suffix, all when null) until
     * bytesToFree bytes are freed. Returns the number of files deleted.
     */
    public static long removeOldFiles(String dir, long bytesToFree, String suffix) {
        File[] files = listFiles(dir, suffix);
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long freed = 0;
        long removed = 0;
        for (File f : files) {
            if (freed >= bytesToFree) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                freed += len;
                removed++;
            }
        }
        return removed;
    }

    /** Deletes the directory with everything in it. */
    public static void delDirectory(String path) {
        File dir = new File(path);
        clearDir(path);
        dir.delete();
    }

    /** Deletes everything in the directory and keeps the directory. */
    public static void clearDir(String path) {
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                delDirectory(f.getAbsolutePath());
            } else {
                f.delete();
            }
        }
    }

    /** Deletes the unfinished download "path.suffix" left beside each given file path. */
    public static void clearFiles(ArrayList<String> paths, String suffix) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path != null) {
                new File(path + "." + suffix).delete();
            }
        }
    }

    public static void writeStringToFile(File file, String text, boolean append) {
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(text);
        } catch (IOException e) {
            LogUtil.e("FileUtil", e);
        }
    }

    /** Copies the stream into path and closes it; returns path, or null when nothing was written. */
    public static String writeToFile(InputStream in, String path) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in; FileOutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        return path;
    }

    static File[] listFiles(String dir, final String suffix) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return new File[0];
        }
        ArrayList<File> list = new ArrayList<>();
        for (File f : files) {
            if (f.isFile() && (suffix == null || f.getName().endsWith(suffix))) {
                list.add(f);
            }
        }
        return list.toArray(new File[0]);
    }
}
