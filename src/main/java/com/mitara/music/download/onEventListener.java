/*
 * Callback interface with two no-argument methods, onCancel and onEnsure.
 */
package com.mitara.music.download;

public interface onEventListener {
    public abstract void onCancel();
    public abstract void onEnsure();
}
