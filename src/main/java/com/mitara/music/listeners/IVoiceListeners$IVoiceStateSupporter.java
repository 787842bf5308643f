package com.mitara.music.listeners;

/**
 * Consulted to decide whether the voice button may be shown at all.
 */
public interface IVoiceListeners$IVoiceStateSupporter {
        boolean isAllowToShowVoiceButton();
    }
