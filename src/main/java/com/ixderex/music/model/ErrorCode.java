/*
 * Integer constants naming result codes for payment, VIP, download, token and search outcomes.
 */
package com.ixderex.music.model;

public class ErrorCode {

	/** VIP即时购买的错误码 支付成功 */
	public static final int PAYMENT_SUCCESS = 1000;

	/** VIP即时购买的错误码 支付失败 */
	public static final int PAYMENT_FAILED = 1001;

	/** 当前用户非VIP账户 */
	public static final int USER_NOT_VIP = 1004;
	/**
	 * The only negative code here.
	 */
	public static final int INVALID_TOKEN = -100;
	public static final int NON_PAYMENT_ACCOUNT = 1100;
	public static final int UNKNOWN_TYPE = 1007;
	public static final int REQUEST_DOWNLOAD_ERROR = 1008;
	/**
	 * Shares 1001 with PAYMENT_FAILED, so a check against either constant matches the same code.
	 */
	public static final int ACCOUNT_INSUFFICIENT_PERMISSIONS = 1001;
	public static final int INVALIDE_FACTORY_FOR_LOSSLESS = 1002;

	/** 用户权限过期错误 */
	public static final int USER_VIP_EXPIRED = 1005;

	/** 下载数量已达到限定数量错误 */
	public static final int DOWNLOAD_MAX_COUNT = 1006;

	/** 搜索无结果 */
	public static final int RESULT_NOT_FOUND = 101;

}
