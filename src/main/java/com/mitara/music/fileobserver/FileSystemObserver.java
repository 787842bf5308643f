/*
 * Watches a directory tree by keeping one SingleFileObserver per directory, since a FileObserver
 * sees only the direct children of its own path. Each child observer joins its directory to the
 * relative name it receives and forwards the event to the outer onEvent. That method logs the
 * event and, when a directory is created, walks it to add observers and reports its files through
 * the abstract onScanedFile. startWatching and stopWatching build and tear down the list, and a
 * null list means stopped. Four fixed paths under external storage, with their subtrees, are never
 * watched.
 */
package com.mitara.music.fileobserver;

import android.os.Environment;
import android.os.FileObserver;

import app.music.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Watches a directory tree recursively by attaching one observer to each subdirectory.
 */
public abstract class FileSystemObserver extends FileObserver {

    /**
     * Combines the bit 0x40000000 with CREATE. An event matches this case only when both bits are
     * set, and a plain CREATE takes the CREATE case.
     */
    public static final int MK_DIR = 0x40000000 | FileObserver.CREATE;

    public static final int RM_DIR = 0x40000000 | FileObserver.DELETE;

    /**
     * The event mask FileScannerService passes. It leaves out ACCESS, OPEN, MODIFY, ATTRIB and
     * CLOSE_NOWRITE.
     */
    public static int CHANGES_ONLY = FileObserver.CREATE | FileObserver.MOVED_FROM
            | FileObserver.MOVE_SELF | FileObserver.MOVED_TO | FileObserver.DELETE
            | FileObserver.CLOSE_WRITE;

    /**
     * Matched by exact string equality against the root path and each child's absolute path, so
     * the same directory written in another form, for example with a trailing slash, is not
     * filtered.
     */
    private final static ArrayList<String> fileFilterList = new ArrayList<String>();

    static {
        fileFilterList.add(Environment.getExternalStorageDirectory() + "/smartisan/Recorder");
        fileFilterList.add(Environment.getExternalStorageDirectory() + "/smartisan/music");
        fileFilterList.add(Environment.getExternalStorageDirectory() + "/Android");
        fileFilterList.add(Environment.getExternalStorageDirectory() + "/tencent/MicroMsg");
    }

    String mPath;
    int mMask;
    List<SingleFileObserver> mObservers;

    public FileSystemObserver(String path) {
        this(path, FileObserver.ALL_EVENTS);
    }

    public FileSystemObserver(String path, int mask) {
        super(path, mask);
        mPath = path;
        mMask = mask;
    }

    @Override
    public synchronized void startWatching() {
        if (mObservers == null) {
            mObservers = new ArrayList<SingleFileObserver>();
            // Passing false means files that already exist are not reported on the first walk.
            // Only directories that appear later have their files scanned.
            traversalDirAndStartWatching(mPath, false);
        }
    }

    private synchronized void traversalDirAndStartWatching(final String rootPath, boolean scanFile){
        // Stops a directory-creation event that arrives after stopWatching from recreating
        // observers.
        if (mObservers == null) {
            return;
        }
        // An explicit stack walks the tree depth-first without recursion. With a root /sdcard
        // holding Music/A, the pops are /sdcard, then Music, then Music/A, which adds three
        // observers.
        Stack<String> pendingDirs = new Stack<String>();
        if(fileFilterList.contains(rootPath)) {
            Logger.e("filter path : " + rootPath);
        } else {
            pendingDirs.push(rootPath);
            while (!pendingDirs.isEmpty()) {
                String currentDir = pendingDirs.pop();
                mObservers.add(new SingleFileObserver(currentDir, mMask));
                File currentFile = new File(currentDir);
                // listFiles returns null for an unreadable directory. That directory still keeps
                // its observer but contributes no children.
                File[] children = currentFile.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child.isDirectory()) {
                            if (fileFilterList.contains(child.getAbsolutePath())) {
                                Logger.e("filter path : " + child.getAbsolutePath());
                            } else {
                                if (child.getName().equals(".") || child.getName().equals("..")) {
                                    continue;
                                }
                                pendingDirs.push(child.getPath());
                            }
                        } else {
                            if (scanFile) {
                                // scanFile is true only for walks started by MK_DIR, so files
                                // already inside a newly created or moved-in directory get
                                // reported.
                                onScanedFile(child.getAbsolutePath());
                            }
                        }
                    }
                }
            }
            // Observers start only after the whole walk has finished, and the loop covers the
            // entire list, including observers added by earlier walks.
            for(SingleFileObserver sfo : mObservers) {
                sfo.startWatching();
            }
        }
    }

    @Override
    public synchronized void stopWatching() {
        if (mObservers != null) {
            for(SingleFileObserver sfo : mObservers) {
                sfo.stopWatching();
            }
            mObservers.clear();
            mObservers = null;
        }
    }

    @Override
    public void onEvent(int event, String path) {
        switch(event) {
            case FileObserver.ACCESS:
                Logger.i("NRS", "ACCESS: " + path);
                break;
            case FileObserver.ATTRIB:
                Logger.i("NRS", "ATTRIB: " + path);
                break;
            case FileObserver.CLOSE_NOWRITE:
                Logger.i("NRS", "CLOSE_NOWRITE: " + path);
                break;
            case FileObserver.CLOSE_WRITE:
                Logger.i("NRS", "CLOSE_WRITE: " + path);
                break;
            case FileObserver.CREATE:
                Logger.i("NRS", "CREATE: " + path);
                break;
            case FileObserver.DELETE:
                Logger.i("NRS", "DELETE: " + path);
                break;
            case FileObserver.DELETE_SELF:
                Logger.i("NRS", "DELETE_SELF: " + path);
                break;
            case FileObserver.MODIFY:
                Logger.i("NRS", "MODIFY: " + path);
                break;
            case FileObserver.MOVED_FROM:
                Logger.i("NRS", "MOVED_FROM: " + path);
                break;
            case FileObserver.MOVED_TO:
                Logger.i("NRS", "MOVED_TO: " + path);
                break;
            case FileObserver.MOVE_SELF:
                Logger.i("NRS", "MOVE_SELF: " + path);
                break;
            case FileObserver.OPEN:
                Logger.i("NRS", "OPEN: " + path);
                break;
            case MK_DIR:
                Logger.i("NRS", "mkdir: " + path);
                // Walks the new directory into the same list and reports the files already in it.
                traversalDirAndStartWatching(path, true);
                break;
            case RM_DIR:
                Logger.i("NRS", "rm dir: " + path);
                break;
            default:
                Logger.i("NRS", "DEFAULT(" + event + "): " + path);
                break;
        }
    }

    /**
     * Called with the absolute path of each file found during a walk of a newly created directory.
     */
    public abstract void onScanedFile(String path);

    class SingleFileObserver extends FileObserver {
        String mPath;

        public SingleFileObserver(String path, int mask) {
            super(path, mask);
            mPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // FileObserver passes a name relative to the watched directory, so "/sdcard/Music" and
            // "a.mp3" become "/sdcard/Music/a.mp3".
            String newPath = mPath + File.separator + path;
            FileSystemObserver.this.onEvent(event, newPath);
        }
    }
}
