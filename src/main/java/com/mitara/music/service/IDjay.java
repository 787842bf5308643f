package com.mitara.music.service;

/**
 * The scratch (DJ) player that the service drives while the turntable is touched.
 */
public interface IDjay {
    void setDataSource(String filePath);

    void prepareDJ();

    void playDJ();

    void pauseDJ();

    void reset();

    void forwardDJ(int delta);

    void rewindDJ(int delta);

    long positionDJ();

    void setPositionDJ(long posMs);

    void destoryDJ();
}
