/*
 * Fills an album from one search-result JSON object. Id, title, release date and version are read
 * directly. Artist names and ids may arrive as an array or as a single string, and both forms are
 * collapsed into comma-joined text. Cover URLs, description and track count come only from a
 * nested "Attribute" object, and the price code is parsed to a float last. Missing keys yield
 * empty strings through optString, so absent fields do not throw.
 */
package com.ixderex.music.model;

import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索专辑
 *
 */
public class SearchAlbum extends Album {

	@Override
	public void parse(JSONObject albuminfo){
		mAlbumId = albuminfo.optString("AlbumID");
		mTitle = albuminfo.optString("Name");
		mPublishTime =albuminfo.optString("ReleaseDate");
		mVersion = albuminfo.optString("version");
		// An array such as ["A","B"] first builds ",A,B" and then drops the leading comma, giving
		// "A,B". An empty array, or a value of any other type, leaves mArtist unchanged.
		Object artistName = albuminfo.opt("ArtistName");
		if(artistName instanceof JSONArray){
			JSONArray artistNames = (JSONArray)artistName;
			StringBuilder name=new StringBuilder();
			for (int i = 0, len = artistNames.length(); i < len; i++) {
					name.append(",").append(artistNames.optString(i));
			}
			if(name.length()>0){
				name.deleteCharAt(0);
				mArtist = name.toString();
			}
		}else if(artistName instanceof String){
			mArtist = String.valueOf(artistName);
		}
		Object artistId = albuminfo.opt("ArtistID");
		if(artistId instanceof JSONArray){
			JSONArray artistIDs = (JSONArray)artistId;
			StringBuilder id=new StringBuilder();
			for (int i = 0, len = artistIDs.length(); i < len; i++) {
					id.append(",").append(artistIDs.optString(i));
			}
			if(id.length()>0){
				id.deleteCharAt(0);
				mArtistId = id.toString();
			}
		}else if(artistId instanceof String){
			mArtistId = String.valueOf(artistId);
		}
		JSONObject attribute = albuminfo.optJSONObject("Attribute");
		if (attribute != null) {
			mDescription = attribute.optString("description");
			// Falls back to the capitalised key when the lowercase one is missing or empty.
			if(TextUtil.isEmpty(mDescription)){
				mDescription = attribute.optString("Description");
			}
			mPicBig = ImageUtil.createImageUrl(attribute.optString("JPG-600X600-ALBUM"));
			mPicSmall = ImageUtil.createImageUrl(attribute.optString("JPG-240X240-ALBUM"));
			mPic1000 = ImageUtil.createImageUrl(attribute.optString("JPG-1000X1000-ALBUM"));
			// The track count comes from the top-level object, but it is only read when
			// "Attribute" exists. Otherwise mMusicCount keeps its earlier value.
			mMusicCount = albuminfo.optInt("totaltrack");
		}
		
		// A missing or empty code leaves mAlbumPriceCode as it was. A non-numeric code makes
		// Float.parseFloat throw NumberFormatException, which this method does not catch.
		String price = albuminfo.optString("AlbumPriceCode");
		if (!TextUtil.isEmpty(price)) {
			mAlbumPriceCode = Float.parseFloat(price);
		}
	}

}
