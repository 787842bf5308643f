package com.mitara.music.tablet.voice;

/**
 * A command callback that can also open a context menu.
 */
public interface VoiceRecognizer$ShowContextMenuCallBack extends VoiceRecognizer$CallBack {
    public void showContextMenu();
}
