package com.mitara.music.listeners;

/**
 * Lets callers ask whether the quick bar is currently expanded.
 */
public interface IVoiceListeners$IQuickBarStateListener {
        boolean isQuickBarExpanded();
    }
