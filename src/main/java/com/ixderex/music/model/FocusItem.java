/*
 * Models one focus banner entry. parse maps the contentType string to a numeric type through
 * getType. It also reads the text, a content id and three image variants, and parses a nested item
 * into a Music when one is present. validate accepts only types from 1 to 8, which FocusList uses
 * to drop entries. calculateMemSize adds string lengths, 4 for the type and the nested track's
 * estimate.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class FocusItem extends BaseObject implements ImagePath {

	public String mImageUrl;
	public String mTitle;
	public String mDescription;
	public int mType;
	public String mImageUrl_320;
	public String mImageUrl_600;
	public String mCode;
	public Music mItem;

	public final static String CT_ARTIST = "CT_ARTIST";
	public final static String CT_ALBUM = "CT_ALBUM";
	public final static String CT_SUBJECT = "CT_SUBJECT";
	public final static String CT_SONG = "CT_SONG";
	public final static String CT_SONGLIST = "CT_SONGLIST";
	public final static String CT_RADIO = "CT_RADIO";
	public final static String CT_RANKLIST = "CT_RANKLIST";
	public final static String CT_URL = "CT_URL";

	/**
	 * Numbers 1 to 8 are returned by getType; 0 is left for unknown content types.
	 */
	public final static int FOCUS_IMAGE_TYPE_ARTIST = 1;
	public final static int FOCUS_IMAGE_TYPE_ALBUM = 2;
	public final static int FOCUS_IMAGE_TYPE_MUSIC = 4;
	public final static int FOCUS_IMAGE_TYPE_TOPIC = 3;
	public final static int FOCUS_IMAGE_TYPE_SONGLIST = 5;
	public final static int FOCUS_IMAGE_TYPE_RADIO = 6;
	public final static int FOCUS_IMAGE_TYPE_RANKLIST = 7;
	public final static int FOCUS_IMAGE_TYPE_URL = 8;

	/**
	 * With mTitle "Hi", all other strings empty and no item, the result is 4 + 2 = 6.
	 */
	public long calculateMemSize() {
		long result = 0;
		result += mImageUrl == null ? 0 : mImageUrl.length();
		result += mDescription == null ? 0 : mDescription.length();
		result += 4;
		result += mTitle == null ? 0 : mTitle.length();
		result += mCode == null ? 0 : mCode.length();
		result += mImageUrl_320 == null ? 0 : mImageUrl_320.length();
		result += mImageUrl_600 == null ? 0 : mImageUrl_600.length();
		if (mItem != null)
			result += mItem.calculateMemSize();
		return result;
	}

	/**
	 * Compares against each CT_ constant in turn. Any other string returns 0, including the ""
	 * that optString gives for a missing key.
	 */
	private int getType(String type) {
		if (type.equals(CT_ARTIST)) {
			return FOCUS_IMAGE_TYPE_ARTIST;
		} else if (type.equals(CT_ALBUM)) {
			return FOCUS_IMAGE_TYPE_ALBUM;
		} else if (type.equals(CT_SUBJECT)) {
			return FOCUS_IMAGE_TYPE_TOPIC;
		} else if (type.equals(CT_SONG)) {
			return FOCUS_IMAGE_TYPE_MUSIC;
		} else if (type.equals(CT_SONGLIST)) {
			return FOCUS_IMAGE_TYPE_SONGLIST;
		} else if (type.equals(CT_RADIO)) {
			return FOCUS_IMAGE_TYPE_RADIO;
		} else if (type.equals(CT_RANKLIST)) {
			return FOCUS_IMAGE_TYPE_RANKLIST;
		} else if (type.equals(CT_URL)) {
			return FOCUS_IMAGE_TYPE_URL;
		}
		return 0;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		mType = getType(jsonObject.optString("contentType"));
		mDescription = jsonObject.optString("description");
		// A missing or non-numeric contentID becomes "0".
		mCode = String.valueOf(jsonObject.optInt("contentID"));
		mTitle = jsonObject.optString("name");
		mImageUrl = getImagePath(jsonObject, "JPG-NXN-KV");
		mImageUrl_320 = getImagePath(jsonObject, "JPG-320X320-KV");
		mImageUrl_600 = getImagePath(jsonObject, "JPG-600X600-KV");
		// mItem stays null unless the item key exists.
		if (jsonObject.has("item")) {
			JSONObject object = jsonObject.optJSONObject("item");
			mItem = new Music();
			mItem.parse(object);
		}
	}

	@Override
	public String toString() {
		return "FocusItem [mImageUrl=" + mImageUrl + ", mTitle=" + mTitle
				+ ", mDescription=" + mDescription + ", mType=" + mType
				+ ", mImageUrl_320=" + mImageUrl_320 + ", mImageUrl_600="
				+ mImageUrl_600 + ", mCode=" + mCode + ", \r\nmItem=" + mItem
				+ "]\r\n";
	}

	/**
	 * Accepts 1 through FOCUS_IMAGE_TYPE_MUSIC + 4 = 8, so an unmapped type 0 fails; for example,
	 * CT_RADIO maps to 6 and passes.
	 */
	public boolean validate() {
		if (mType < FOCUS_IMAGE_TYPE_ARTIST
				|| mType > FOCUS_IMAGE_TYPE_MUSIC + 4) {
			return false;
		}
		return true;
	}

}
