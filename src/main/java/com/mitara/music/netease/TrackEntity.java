/*
 * Holder of public track fields with no behavior beyond equals, hashCode and toString; the first
 * two rest on absolutePath alone.
 */
package com.mitara.music.netease;

public class TrackEntity {
	
	public long _id;
	public String trackName;
	public String artistName;
	public long duration;
	public long colidx;
	public String absolutePath;
	public long score = 0;
	public String netUrl;
	public int playTime;
	public String album;
	public int albumArtistCount;
	public String moreInfo;
	public String titleKey;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((absolutePath == null) ? 0 : absolutePath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TrackEntity other = (TrackEntity) obj;
		if (absolutePath == null) {
			if (other.absolutePath != null)
				return false;
		} else if (!absolutePath.equals(other.absolutePath))
			return false;
		return true;
		
	}

	@Override
	public String toString() {
		return "TrackEntity [_id=" + _id + ", trackName=" + trackName + ", artistName=" + artistName + ", duration="
				+ duration + ", colidx=" + colidx + ", absolutePath=" + absolutePath + ", score=" + score
				+ ", netUrl=" + netUrl + ", playTime=" + playTime + ", album=" + album + ", moreInfo=" + moreInfo
				+ ", titleKey=" + titleKey + "]";
	}
	
	
	
}
