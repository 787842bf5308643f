// Stand-in for the shared music library's helpers: a toast, an artist name for display, and numerals made plain (full-width to ASCII).
package com.player.music.util;

import android.app.Activity;
import android.widget.Toast;

import java.text.Normalizer;

public class CommonUtils {
    public static void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public static String getDisplayArtist(String artist) {
        return artist == null ? "" : artist.trim();
    }

    public static String normalizeNumeral(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFKC);
    }
}
