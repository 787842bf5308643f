/*
 * Fills an artist from one search-result JSON object. The id and name are read directly, and the
 * gender and region codes are mapped through RegionAndSexUtil. Intro, counts, birthday and picture
 * URLs come from a nested "Attribute" object and are read only when it exists.
 */
package com.ixderex.music.model;

import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.RegionAndSexUtil;

import org.json.JSONObject;

public class SearchArtist extends Artist {
	
	public SearchArtist(){}

	@Override
	public void parse(JSONObject artistinfo) {
		mArtistId = artistinfo.optString("ArtistID");
		mName =artistinfo.optString("Name");
		String gender = artistinfo.optString("Gender");
		mGender = RegionAndSexUtil.getGender(gender);
		String regionCode = artistinfo.optString("RegionCode");
		// The same region code feeds both the area type and the country.
		mArea = RegionAndSexUtil.getRegionType(regionCode);
		mCountry = RegionAndSexUtil.getCountry(regionCode);
		JSONObject attribute = artistinfo.optJSONObject("Attribute");
		if (attribute != null) {
			mIntro = attribute.optString("Description");
			mAlbumCount = attribute.optString("AlbumCount");
			mMusicCount = attribute.optString("ItemCount");
			mBirthday = attribute.optString("Birthday");
			mPic1000 = ImageUtil.createImageUrl(attribute.optString("JPG-1000X1000-ARTIST"));
			mAvatarBig = ImageUtil.createImageUrl(attribute.optString("JPG-600X600-ARTIST"));
			mAvatarMiddle = ImageUtil.createImageUrl(attribute.optString("JPG-320X320-ARTIST"));
			mAvatarSmall = ImageUtil.createImageUrl(attribute.optString("JPG-240X240-ARTIST"));
			// The mini and small avatars are built from the same 240x240 key, so they hold the
			// same URL.
			mAvatarMini = ImageUtil.createImageUrl(attribute.optString("JPG-240X240-ARTIST"));
		}

	}
	
	

}
