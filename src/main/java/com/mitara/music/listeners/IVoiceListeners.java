package com.mitara.music.listeners;

/**
 * The listener interfaces around the voice button and the quick bar.
 */
public interface IVoiceListeners {

    /**
     * Lets callers ask whether the quick bar is currently expanded.
     */
    public interface IQuickBarStateListener {
        boolean isQuickBarExpanded();
    }

    /**
     * Voice state callbacks; updateVoiceButton receives the visibility the button should take.
     */
    public interface IVoiceStateChangeListener {
        boolean onBackPressed();
        void updateVoiceButton(boolean visible);
    }

    /**
     * Consulted to decide whether the voice button may be shown at all.
     */
    public interface IVoiceStateSupporter {
        boolean isAllowToShowVoiceButton();
    }
}
