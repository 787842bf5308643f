/*
 * Callback contract reporting recognition failure with a count, success, or timeout.
 */
package com.mitara.music.listeners;

public interface IFingerRecognizeListener {
    void onRecognizeFailed(int errorCount);
    void onRecognizeSucceed(long t);
    void onRecognizeTimeOut();
}
