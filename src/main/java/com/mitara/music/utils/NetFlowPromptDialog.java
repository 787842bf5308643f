package com.mitara.music.utils;

/**
 * The button callback interface of a network data prompt dialog.
 */
public class NetFlowPromptDialog {

    /**
     * Receives the negative and positive button clicks of NetFlowPromptDialog.
     */
    public interface ClickListener {
        void onNegativeButtonClicked();

        void onPositiveButtonClicked();
    }
}
