package com.mitara.music.menu;

/**
 * The button callback interface of a network prompt dialog.
 */
public class NetPromptDialog {

    /**
     * Receives which of the prompt's two buttons the user pressed.
     */
    public interface IPressButtonListener {
        public void onPressedAgress();
        public void onPressedDisagree();
    }
}
