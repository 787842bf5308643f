package com.mitara.music.listeners;

/**
 * Voice state callbacks; updateVoiceButton receives the visibility the button should take.
 */
public interface IVoiceListeners$IVoiceStateChangeListener {
        boolean onBackPressed();
        void updateVoiceButton(boolean visible);
    }
