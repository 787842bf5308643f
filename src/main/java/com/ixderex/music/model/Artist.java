/*
 * Holds one singer's profile strings and fills them from either of two JSON layouts. parse reads a
 * search-style response: it is stopped early by BaseObject.parserResponseHeader when that reports
 * an error, and it reads from response.docs[0] when that exists. parseJson reads a flat singer
 * record and builds picture URLs from the singer id. Region and gender codes go through
 * RegionAndSexUtil, and picture paths come from the imagePathMap lookup inherited from BaseObject.
 * calculateMemSize gives a rough footprint by summing string lengths, and ArtistList adds these up
 * over its items.
 */
package com.ixderex.music.model;

import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.RegionAndSexUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌手信息
 *
 */
public class Artist extends BaseObject implements ImagePath {
	/**
	 * 歌手Uid
	 */
	public String mUid;
	
	/**
	 * 歌手名称
	 */
	public String mName;
	
	/**
	 * 地区标签
	 */
	public String mArea;
	
	/**
	 * 国籍
	 */
	public String mCountry;
	
	/**
	 * 歌手照片--big
	 */
	public String mAvatarBig;
	
	/**
	 * 歌手照片--Middle
	 */
	public String mAvatarMiddle;
	
	/**
	 *歌手照片--Small 
	 */
	public String mAvatarSmall;

	/**
	 * 歌手照片--Mini
	 */
	public String mAvatarMini;

	/**
	 * 签约唱片公司
	 */
	public String mCompany;
	
	/**
	 * 专辑数量
	 */
	public String mAlbumCount;
	
	/**
	 * 歌曲数量
	 */
	public String mMusicCount;
	
	/**
	 * 出生日期
	 */
	public String mBirthday;
	
	/**
	 * 星座
	 */
	public String mConstellation;
	
	/**
	 * 简介
	 */
	public String mIntro;
	
	/**
	 * 身高
	 */
	public String mHeight;
	
	/**
	 * 体重
	 */
	public String mWeight;
	
	/**
	 * 血型
	 */
	public String mBloodType;
	
	/**
	 * 歌手Id
	 */
	public String mArtistId;
	
	/**
	 * 歌手照片--（1000*1000）
	 */
	public String mPic1000;
	
	/**
	 * 性别 
	 */
	public String mGender;
	
	/**
	 * 歌手拼音
	 */
	public String mPinYinName;
	
	/**
	 * 歌手别名
	 */
	public String mOtherName;
	
	/**
	 * Sums the character counts of all 22 string fields, counting null as 0; for example, with
	 * only mName = "Ann" set the result is 3. It counts characters, not bytes, and a new string
	 * field is not counted unless a line is added here.
	 */
	public long calculateMemSize() {
		long size = 0;
        size += (mUid == null ? 0 : mUid.length());
        size += (mName == null ? 0 : mName.length());
        size += (mArea == null ? 0 : mArea.length());
        size += (mCountry == null ? 0 : mCountry.length());
        size += (mArtistId == null ? 0 : mArtistId.length());
        size += (mAvatarBig == null ? 0 : mAvatarBig.length());
        size += (mAvatarMiddle == null ? 0 : mAvatarMiddle.length());
        size += (mAvatarSmall == null ? 0 : mAvatarSmall.length());
        size += (mAvatarMini == null ? 0 : mAvatarMini.length());
        size += (mCompany == null ? 0 : mCompany.length());
        size += (mAlbumCount == null ? 0 : mAlbumCount.length());
        size += (mMusicCount == null ? 0 : mMusicCount.length());
        size += (mBirthday == null ? 0 : mBirthday.length());
        size += (mPic1000 == null ? 0 : mPic1000.length());
        size += (mConstellation == null ? 0 : mConstellation.length());
        size += (mIntro == null ? 0 : mIntro.length());
        size += (mHeight == null ? 0 : mHeight.length());
        size += (mWeight == null ? 0 : mWeight.length());
        size += (mBloodType == null ? 0 : mBloodType.length());
        size += (mGender == null ? 0 : mGender.length());
        size += (mPinYinName == null ? 0 : mPinYinName.length());
        size += (mOtherName == null ? 0 : mOtherName.length());
        return size;
	}
	
	@Override
	public void parse(JSONObject jsonObj) {

		// When a responseHeader is present and parserResponseHeader reports an error, the error
		// code is already set and no fields are read. Without the header, parsing goes on.
		if (jsonObj.has("responseHeader")) {
			if (parserResponseHeader(jsonObj)) {
				return;
			}
		}
		
		// If response.docs is a non-empty array, its first element replaces jsonObj, so all
		// following reads use that record. An empty array, a non-array docs or a missing response
		// leaves the top-level object in use.
		if (jsonObj.has("response")) {
			JSONObject response = jsonObj.optJSONObject("response");
			if (response != null && response.has("docs")) {
				Object node = response.opt("docs");
				if (node instanceof JSONArray) {
					JSONArray docs = (JSONArray)node;
					if (docs.length() > 0) {
						jsonObj = docs.optJSONObject(0);
					}
				}
			}
		}
		
		// The optString reads below store an empty string rather than null for missing keys.
		mArtistId = jsonObj.optString("artistID");
		// The one region value feeds both mArea and mCountry.
		String regionId = jsonObj.optString("region");
		mArea = RegionAndSexUtil.getRegionType(regionId);
		mCountry = RegionAndSexUtil.getCountry(regionId);
		mName = jsonObj.optString("name");           
		mIntro = jsonObj.optString("description");            
		mBirthday = jsonObj.optString("birthday");      
		mMusicCount = jsonObj.optString("itemcount");  
		mAlbumCount = jsonObj.optString("albumcount");  
		mPinYinName = jsonObj.optString("pinyinname");           
		// Small and Mini both read the 240x240 entry. Each lookup walks imagePathMap and can yield
		// null when that array is missing.
		mAvatarSmall = getImagePath(jsonObj, "JPG-240X240-ARTIST");                   
		mAvatarMini = getImagePath(jsonObj, "JPG-240X240-ARTIST");           
		mAvatarMiddle = getImagePath(jsonObj, "JPG-320X320-ARTIST");                     
		mAvatarBig = getImagePath(jsonObj, "JPG-600X600-ARTIST");           
		mPic1000 = getImagePath(jsonObj, "JPG-1000X1000-ARTIST");                        
		mGender = RegionAndSexUtil.getGender(jsonObj.optString("gender"));
		
		// A record tagged with object_type "artist" takes its id from object_id, overriding the
		// artistID read above.
		if ("artist".equals(jsonObj.optString("object_type")) ) {
			mArtistId = jsonObj.optString("object_id");
		}
	}
	
	/**
	 * Reads the flat singer-record layout used by ArtistList.parseJson. area_id is stored as is,
	 * without the region mapping that parse applies.
	 */
	public void parseJson(JSONObject jsonObj) {
		mArea = jsonObj.optString("area_id");
		mCountry = jsonObj.optString("country");
		mPinYinName = jsonObj.optString("pinyin_name");           
		mOtherName = jsonObj.optString("other_name");
		mArtistId = jsonObj.optString("singer_id");
		mUid = jsonObj.optString("singer_mid");
		mName = jsonObj.optString("singer_name");
		// Picture URLs are built from mArtistId, so the singer_id read must come first. Mini and
		// Small share the 240x240 size token.
		mAvatarMini = ImageUtil.createUrl(mArtistId, "artist", "-JPG-240X240-");           
		mAvatarSmall = ImageUtil.createUrl(mArtistId, "artist", "-JPG-240X240-");
		mAvatarMiddle = ImageUtil.createUrl(mArtistId, "artist", "-JPG-320X320-");
		mAvatarBig = ImageUtil.createUrl(mArtistId, "artist", "-JPG-600X600-");
		mPic1000 = ImageUtil.createUrl(mArtistId, "artist", "-JPG-1000X1000-");
	}

	@Override
	public String toString() {
		// The trailing CRLF makes ArtistList.toString print each artist on its own line.
		return "Artist [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mUid=" + mUid + ", mName=" + mName
				+ ", mArea=" + mArea + ", mCountry=" + mCountry
				+ ", mAvatarBig=" + mAvatarBig + ", mAvatarMiddle="
				+ mAvatarMiddle + ", mAvatarSmall=" + mAvatarSmall
				+ ", mAvatarMini=" + mAvatarMini + ", mCompany=" + mCompany
				+ ", mAlbumCount=" + mAlbumCount + ", mMusicCount="
				+ mMusicCount + ", mBirth=" + mBirthday
				+ ", mConstellation=" + mConstellation + ", mIntro=" + mIntro
				+ ", mHeight=" + mHeight + ", mWeight=" + mWeight
				+ ", mBloodType=" + mBloodType + ", mArtistId=" + mArtistId
				+ ", mPic1000=" + mPic1000 + ", mGender=" + mGender
				+ ", mPinYinName=" + mPinYinName + "]\r\n";
	}

}
