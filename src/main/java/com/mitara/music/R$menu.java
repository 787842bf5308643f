/*
 * Holds four menu resource IDs under type byte 0x0b, entries 0 to 3, in the character order of
 * their names.
 */
package com.mitara.music;

public final class R$menu {
    public static final int empty_popupwindow = 0x7f0b0000;
    public static final int local_song_more_popupwindow_menu = 0x7f0b0001;
    public static final int playback_more_popupwindow_menu = 0x7f0b0002;
    public static final int song_action_popupwindow_menu = 0x7f0b0003;
}
