// Stand-in for the song recognition engine, which can't be had here: it records the fingerprint window from the microphone and, having no matcher, reports no match (a timeout when there is no audio).
package com.ixderex.music.audiofp;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.mitara.music.cloudservice.IFingerService;
import com.mitara.music.listeners.IFingerRecognizeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FingerService implements IFingerService {
    private final List<IFingerRecognizeListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Thread worker;
    private int failures;

    @Override
    public void init() {
    }

    @Override
    public void startRecognize() {
        worker = new Thread("FingerService") {
            @Override
            public void run() {
                final Thread self = this;
                final int samples = record(self);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stopped or restarted recognition reports nothing.
                        if (worker != self) {
                            return;
                        }
                        for (IFingerRecognizeListener l : listeners) {
                            if (samples <= 0) {
                                l.onRecognizeTimeOut();
                            } else {
                                l.onRecognizeFailed(++failures);
                            }
                        }
                    }
                });
            }
        };
        worker.start();
    }

    /** Reads mono PCM as long as the fingerprint window; gives the number of samples read. */
    private int record(Thread self) {
        int rate = (int) PCMConfig.pcm_rate;
        int read = 0;
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(2 * rate, AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
            recorder.startRecording();
            short[] buffer = new short[rate / 10];
            long want = (long) ((PCMConfig.end_time - PCMConfig.bgn_time) * rate);
            for (int n; worker == self && read < want && (n = recorder.read(buffer, 0, buffer.length)) > 0; ) {
                read += n;
            }
        } catch (RuntimeException e) {
            // No microphone or no permission: nothing recorded.
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
        return read;
    }

    @Override
    public void stopRecognize() {
        worker = null;
    }

    @Override
    public void release() {
        stopRecognize();
        listeners.clear();
    }

    @Override
    public void addRecognizeListener(IFingerRecognizeListener listener) {
        listeners.add(listener);
    }
}
