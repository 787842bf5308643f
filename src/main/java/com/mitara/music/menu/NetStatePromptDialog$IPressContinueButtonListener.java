package com.mitara.music.menu;

/**
 * Single callback for when the prompt's continue button is pressed.
 */
public interface NetStatePromptDialog$IPressContinueButtonListener {
        public void onPressed();
    }
