/*
 * Holds six plurals resource IDs under type byte 0x0c, entries 0 to 5, for quantity-dependent text
 * such as Resources.getQuantityString.
 */
package com.mitara.music;

public final class R$plurals {
    public static final int Nalbums = 0x7f0c0000;
    public static final int Nsongs = 0x7f0c0001;
    public static final int Stars = 0x7f0c0002;
    public static final int music_artist = 0x7f0c0003;
    public static final int music_total = 0x7f0c0004;
    public static final int rank_song_count = 0x7f0c0005;
}
