/*
 * Integer codes LocalPlayer passes to error listeners: WHAT as what, the others as extra.
 */
package com.ixderex.music.player;

public class CacheStatus {
    public static final int IO_EXCEPTION = 10000;
    /**
     * 非vip用户
     */
    public static final int NOT_VIP_USER = 10001;

    public static final int WHAT = -90001;
}
