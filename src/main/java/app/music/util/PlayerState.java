/*
 * Process-wide holder of two integers, state starting at 0 and level starting at 4, reached
 * through a synchronized lazy singleton.
 */
package app.music.util;

public class PlayerState {

    public int state = 0;
    public int level = 4;
    public static PlayerState instance;

    public synchronized static PlayerState getInstance() {
        if (instance == null) {
            instance = new PlayerState();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    /**
     * No check is made here; isValidState is separate and accepts only 0, 1 and 2.
     */
    public void setState(int state) {
        this.state = state;
    }

    public boolean isStateTwo() {
        return state == 2;
    }

    public boolean isStateZero(){
        return state == 0;
    }

    public boolean isLevelThree() {
        return level == 3;
    }

    public int getLevel() {
        return level;
    }

    public boolean isStateOne() {
        return state == 1;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isValidState(int v) {
        return v == 0 || v == 2 || v == 1;
    }
}
