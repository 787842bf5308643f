package com.mitara.music.menu;

/**
 * Receives which of the prompt's two buttons the user pressed.
 */
public interface NetPromptDialog$IPressButtonListener {
        public void onPressedAgress();
        public void onPressedDisagree();
    }
