/*
 * Models a server response whose payload is one order record, decoded by Gson through the
 * SerializedName key on each field. ServerOrder holds thirteen String fields. Each can be read or
 * written directly, or through a matching getter and setter. Nothing here converts or validates a
 * value, so every value stays the text it was received as.
 */
package com.mitara.music.cloudservice.response;

import com.google.gson.annotations.SerializedName;

/**
 * Binds the base class's type parameter to ServerOrder, so the payload of this response is typed
 * as that nested class.
 */
public class ServerOrderResponse extends BaseServerResponse<ServerOrderResponse.ServerOrder> {

    /**
     * Gson fills these fields by their JSON keys rather than their Java names, so a field can be
     * renamed safely but its key must keep matching the server's.
     */
    public static class ServerOrder {
        @SerializedName("partner")
        public String mPartnerId;
        @SerializedName("seller_id")
        public String mSellerId;
        @SerializedName("service")
        public String mService;
        @SerializedName("_input_charset")
        public String mCharset;
        @SerializedName("payment_type")
        public String mPaymentType;
        /**
         * The key is out_trade_no but the field is mOrderId; setOrderId keeps the key's wording in
         * its parameter name.
         */
        @SerializedName("out_trade_no")
        public String mOrderId;
        @SerializedName("subject")
        public String mGoodsName;
        @SerializedName("body")
        public String mGoodsDescription;
        @SerializedName("total_fee")
        public String mTotalFee;
        @SerializedName("notify_url")
        public String mNotifyUrl;
        @SerializedName("it_b_pay")
        public String mMaxWaitTime;
        /**
         * The sign and sign type are only carried as received; nothing in this class computes or
         * checks them.
         */
        @SerializedName("sign")
        public String mSign;
        @SerializedName("sign_type")
        public String mSignType;

        /**
         * This no-argument constructor leaves every field null until decoding or a setter fills
         * it.
         */
        public ServerOrder() {
        }

        /**
         * Getters return the stored value, which stays null when its key was absent from the
         * decoded JSON.
         */
        public String getPartnerId() {
            return mPartnerId;
        }

        public String getSellerId() {
            return mSellerId;
        }

        public String getService() {
            return mService;
        }

        public String getCharset() {
            return mCharset;
        }

        public String getPaymentType() {
            return mPaymentType;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public String getGoodsName() {
            return mGoodsName;
        }

        public String getGoodsDescription() {
            return mGoodsDescription;
        }

        public String getTotalFee() {
            return mTotalFee;
        }

        public String getNotifyUrl() {
            return mNotifyUrl;
        }

        public String getMaxWaitTime() {
            return mMaxWaitTime;
        }

        public String getSign() {
            return mSign;
        }

        public String getSignType() {
            return mSignType;
        }

        /**
         * Setters assign without any check, so null or empty strings are stored exactly as given.
         */
        public void setPartnerId(String partnerId) {
            this.mPartnerId = partnerId;
        }

        public void setSellerId(String sellerId) {
            this.mSellerId = sellerId;
        }

        public void setService(String service) {
            this.mService = service;
        }

        public void setCharset(String charset) {
            this.mCharset = charset;
        }

        public void setPaymentType(String paymentType) {
            this.mPaymentType = paymentType;
        }

        public void setOrderId(String outTradeNo) {
            this.mOrderId = outTradeNo;
        }

        public void setGoodsName(String subject) {
            this.mGoodsName = subject;
        }

        public void setGoodsDescription(String body) {
            this.mGoodsDescription = body;
        }

        public void setTotalFee(String totalFee) {
            this.mTotalFee = totalFee;
        }

        public void setNotifyUrl(String notifyUrl) {
            this.mNotifyUrl = notifyUrl;
        }

        public void setMaxWaitTime(String maxWaitTime) {
            this.mMaxWaitTime = maxWaitTime;
        }

        public void setSign(String sign) {
            this.mSign = sign;
        }

        public void setSignType(String signType) {
            this.mSignType = signType;
        }
    }
}
