/*
 * Extracts a single picture record from a search response. After the shared header check, parse
 * takes response.docs[0], keeps its Name as the author, and reads a picture URL and the
 * sizew/sizeh dimensions from its Attribute object. The URL search prefers the largest artist
 * picture and steps down through smaller ones, then falls back to the same chain of album
 * pictures.
 */
package com.ixderex.music.model;

import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Avatar extends BaseObject {
	public String mUrl;

	public String mAuthor;

	public String mHeight;

	public String mWidth;

	public long calculateMemSize() {
		long size = 0;
        size += (mUrl == null ? 0 : mUrl.length());
        size += (mAuthor == null ? 0 : mAuthor.length());
        size += (mHeight == null ? 0 : mHeight.length());
        size += (mWidth == null ? 0 : mWidth.length());
        return size;
	}

	@Override
	public void parse(JSONObject jsonObj) {
		if (parserResponseHeader(jsonObj)) {
			return;
		}
		try {
			// getJSONObject throws when response is missing or is not an object. The catch below
			// then leaves all fields unset.
			jsonObj = jsonObj.getJSONObject("response");

			JSONArray array = jsonObj.optJSONArray("docs");
			if (array == null) {
				return;
			}

			JSONObject json = array.optJSONObject(0);
			if (json == null) {
				return;
			}

			mAuthor = json.optString("Name");

			json = json.optJSONObject("Attribute");
			if (json != null) {
				mUrl = findArtistPic(json);
				// Album pictures are used only when no artist picture key gave a non-empty path.
				if (TextUtil.isEmpty(mUrl)) {
					mUrl = findAlbumPic(json);
				}
				mWidth = json.optString("sizew");
				mHeight = json.optString("sizeh");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String findArtistPic(JSONObject attribute) {
		// Tries 600, then 320, then 240. The result goes to ImageUtil.createImageUrl even when all
		// three are empty.
		String imageUrl = attribute.optString("JPG-600X600-ARTIST");
		if (TextUtil.isEmpty(imageUrl)) {
			imageUrl = attribute.optString("JPG-320X320-ARTIST");
		}
		if (TextUtil.isEmpty(imageUrl)) {
			imageUrl = attribute.optString("JPG-240X240-ARTIST");
		}
		return ImageUtil.createImageUrl(imageUrl);
	}

	private String findAlbumPic(JSONObject attribute) {
		String imageUrl = attribute.optString("JPG-600X600-ALBUM");
		if (TextUtil.isEmpty(imageUrl)) {
			imageUrl = attribute.optString("JPG-320X320-ALBUM");
		}
		if (TextUtil.isEmpty(imageUrl)) {
			imageUrl = attribute.optString("JPG-240X240-ALBUM");
		}
		return ImageUtil.createImageUrl(imageUrl);
	}

	@Override
	public String toString() {
		return "Avatar [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mUrl=" + mUrl + ", mAuthor=" + mAuthor + ", mHeight=" + mHeight + ", mWidth=" + mWidth
				+ "]";
	}

}
