/*
 * Holds one process-wide boolean, false until set, behind a lazily created instance whose getter
 * is synchronized so concurrent first calls get the same object.
 */
package app.music.util;

public class BooleanFlag {
    public static BooleanFlag instance;
    public boolean enabled = false;

    public static synchronized BooleanFlag getInstance() {
        if (instance == null) {
            instance = new BooleanFlag();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
