/*
 * Declares download-setup callbacks: an init result as an int code, plus download init start and
 * end notifications.
 */
package com.mitara.music.mvp.views;

public interface DownloadView extends View {
    void onInitResult(int loginRes);

    void onInitDownload();

    void onInitDownloadEnd();
}
