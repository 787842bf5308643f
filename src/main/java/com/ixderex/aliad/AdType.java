/*
 * Holds string constants: the file extensions CacheEntry appends to hashed cache file names (JPG
 * for big pictures, PNG for small ones, MP3 for audio), plus keys for ad types, content
 * categories, artist kinds, and value and type separators.
 */
package com.ixderex.aliad;

import androidx.annotation.Keep;

@Keep
public class AdType {
	public static final String MP3 = ".mp3";
	public static final String JPG = ".jpg";
	public static final String PNG = ".png";

	public static final String TYPE_INTERVAL = "interval";
	public static final String TYPE_ARTIST = "artist";
	public static final String TYPE_ALBUM = "album";
	public static final String TYPE_MUSIC = "music";
	public static final String TYPE_ENVIRONMENT = "environment";

	public static final String FM = "FM";
	public static final String RADIO = "radio";
	public static final String SONGLIST = "songlist";
	public static final String RANKING = "rankinglist";
	public static final String PLAYLIST = "Recommend";
	public static final String RANK = "Ranking";
	public static final String OTHER = "Other";

	public static final String ARTIST_MALE = "male";
	public static final String ARTIST_FEMALE = "female";
	public static final String ARTIST_GROUP = "group";

	public static final String SEP_VALUE = ":";
	public static final String SEP_TYPE = ";";

}
