/*
 * Decides from the text after the last dot, lowercased, whether Android's MimeTypeMap gives an
 * audio/ type. A null path or one without a dot is never audio.
 */
package com.mitara.music.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MediaFile {
    /** Whether the file's extension names an audio type, e.g. "/Music/a.MP3". */
    public static boolean isAudioFileType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ROOT));
        return mime != null && mime.startsWith("audio/");
    }
}
