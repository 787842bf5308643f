package com.mitara.music.utils;

/**
 * Receives the negative and positive button clicks of NetFlowPromptDialog.
 */
public interface NetFlowPromptDialog$ClickListener {
    void onNegativeButtonClicked();

    void onPositiveButtonClicked();
}
