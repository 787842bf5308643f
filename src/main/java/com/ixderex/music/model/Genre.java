/*
 * Holds one music category (numeric ID, code and display name) that parse fills from a JSON
 * object, plus a rough size estimate used for memory accounting.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class Genre extends BaseObject{

	public int genreId;				//分类ID
	public String genreCode;			//分类Code
	public String genreName;			//分类名字
	
	
	
	/**
	 * Estimates size as 4 for the int ID plus the character counts of code and name, with a null
	 * string counting 0. For example, code "ROCK" and name "Rock Music" give 4 + 4 + 10 = 18.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += 4;
		size += genreCode == null?0:genreCode.length();
		size += genreName == null?0:genreName.length();
		return size;
	}
	
	/**
	 * 分类编码
	 * return 分类编码
	 */
	public String getGenreCode() {
		return genreCode;
	}
	
	/**
	 * 分类ID
	 * return 分类Id
	 */
	public int getGenreId() {
		return genreId;
	}
	
	/**
	 * 分类名称
	 * return 分类名称
	 */
	public String getGenreName() {
		return genreName;
	}
	

	@Override
	public void parse(JSONObject json) {
		// When the response header check reports true, parsing stops here and the fields keep
		// whatever values they already had.
		if(parserResponseHeader(json) == true){
			return;
		}
		
		// optInt and optString give 0 and an empty string for missing keys, so these fields never
		// become null here.
		genreId = json.optInt("categoryID");
		genreCode = json.optString("categoryCode");
		genreName = json.optString("categoryName");
	}
	
	public void setGenreCode(String genreCode) {
		this.genreCode = genreCode;
	}
	
	public void setGenreId(int genreId) {
		this.genreId = genreId;
	}
	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}
	
	@Override
	public String toString() {
		return "Station{" +
				"genreId=" + genreId +
				", genreCode='" + genreCode + '\'' +
				", genreName='" + genreName + '\'' +
				'}';
	}


}
