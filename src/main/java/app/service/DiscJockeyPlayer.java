/*
 * Implements IDjay by forwarding each call one-to-one to a DiscJockey created in the constructor.
 * The only state it keeps itself is sourceSet, which turns true on the first setDataSource and
 * gates reset.
 */
package app.service;

import com.mitara.music.service.IDjay;
import com.mitara.music.utils.DiscJockey;

public class DiscJockeyPlayer implements IDjay {
    public DiscJockey discJockey = null;
    /**
     * Set only in setDataSource and never cleared, so once any source has been set, every later
     * reset reaches the DiscJockey.
     */
    public boolean sourceSet = false;

    public DiscJockeyPlayer() {
        this.discJockey = new DiscJockey();
    }

    @Override
    public void setDataSource(String filePath) {
        this.discJockey.setSource(filePath);
        this.sourceSet = true;
    }

    @Override
    public void prepareDJ() {
        this.discJockey.prepare();
    }

    @Override
    public void playDJ() {
        this.discJockey.play();
    }

    // Pausing is done by setting the playback rate to zero.
    @Override
    public void pauseDJ() {
        this.discJockey.nativeSetPlaybackRatePermille(0);
    }

    @Override
    public void reset() {
        // Before any source has been set, reset does nothing.
        if (this.sourceSet) {
            this.discJockey.reset();
        }
    }

    @Override
    public void forwardDJ(int delta) {
        this.discJockey.forward(delta);
    }

    @Override
    public void rewindDJ(int delta) {
        this.discJockey.rewind(delta);
    }

    @Override
    public long positionDJ() {
        return this.discJockey.position();
    }

    @Override
    public void setPositionDJ(long posMs) {
        this.discJockey.setPosition(posMs);
    }

    @Override
    public void destoryDJ() {
        this.discJockey.destory();
    }
}
