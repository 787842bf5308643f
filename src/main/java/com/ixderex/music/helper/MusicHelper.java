package com.ixderex.music.helper;

import android.text.TextUtils;

public class MusicHelper {

    public static final int DEFAULT_PAGE_SIZE = 20;

    /** A size above zero is kept; anything else asks for the default page. */
    public static int getPageSize(int size) {
        return size > 0 ? size : DEFAULT_PAGE_SIZE;
    }

    /**
     * Joins the non-empty parts with "-", with characters a file name can't hold replaced, and
     * appends "." + ext when ext is given: (null, "A", "B", "C", "128", "mp3") gives "A-B-C-128.mp3".
     */
    public static String generateFileName(String id, String artist, String album, String title, String bitrate, String ext) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{id, artist, album, title, bitrate}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append('-');
                }
                sb.append(part.replaceAll("[\\\\/:*?\"<>|]", "_"));
            }
        }
        if (!TextUtils.isEmpty(ext)) {
            sb.append('.').append(ext);
        }
        return sb.toString();
    }
}
