/*
 * Default download folder, Music/Download under the external storage root, as a path; nothing here
 * creates it.
 */
package com.ixderex.music.helper;

import android.os.Environment;

import java.io.File;

public class ConfigurationHelper {

    public static String getDefaultDownloadPath() {
        return new File(Environment.getExternalStorageDirectory(), "Music" + File.separator + "Download").getPath();
    }
}
