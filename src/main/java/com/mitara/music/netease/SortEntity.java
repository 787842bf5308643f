/*
 * Holder of public fields with no behavior: three names, a sorted name, a first character and two
 * counts.
 */
package com.mitara.music.netease;

public class SortEntity {
	public String noSortedName;
	public String originalArtistName;
	public String originalAlbumName;
	public String sortedName;
	public char firstChar;
	public int numberAlbum;
	public int numberTrack;

}
