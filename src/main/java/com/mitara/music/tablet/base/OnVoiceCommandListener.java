/*
 * Actions a voice command applies to the item at a list position, chosen by BaseTouchListener's
 * command code.
 */
package com.mitara.music.tablet.base;

public interface OnVoiceCommandListener {
    void addToPlaylist(int pos);
    void addToPlayqueue(int pos);
    void collect(int pos);
    void download(int pos);
    void unCollect(int pos);
    void share(int pos);
    void delete(int pos);
}
