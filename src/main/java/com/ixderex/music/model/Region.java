/*
 * Lists the region codes as enum constants with no extra data.
 */
package com.ixderex.music.model;

public enum Region {
	INT,MAN,TW,HK,US,OTHER,KR,JP,SG,MY;

	private Region() {
	}
}
