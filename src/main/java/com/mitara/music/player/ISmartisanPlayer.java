/*
 * Player contract: initialise from a playlist string, resolve request paths.
 */
package com.mitara.music.player;

public interface ISmartisanPlayer {
    public void init(String playListDOM);
    public String getAbsolutePath(String requestURI, String rootPath);
}
