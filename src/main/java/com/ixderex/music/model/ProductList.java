/*
 * Builds the product list from result.product. The product's name, type and desc go onto a Product
 * that is handed to JSONHelper together with the detail array, and the helper's result becomes
 * products.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductList extends BaseObject {

	public List<Product> products;

	public long calculateMemSize() {

		return 0;
	}

	@Override
	public void parse(JSONObject json) {

		// products stays unchanged when result or result.product is missing.
		if (json.has("result")) {
			JSONObject result = json.optJSONObject("result");
            if (result.has("product")) {
                Product product = new Product();
                JSONObject temp = result.optJSONObject("product");
                product.name = temp.optString("name");
                product.type = temp.optString("type");
                product.desc = temp.optString("desc");

                JSONArray detail = temp.optJSONArray("detail");
                JSONHelper<Product> productHelper = new JSONHelper<Product>();
                products = productHelper.parseJSONArray(detail, product);
            }
		}
	}
}
