/*
 * Reads a product description when the object's error code is 50000; otherwise it reads only the
 * result string. The branch depends on the error code already stored on this object, because parse
 * itself never reads a header. That code must therefore be set before parse runs.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmProductList extends BaseObject {

	public String mName;
	public String mType;
	public String mDesc;
	public String mResult;
	public List<Product> mItems;

	private void setItems(List<Product> items) {
		mItems = items;
	}

	public long calculateMemSize() {
		long result = 0;
		result += mName == null ? 0 : mName.length();
		result += mDesc == null ? 0 : mDesc.length();
		result += mType == null ? 0 : mType.length();
		result += mResult == null ? 0 : mResult.length();
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Product data : mItems) {
				result += data == null ? 0 : data.calculateMemSize();
			}
		}
		return result;
	}

	public String getDesc() {
		return mDesc;
	}

	public List<Product> getItems() {
		return mItems;
	}

	public String getName() {
		return mName;
	}

	public String getResult() {
		return mResult;
	}

	public String getType() {
		return mType;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		if (getErrorCode() == 50000) {
			try {
				// When result or result.product is missing, getJSONObject throws and the catch
				// prints the exception, leaving the fields unset.
				JSONObject product = jsonObject.getJSONObject("result")
						.getJSONObject("product");
				mName = product.optString("name");
				mType = product.optString("type");
				mDesc = product.optString("desc");
				JSONArray array = product.optJSONArray("detail");
				setItems(new JSONHelper<Product>().parseJSONArray(array,
						new Product()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// On any other code, the whole result value is read as text.
			mResult = jsonObject.optString("result");
		}
	}
}
