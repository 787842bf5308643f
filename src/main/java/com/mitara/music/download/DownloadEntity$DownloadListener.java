/*
 * Callback interface with one method that receives an int progress value.
 */
package com.mitara.music.download;

public interface DownloadEntity$DownloadListener {
    public abstract void onProgressChangged(int progress);
}
