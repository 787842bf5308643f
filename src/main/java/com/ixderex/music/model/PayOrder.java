/*
 * Holds one payment order parsed from JSON, in one of two shapes picked by the cttype field. When
 * cttype equals CT_MUSICKV the object is a flat order record with member, service, node list,
 * genre, price and a stations array of SubMusicPack entries. Any other value is treated as a
 * result envelope: a nonzero code records an error and message, while a zero code sets error code
 * 50000 and then reads data.docs, taking the transaction id and date from a single object, or the
 * fields of the first completed entry from an array. The setters and getters only store and return
 * fields.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayOrder extends BaseObject {
    
    /**
     * Values for the per-entry code of an array reply; parse compares only against CODE_COMPLETE.
     */
    public static final int CODE_WAIT = 0;
    public static final int CODE_COMPLETE = 1;
    public static final int CODE_CANCEL = 2;
    public static final int CODE_OVERTIME = 3;
    /**
     * The cttype value that selects the flat order record shape in parse.
     */
    public static final String CT_MUSICKV = "CT_MUSICKV";

    public String cttype;
    public String orderId;
    public String status;
    /**
     * In parse, code is set only while scanning an array reply, and ends holding the code of the
     * last entry visited.
     */
    public int code;
    public String memberId;
    public String serviceCode;
    public String order;
    public String purchaseType;
    public String nodelistId;
    public String nodeids;
    public String nodelistName;
    public String genreId;
    public String genreName;
    public String createDate;
    public int totalPrice;
    public int unitPrice;
    public String mccode;
    public int price;
    /**
     * Filled only in the CT_MUSICKV shape, from the stations array.
     */
    public List<SubMusicPack> items;
    
    
    /**
     * The fields from here down are filled by parse only from the completed entry of an array
     * reply; otherwise only the setters change them.
     */
    public String albumId;
    public String description;
    public int downloadLimit;
    public String expiryDate;
    public String orderDate;
    public int productId;
    public int quantity;
    public String songIds;
    public String startDate;
    public String userId;
    
    
    

    /**
     * Returns 0 whatever the fields hold.
     */
    public long calculateMemSize() {
        return 0;
    }

    @Override
    public void parse(JSONObject json) {
        // Unlike the other models, parse makes no header check; cttype alone picks the branch, and
        // a missing cttype reads as empty text and falls to the envelope branch.
        cttype = json.optString("cttype");
        if (CT_MUSICKV.equals(cttype)) {
            memberId = json.optString("memberId");
            serviceCode = json.optString("servicecode");
            orderId = json.optString("orderid");
            order = json.optString("txid");
            purchaseType = json.optString("purchasetype");
            nodelistId = json.optString("nodelistid");
            nodeids = json.optString("nodeids");
            totalPrice = json.optInt("totalprice");
            status = json.optString("status");
            createDate = json.optString("createdate");
            genreId = json.optString("genreid");
            genreName = json.optString("genrename");
            nodelistName = json.optString("nodelistname");
            cttype = json.optString("cttype");
            mccode = json.optString("mccode");
            price = json.optInt("price");
            // A missing stations array still reaches the helper, as null.
            JSONArray items1 = json.optJSONArray("stations");
            items = new JSONHelper<SubMusicPack>().parseJSONArray(items1, new SubMusicPack());

        } else {
            // A missing code reads as 0 and takes the success path.
            int errorCode = json.optInt("code");
            if (errorCode != 0) {
                setErrorCode(errorCode);
                setErrorDescription(json.optString("msg"));
            } else {
                // 50000 is stored as the error code on this path before docs is read, whatever
                // docs contains.
                setErrorCode(50000);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // opt returns the raw value so docs can be told apart: an object, an array, or
                    // anything else, which is ignored.
                    Object docs = data.opt("docs");
                    if (docs instanceof JSONObject) {
                        JSONObject jo = (JSONObject) docs;
                        // A single docs object gives only the transaction id and creation date;
                        // all other fields keep their earlier values.
                        order = jo.optString("txid");
                        createDate = jo.optString("createdate");

                    } else if (docs instanceof JSONArray) {
                        JSONArray ja = (JSONArray) docs;
                        int jsonCount = ja.length();
                        // Entries are scanned in order and the loop stops at the first whose code
                        // is CODE_COMPLETE, while code is overwritten on every entry visited. With
                        // codes [0, 3] nothing is copied and code ends as 3; with [0, 1, 2] the
                        // second entry is copied and code ends as 1.
                        for (int i = 0; i < jsonCount; i++) {
                            JSONObject jo = ja.optJSONObject(i);
                            code = jo.optInt("code");
                            if (CODE_COMPLETE == code) {
                                albumId = jo.optString("albumid");
                                description = jo.optString("description");
                                downloadLimit = jo.optInt("downloadlimit");
                                expiryDate = jo.optString("expirydate");
                                orderDate = jo.optString("orderdate");
                                orderId = jo.optString("orderid");
                                // txid fills order in both shapes, while orderid goes to orderId,
                                // so the two ids stay in separate fields.
                                order = jo.optString("txid");
                                this.productId = jo.optInt("productid");
                                quantity = jo.optInt("quantity");
                                songIds = jo.optString("songids");
                                startDate = jo.optString("startdate");
                                totalPrice = jo.optInt("totalprice");
                                unitPrice = jo.optInt("unitprice");
                                userId = jo.optString("userid");
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @return the cttype
     */
    public String getCttype() {
        return cttype;
    }

    /**
     * @return the orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * @return the memberId
     */
    public String getMemberId() {
        return memberId;
    }

    /**
     * @return the serviceCode
     */
    public String getServiceCode() {
        return serviceCode;
    }

    /**
     * @return the order
     */
    public String getOrder() {
        return order;
    }

    /**
     * @return the purchaseType
     */
    public String getPurchaseType() {
        return purchaseType;
    }

    /**
     * @return the nodelistId
     */
    public String getNodelistId() {
        return nodelistId;
    }

    /**
     * @return the nodeids
     */
    public String getNodeids() {
        return nodeids;
    }

    /**
     * @return the totalPrice
     */
    public int getTotalPrice() {
        return totalPrice;
    }

    /**
     * @return the createDate
     */
    public String getCreateDate() {
        return createDate;
    }

    /**
     * @return the genreId
     */
    public String getGenreId() {
        return genreId;
    }

    /**
     * @return the genreName
     */
    public String getGenreName() {
        return genreName;
    }

    /**
     * @return the nodelistName
     */
    public String getNodelistName() {
        return nodelistName;
    }

    public String getMccode() {
		return mccode;
	}
    
    public int getPrice() {
		return price;
	}
    
    public List<SubMusicPack> getItems() {
		return items;
	}

    /**
     * The setters write fields directly and perform no checks.
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadLimit(int downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSongIds(String songIds) {
        this.songIds = songIds;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    public String getDescription() {
        return description;
    }

    public int getProductId() {
        return productId;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public String getSongIds() {
        return songIds;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

}
