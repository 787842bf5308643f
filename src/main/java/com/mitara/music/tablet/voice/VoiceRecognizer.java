package com.mitara.music.tablet.voice;

/**
 * Hands recognised voice commands (101 add to playlist, 102 share, 103 add to play queue,
 * 104 collect, 105 uncollect, 106 download, 107 delete) to the list touched last.
 */
public class VoiceRecognizer {

    public interface CallBack {
        /**
         * Receives a voice command as an int code.
         */
        public void onCommand(int command);
    }

    /**
     * A command callback that can also open a context menu.
     */
    public interface ShowContextMenuCallBack extends CallBack {
        public void showContextMenu();
    }

    private static CallBack callBack;

    /** The list that a touch went down on becomes the target of the next commands. */
    public static synchronized void setCallBack(CallBack target) {
        callBack = target;
    }

    /** Returns false when no list has been touched yet. */
    public static synchronized boolean onCommand(int command) {
        if (callBack == null) {
            return false;
        }
        callBack.onCommand(command);
        return true;
    }

    /** A spoken request for the context menu; only targets that have one take it. */
    public static synchronized boolean showContextMenu() {
        if (!(callBack instanceof ShowContextMenuCallBack)) {
            return false;
        }
        ((ShowContextMenuCallBack) callBack).showContextMenu();
        return true;
    }
}
