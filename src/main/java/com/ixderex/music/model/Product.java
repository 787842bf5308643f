/*
 * Holds one product price option: parse fills month, money and the info text, while name, type and
 * desc are assigned directly, as ProductList does.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class Product extends BaseObject {

	public String name;
	public String type;
	public String desc;
	public String month;
	public String money;
	public String infor;

	public long calculateMemSize() {

		return 0;
	}

	@Override
	public void parse(JSONObject json) {

		this.month = json.optString("month");
		this.money = json.optString("money");
		if (json.has("infor")) {
			this.infor = json.optString("infor");
		}

		// info is checked after infor, so when both keys exist the info value wins.
		if (json.has("info")) {
			this.infor = json.optString("info");
		}
	}

	@Override
	public String toString() {
		return "name = " + name + " type = " + type + " info = " + infor + " month = " + month + " money = " + money;
	}
}
