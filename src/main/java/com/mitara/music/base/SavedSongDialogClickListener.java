/*
 * Two no-argument callbacks for the actions a saved-song dialog offers.
 */
package com.mitara.music.base;

public interface SavedSongDialogClickListener {
    /**
     * 开始编辑
     */
    public void beginEdit();
    /**
     * 下载全部歌曲到本地
     */
    public void downloadAll();
}
