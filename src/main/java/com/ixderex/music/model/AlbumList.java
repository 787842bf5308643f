/*
 * Page of albums parsed from replies that come in several shapes, with counts for paging. parse
 * takes numFound as the total, then reads albums either from response.docs as an array, or from a
 * docs object that also supplies total and havemore. A paginator object or a favourite_list array
 * can then override the total or the items. mCount is set to the list size, and an empty result is
 * stored as null. isValidPrice filters a given list in place using each album's own check.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑列表<br/>
 * 
 */
public class AlbumList extends BaseObject {
	public int mCount; // 当前条数
	public int mTotal;// 总条数
	public int mHavemore;// 有更多结果
	public List<Album> mItems;// 专辑列表

	/**
	 * Needs mItems to be non-null already, as it is after parse finds albums or after setItems.
	 */
	public void addItem(final Album album) {
		mItems.add(album);
	}

	public long calculateMemSize() {
		long size = 0;

		// Three int fields at 4 each give a base of 12 even when there are no albums.
		size += 3 * 4;
		if (CollectionUtil.isEmpty(mItems)) {
			return size;
		}

		for (Album item : mItems) {
			if (item == null) {
				continue;
			}
			size += item.calculateMemSize();
		}
		return size;
	}

	public int getCount() {
		return mCount;
	}

	public int getHavemore() {
		return mHavemore;
	}

	public List<Album> getItems() {
		return mItems;
	}

	public int getTotal() {
		return mTotal;
	}

	/**
	 * Removes through the iterator so the list can change while it is walked; the list passed in
	 * is the one that is modified.
	 */
	public synchronized void isValidPrice(final List<Album> albums) {
		if (CollectionUtil.isEmpty(albums)) {
			return;
		}

		for (Iterator<Album> it = albums.iterator(); it.hasNext();) {
			Album album = it.next();
			if (!album.isValidPrice()) {
				it.remove();
			}
		}

	}

	@Override
	public void parse(JSONObject object) {
		if (object.has("responseHeader")) {
			if (parserResponseHeader(object)) {
				return;
			}
		}

		if (object.optJSONObject("response") != null) {
			JSONObject temp = object.optJSONObject("response");
			mTotal = temp.optInt("numFound");
			if (temp.has("docs")) {
				Object obj = temp.opt("docs");
				// 兼容专辑的部分接口返回值不一样的现象
				if (obj instanceof JSONObject) {
					// Rebinding object makes the paginator and favourite_list checks below look
					// inside docs instead of the top-level reply.
					object = (JSONObject) obj;
					// Keeps numFound when docs has no total of its own.
					mTotal = object.optInt("total", mTotal);
					mHavemore = object.optInt("havemore");
					if (object.has("albums")) {
						JSONArray albumsArray = object.optJSONArray("albums");
						mItems = new JSONHelper<Album>().parseJSONArray(albumsArray, new Album());
					}
				} else if (obj instanceof JSONArray) {
					JSONArray albumsArray = (JSONArray) obj;
					mItems = new JSONHelper<Album>().parseJSONArray(albumsArray, new Album());
				}
			}
		}

		if (object.optJSONObject("paginator") != null) {
			JSONObject paginator = object.optJSONObject("paginator");
			mTotal = paginator.optInt("total_result");
		}

		if (object.has("favourite_list")) {
			JSONArray array = object.optJSONArray("favourite_list");
			mItems = new JSONHelper<Album>().parseJSONArray(array, new Album());
		}

		// An empty page is stored as null with a count of 0, so a list that is present always has
		// at least one album.
		if (CollectionUtil.isEmpty(mItems)) {
			mItems = null;
			mCount = 0;
		} else {
			mCount = mItems.size();
		}
	}

	public void setCount(final int count) {
		mCount = count;
	}

	public void setItems(final List<Album> items) {
		mItems = items;
	}

	@Override
	public String toString() {
		return "AlbumList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mCount="
				+ mCount + ", mTotal=" + mTotal + ", mHavemore=" + mHavemore + ", \r\nmItems=" + mItems + "]\r\n";
	}

}
