/*
 * Recognition lifecycle of init, start, stop and release, plus IFingerRecognizeListener
 * registration.
 */
package com.mitara.music.cloudservice;

import com.mitara.music.listeners.IFingerRecognizeListener;

public interface IFingerService {
    void init();
    void startRecognize();
    void stopRecognize();
    void release();
    void addRecognizeListener(IFingerRecognizeListener listener);
}
