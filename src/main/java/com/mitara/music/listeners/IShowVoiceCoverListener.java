/*
 * Single-method query whose boolean answer decides whether a cover is shown.
 */
package com.mitara.music.listeners;

public interface IShowVoiceCoverListener {
    boolean shouldShowCover();
}
