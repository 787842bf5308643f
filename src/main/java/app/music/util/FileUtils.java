/*
 * File-system helpers built on java.io. Writing text or streams first creates missing parent
 * directories through ensureParentDirectory and getParentPath. readText loads a file as one text,
 * and uniqueFileName searches for a free "(n)" variant of a path through isExistingFile and
 * indexedName. The text helpers wrap IO failures in RuntimeException, while the stream helpers
 * print them and return false.
 */
package app.music.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {
    public static boolean writeText(String filePath, String content, boolean append) {
        // Missing parent directories are created first, so the writer can open a path inside them.
        ensureParentDirectory(filePath);
        FileWriter fw = null;
        try {
            fw = new FileWriter(filePath, append);
            fw.write(content);
            fw.close();
            return true;
        } catch (IOException e) {
            // IO failures are rethrown unchecked, so callers see an exception rather than a false
            // result.
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }
    /**
     * Returns null when the path is not a regular file. Otherwise lines are joined with "\r\n" and
     * no separator follows the last line, so "a\nb\n" comes back as "a\r\nb". An unknown encoding
     * name surfaces as a RuntimeException, because its exception is an IOException.
     */
    public static StringBuilder readText(String path, String enconding) {
        File file = new File(path);
        StringBuilder builder = new StringBuilder("");

        if(!file.isFile()) {
            return null;
        }

        BufferedReader bf = null;

        try {
            InputStreamReader is = new InputStreamReader(new FileInputStream(file), enconding);
            bf= new BufferedReader(is);

            String temp = null;
            boolean first = true;
            while(null != (temp = bf.readLine())) {
               if(!first) {
                   builder.append("\r\n");
               }
               first = false;
                builder.append(temp);
            }
            bf.close();
            return builder;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if(null != bf) {
                try {
                    bf.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    public static boolean isExistingFile(String filePath) {
        if (PathUtils.isEmptyPath(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public static boolean isFileProviderUri(String uri){
        if(TextUtils.isEmpty(uri)) {
            return false;
        }
        Uri mUri = Uri.parse(uri);
        String authority = mUri.getAuthority();
        // Matches only content URIs whose authority contains "fileprovider" in any letter case.
        return "content".equals(mUri.getScheme()) && !TextUtils.isEmpty(authority) && authority.toLowerCase().contains("fileProvider".toLowerCase());
    }

    /**
     * Returns true when the directory exists or mkdirs creates it. Returns false for paths
     * PathUtils treats as root, or when creation fails.
     */
    public static boolean ensureDirectory(String path) {
        if (PathUtils.isRootPath(path)) {
            return false;
        }
        File file = new File(path);
        // it's at health state
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return file.mkdirs();
    }

    public static boolean ensureParentDirectory(String path) {
        return ensureDirectory(getParentPath(path));
    }

    public static boolean writeStream(String filePath, InputStream input) {
        return writeStream(filePath, input, false);
    }

    public static boolean writeStream(String filePath, InputStream input, boolean append) {
        if (!TextUtils.isEmpty(filePath)) {
            return writeStream(new File(filePath), input, append);
        }
        return false;
    }

    /**
     * Copies in 1024-byte chunks and closes both streams in the finally block, so the input is
     * consumed and closed on success and on failure.
     */
    public static boolean writeStream(File file, InputStream input, boolean append) {
        OutputStream output = null;
        try {
            ensureParentDirectory(file.getAbsolutePath());
            // The append flag decides whether existing file content is kept and added to, or
            // replaced.
            output = new FileOutputStream(file, append);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
            try {
                input.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    public static String getParentPath(String pathString) {
        if (PathUtils.isRootPath(pathString)) {
            return pathString;
        }
        // Takes everything before the last separator; for example, "/m/song.mp3" gives "/m", and a
        // path without a separator gives "".
        int index = pathString.lastIndexOf(File.separator);
        return index == -1 ? "" : pathString.substring(0, index);
    }

    public static boolean copyFile(String sourceFilePath, String targetFilePath) {
        // If the source cannot be opened, the method returns false before any target directory is
        // created.
        InputStream input;
        try {
            input = new FileInputStream(sourceFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return writeStream(targetFilePath, input);
    }

    /**
     * The path is returned as is when it does not exist or has no dot. Otherwise "(n)" goes before
     * the file name's last dot, or at the end when the name has none, counting up from 1:
     * "/m/song.mp3" becomes "/m/song(1).mp3", or "/m/song(2).mp3" if that exists too.
     */
    public static String uniqueFileName(String path) {
        if (!isExistingFile(path)) {
            return path;
        }
        if (!TextUtils.isEmpty(path) && path.contains(".")) {
            String dir = "";
            String fileName = path;
            int index = 1;
            int one = path.lastIndexOf(".");
            // A dot before the last separator belongs to a directory name, so the counter goes at
            // the end instead: "/m.d/song" becomes "/m.d/song(1)".
            if (one < path.lastIndexOf(File.separator)) {
                one = path.length();
            }
            String two = path.substring(0, one);
            dir = two;
            String three = path.substring(one, path.length());
            fileName = three;
            // The counter is capped, so the loop ends by index 1001 at the latest.
            for (; isExistingFile(indexedName(dir, index, fileName)); index ++) {
                if (index > 1000) {
                    break;
                }
            }
            return indexedName(dir, index, fileName);
        }
        return path;
    }

    /**
     * For example, base "/m/song", index 2 and ext ".mp3" give "/m/song(2).mp3".
     */
    public static String indexedName(String base, int index, String ext) {
        return base + "(" + index + ")" + ext;
    }
}
