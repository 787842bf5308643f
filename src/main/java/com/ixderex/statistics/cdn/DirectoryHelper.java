package com.ixderex.statistics.cdn;

import java.io.File;

public class DirectoryHelper {

    /** Creates the directory and its parents when missing. */
    public static boolean prepareDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
