/*
 * Builds payment-order and purchase-check requests for albums, songs, memberships and music packs
 * and sends them to service URLs through DataAcquirer. The order-placing Sync methods validate
 * their input first and, on rejected input, return a fresh PayOrder with error code -904 without
 * making a request; the query methods send their parameters unchecked. Each Async method wraps its
 * Sync counterpart in a Job submitted to DataRequestThreadPool: run stores the result in a field
 * of the Job, and onPostRun passes it to the listener if one was given. The shared instance holds
 * the SDKEngine context used by most requests.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.PayOrder;
import com.ixderex.music.model.PayOrderList;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

@Keep
public class PayManager {
    /**
     * Purchase-type values; getMusicpackOrderSync forwards whatever purchaseType string it
     * receives without comparing it to these.
     */
    public final static String PURCHASE_TYPE_ALL = "0";
    public final static String PURCHASE_TYPE_SUB = "1";

    //order type
    /**
     * 单曲购买
     */
    public final static String ORDER_MUSIC = "1";
    /**
     * 专辑购买
     */
    public final static String ORDER_ALBUM = "2";
    /**
     * Membership product ids; getUserOrderSync replaces the caller's download limit with 300 for
     * ORDER_VIP_USER_8 and 500 for ORDER_VIP_USER_12.
     */
    public final static String ORDER_VIP_USER_8 = "3";
    public final static String ORDER_VIP_USER_12 = "4";

    public final static String ORDER_VIP_PROMOTION = "5";

    public final static String TAG = "PayManager";

    public Context mContext;
    /**
     * Created lazily with double-checked locking; volatile makes the constructed manager,
     * including mContext, visible to other threads.
     */
    public static volatile PayManager instance;

    /**
     * Captures the SDKEngine context once, so every request that uses mContext keeps the context
     * that existed when the manager was first built.
     */
    public PayManager() {
        mContext = SDKEngine.getInstance().getContext();
    }

    public static PayManager getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (PayManager.class) {
            if (instance == null) {
                instance = new PayManager();
            }
        }
        return instance;
    }

    public PayOrder getAlbumOrderSync(String userid, String albumId, int price) {
        PayOrder payOrder = new PayOrder();
        // All three checks must pass: price may be zero but not negative, userid must be
        // non-empty, and albumId must parse as a positive long; Long.parseLong throws
        // NumberFormatException for a null or non-numeric albumId rather than yielding -904.
        if (price >= 0
                && !TextUtil.isEmpty(userid)
                && Long.parseLong(albumId) > 0) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userid", userid);
            params.put("productid", ORDER_ALBUM);
            params.put("product", "购买专辑");
            params.put("description", "购买专辑");
            // An album is billed as a single unit, so unitprice and totalprice carry the same
            // value; for example, price 300 sends both as "300" with quantity "1".
            params.put("unitprice", String.valueOf(price));
            params.put("quantity", String.valueOf(1));
            params.put("totalprice", String.valueOf(price * 1));
            params.put("albumid", albumId);

            DataAcquirer<PayOrder> acquirer = new DataAcquirer<PayOrder>();
            // Album, song and membership orders all go to memberOrderUrl; only the productid value
            // and the item parameters set them apart.
            return acquirer.acquire(mContext,
                    ServiceUrls.getInstance().memberOrderUrl,
                    params,
                    payOrder);
        } else {
            payOrder.setErrorCode(-904);
            return payOrder;
        }
    }

    /**
     * Receives the result of the async album, membership and purchase-check requests in this
     * class.
     */
    @Keep
    public interface PayManagerListener {

        void onPayOrder(PayOrder payOrder);
    }

    /**
     * payOrder lives in the Job because run and onPostRun are separate calls: run fills it from
     * getAlbumOrderSync, and onPostRun hands it over, skipping the call when callback is null.
     */
    public void getAlbumOrderAsync(final String userid, final String albumId, final int price, final PayManagerListener callback) {
        DataRequestThreadPool.submit(new Job() {
            private PayOrder payOrder;

            @Override
            public void run() {
                payOrder = getAlbumOrderSync(userid, albumId, price);
            }

            @Override
            public void onPostRun() {
                if (callback != null) {
                    callback.onPayOrder(payOrder);
                }
            }
        });
    }

    public PayOrder getMusicOrderSync(final String userid, final String[] songIds, final int price) {
        PayOrder payOrder = new PayOrder();
        // Rejects a negative price, an empty userid, a null array or more than ten ids before any
        // id is parsed; an empty array passes here but fails the count check below.
        if (price < 0
                || TextUtil.isEmpty(userid)
                || songIds == null
                || songIds.length > 10) {
            payOrder.setErrorCode(-904);
            return payOrder;
        }

        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Ids that Music.isValidId rejects are dropped rather than failing the order, but each id
        // must still parse as a long or Long.parseLong throws.
        for (String songId : songIds) {
            if (Music.isValidId(Long.parseLong(songId))) {
                count++;
                sb.append(",").append(songId);
            }
        }
        // If no id survives the filter there is nothing to buy, so -904 is returned without a
        // request.
        if (count <= 0) {
            payOrder.setErrorCode(-904);
            return payOrder;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userid);
        params.put("productid", ORDER_MUSIC);
        params.put("product", "购买歌曲");
        params.put("description", "购买歌曲");
        params.put("unitprice", String.valueOf(price));
        // Quantity and total count only the ids that were kept: with price 200 and ids
        // "11","12","13" where only "11" and "13" pass, quantity is 2, totalprice is 400 and
        // songids is "11,13".
        params.put("quantity", String.valueOf(count));
        params.put("totalprice", String.valueOf(price * count));
        // substring(1) drops the leading comma added before the first kept id; count above zero
        // guarantees the builder is not empty.
        params.put("songids", sb.substring(1));

        DataAcquirer<PayOrder> acquirer = new DataAcquirer<PayOrder>();
        return acquirer.acquire(mContext,
                ServiceUrls.getInstance().memberOrderUrl,
                params,
                payOrder);
    }

    @Keep
    public interface OnGetMusicpackOrderListener {

        void onPayOrder(PayOrder payOrder);
    }

    /**
     * Same Job pattern as the other async methods, delivering the result through
     * OnGetMusicpackOrderListener.
     */
    public void getMusicpackOrderAsync(final Context context, final String purchaseType, final String genreId, final String nodeListId,
                                       final String[] nodeIds, final int totalPrice, final OnGetMusicpackOrderListener listener) {
        DataRequestThreadPool.submit(new Job() {
            private PayOrder payOrder;

            @Override
            public void run() {
                payOrder = getMusicpackOrderSync(context, purchaseType, genreId, nodeListId, nodeIds, totalPrice);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onPayOrder(payOrder);
                }
            }
        });
    }

    public PayOrder getMusicpackOrderSync(Context context, String purchaseType, String genreId, String nodeListId, String[] nodeIds, int totalPrice) {
        PayOrder payOrder = new PayOrder();
        // Only the three identifying strings are required; unlike the other order methods,
        // totalPrice and nodeIds are not checked, and the rejected result also carries a
        // description.
        if (TextUtil.isEmpty(purchaseType)
                || TextUtil.isEmpty(genreId)
                || TextUtil.isEmpty(nodeListId)) {
            payOrder.setErrorCode(-904);
            payOrder.setErrorDescription("parameter is null");
            return payOrder;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("purchasetype", purchaseType);
        params.put("genreid", genreId);
        params.put("nodelistid", nodeListId);
        // nodeIds is optional: when null, the nodeids parameter is left out; otherwise the ids are
        // joined and the leading comma removed, so {"4","9"} becomes "4,9".
        if (nodeIds != null) {
            StringBuilder sb = new StringBuilder();
            for (String id : nodeIds) {
                sb.append(",").append(id);
            }
            sb.deleteCharAt(0);
            params.put("nodeids", sb.toString());
        }
        params.put("totalprice", String.valueOf(totalPrice));

        DataAcquirer<PayOrder> acquirer = new DataAcquirer<PayOrder>();

        // Music-pack requests use the caller's context and the five-argument acquire overload,
        // while the other requests use mContext.
        return acquirer.acquire(context,
                ServiceUrls.getInstance().placeMusicpackOrderUrl,
                params,
                payOrder,
                0L);
    }

    @Keep
    public interface OnGetMusicpackOrderHistoryListener {

        void onPayOrderList(PayOrderList payOrderList);
    }

    public void getMusicpackOrderHistoryAsync(final Context context, final String orderId, final String startDate, final String endDate,
                                              final OnGetMusicpackOrderHistoryListener listener) {
        DataRequestThreadPool.submit(new Job() {
            private PayOrderList payOrderList;

            @Override
            public void run() {
                payOrderList = getMusicpackOrderHistorySync(context, orderId, startDate, endDate);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onPayOrderList(payOrderList);
                }
            }
        });
    }

    /**
     * Sends all three filters unchecked; a null value is stored in the HashMap as is, and
     * DataAcquirer decides how it is sent.
     */
    public PayOrderList getMusicpackOrderHistorySync(Context context, String orderId, String startDate, String endDate) {
        PayOrderList payOrderList = new PayOrderList();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("startdate", startDate);
        params.put("enddate", endDate);
        params.put("orderid", orderId);

        DataAcquirer<PayOrderList> acquirer = new DataAcquirer<PayOrderList>();
        return acquirer.acquire(context,
                ServiceUrls.getInstance().musicpacksByPurchaseHistoryUrl,
                params,
                payOrderList,
                0L);
    }

    /**
     * Forwards every argument to getUserOrderSync inside the Job and reports the result through
     * PayManagerListener.
     */
    public void getUserOrderAsync(final String userid, final String productId, final int unitPrice, final int quantity, final String startDate,
                                  final String expiryDate, final int downloadLimit, final PayManagerListener callback) {
        DataRequestThreadPool.submit(new Job() {
            private PayOrder payOrder;

            @Override
            public void run() {
                payOrder = getUserOrderSync(userid, productId, unitPrice, quantity, startDate, expiryDate, downloadLimit);
            }

            @Override
            public void onPostRun() {
                if (callback != null) {
                    callback.onPayOrder(payOrder);
                }
            }
        });
    }

    public PayOrder getUserOrderSync(final String userid, final String productId, final int unitPrice, final int quantity, final String startDate,
                                     final String expiryDate, int downloadLimit) {
        PayOrder payOrder = new PayOrder();
        // A zero unit price or quantity is accepted, but downloadLimit must be positive even when
        // the product id below replaces it.
        if (unitPrice < 0
                || TextUtil.isEmpty(productId)
                || TextUtil.isEmpty(userid)
                || quantity < 0
                || downloadLimit <= 0) {
            payOrder.setErrorCode(-904);
            return payOrder;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userid);
        params.put("productid", productId);
        params.put("product", "购买会员");
        params.put("description", "购买会员");
        params.put("unitprice", String.valueOf(unitPrice));
        params.put("quantity", String.valueOf(quantity));
        // The total is computed as an int; for example, unitPrice 1500 and quantity 3 give "4500".
        params.put("totalprice", String.valueOf(unitPrice * quantity));
        // The dates are optional and are sent only when non-empty.
        if (!TextUtil.isEmpty(startDate)) {
            params.put("startdate", startDate);
        }
        if (!TextUtil.isEmpty(expiryDate)) {
            params.put("expirydate", expiryDate);
        }

        // For the two membership product ids the caller's limit is overridden: productId "3" with
        // downloadLimit 50 sends "300", while any other id keeps the caller's value.
        if (PayManager.ORDER_VIP_USER_8.equals(productId)) {
            downloadLimit = 300;
        } else if (PayManager.ORDER_VIP_USER_12.equals(productId)) {
            downloadLimit = 500;
        }

        params.put("downloadlimit", String.valueOf(downloadLimit));

        DataAcquirer<PayOrder> acquirer = new DataAcquirer<>();

        return acquirer.acquire(mContext,
                ServiceUrls.getInstance().memberOrderUrl,
                params,
                payOrder);
    }

    /**
     * Same Job pattern; checks a user's purchases, optionally narrowed to one order.
     */
    public void isPayOrderAsync(final String userId, final String orderId, final PayManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            private PayOrder payOrder;

            @Override
            public void run() {
                payOrder = isPayOrderSync(userId, orderId);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onPayOrder(payOrder);
                }
            }
        });
    }

    /**
     * isPayOrderSync, isPayMusicSync and isPayAlbumSync share csPurchaseHistoryUrl and differ only
     * in the filter parameter; userId is sent without any check.
     */
    public PayOrder isPayOrderSync(String userId, String orderId) {
        PayOrder payOrder = new PayOrder();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        // orderId is added only when non-empty, so an empty or null value sends userid alone.
        if (!TextUtil.isEmpty(orderId)) {
            params.put("orderid", orderId);
        }

        DataAcquirer<PayOrder> acquirer = new DataAcquirer<PayOrder>();
        return acquirer.acquire(mContext,
                ServiceUrls.getInstance().csPurchaseHistoryUrl,
                params,
                payOrder);
    }

    public void isPayMusicAsync(final String userId, final int songId, final PayManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            private PayOrder payOrder;

            @Override
            public void run() {
                payOrder = isPayMusicSync(userId, songId);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onPayOrder(payOrder);
                }
            }
        });
    }

    /**
     * The int songId is sent as its decimal string; no Music.isValidId check is made here, unlike
     * in getMusicOrderSync.
     */
    public PayOrder isPayMusicSync(String userId, int songId) {
        PayOrder payOrder = new PayOrder();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("songid", String.valueOf(songId));

        DataAcquirer<PayOrder> acquirer = new DataAcquirer<PayOrder>();
        return acquirer.acquire(mContext,
                ServiceUrls.getInstance().csPurchaseHistoryUrl,
                params,
                payOrder);
    }

    public void isPayAlbumAsync(final String userId, final int albumId, final PayManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            private PayOrder payOrder;

            @Override
            public void run() {
                payOrder = isPayAlbumSync(userId, albumId);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onPayOrder(payOrder);
                }
            }
        });
    }

    /**
     * Same request as isPayMusicSync, with albumid in place of songid.
     */
    public PayOrder isPayAlbumSync(String userId, int albumId) {
        PayOrder payOrder = new PayOrder();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("albumid", String.valueOf(albumId));

        DataAcquirer<PayOrder> acquirer = new DataAcquirer<PayOrder>();
        return acquirer.acquire(mContext,
                ServiceUrls.getInstance().csPurchaseHistoryUrl,
                params,
                payOrder);
    }
}
