/*
 * Holds one boolean flag in a lazily created shared instance; the flag starts false and changes
 * only through setEnabled or a direct field write.
 */
package app.music.util;

public class AppSettings {
    public boolean enabled;

    public static AppSettings instance;
    
    public AppSettings() {
        enabled = false;
    }
    
    /**
     * Synchronized so that two threads making the first call at the same time cannot each build an
     * instance through this method.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean getEnabled() {
        return enabled;
    }
}
