/*
 * Builds the common XML envelope sent with statistics HTTP requests. It holds a root element with
 * user, device, version, SDK and carrier fields, read from the SDK engine and phone info helpers,
 * followed by caller-supplied XML. The two-argument form delegates with a zero file version. Any
 * exception while building is logged, and whatever was appended before it is still returned.
 */
package com.ixderex.statistics;

import android.os.Build;

import com.ixderex.music.SDKEngine;
import com.ixderex.tmead.util.CodecUtil;
import com.ixderex.tmead.util.PhoneInfo;

/**
 * @Description: http协议构建的xml协议头配置
 */
public class XmlProtocolConfig {
	private static final String TAG = "XmlProtocolConfig";
	
	/**
	 * Cleared after the first build that reaches the end, so the full common arguments are logged
	 * once; it is public and static, so other code can set it back to true to log again.
	 */
	public static boolean LOG_COMMON_ARGS = true;
	
	/**
	 * 构建请求xml
	 * 
	 * @param args
	 *            插入的数据
	 * @param cv
	 *            cv数据
	 * @return 返回请求xml
	 */
	public static String buildRequestXml(String args, int cv) {
		// Passing 0 as fileVersion makes both v and cv carry cv.
		return XmlProtocolConfig.buildRequestXml(args, cv, 0);
	}
	
	public static String buildRequestXml(String args, int cv, int fileVersion) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			buffer.append("<root>");
			buffer.append("<uid>").append(
					SDKEngine.getInstance().getMemberId()).append("</uid>");
			buffer.append("<udid>")
					.append(PhoneInfo.getUuid(SDKEngine.getInstance().getContext()))
							.append("</udid>");
			buffer.append("<OpenUDID>")
					.append(PhoneInfo.getUuid(SDKEngine.getInstance().getContext()))
							.append("</OpenUDID>");
			buffer.append("<OpenUDID2>")
					.append(PhoneInfo.getOpenUdid2(SDKEngine.getInstance().getContext()))
							.append("</OpenUDID2>");
			buffer.append("<v>");
			// A nonzero fileVersion overrides cv in both the v and cv elements; e.g. cv 5 with
			// fileVersion 0 gives <v>5</v><cv>5</cv>, while fileVersion 7 gives 7 in both.
			if (fileVersion == 0) {
				buffer.append(cv);
			} else {
				buffer.append(fileVersion);
			}
			buffer.append("</v>");
			buffer.append("<cv>");
			if (fileVersion == 0) {
				buffer.append(cv);
			} else {
				buffer.append(fileVersion);
			}
			buffer.append("</cv>");
			buffer.append("<ct>").append(11).append("</ct>");
			// sub_ct设为appkey
			buffer.append("<sub_ct>").append(SDKEngine.getInstance().getAppkey())
					.append("</sub_ct>");
			buffer.append("<sub_ver>").append(SDKEngine.getInstance().getSDKVersion())
					.append("</sub_ver>");
			buffer.append("<os_ver>").append(Build.VERSION.RELEASE)
					.append("</os_ver>");
			// Only the model string is escaped; the other values are appended as they are.
			buffer.append("<phonetype>").append(
					CodecUtil.escapeXml(Build.MODEL))
					.append("</phonetype>");
			buffer.append("<mcc>");
			String mcc = PhoneInfo.getMcc(SDKEngine.getInstance().getContext());
			// A null mcc or mnc becomes an empty element instead of the text "null" that
			// StringBuffer.append would write.
			buffer.append(mcc == null ? "" : mcc).append("</mcc>");
			buffer.append("<mnc>");
			String mnc = PhoneInfo.getMnc(SDKEngine.getInstance().getContext());
			buffer.append(mnc == null ? "" : mnc).append("</mnc>");
			// args is inserted verbatim as child XML, so it must already be well-formed and
			// escaped; null adds nothing.
			if(null != args){
				buffer.append(args);
			}
			buffer.append("</root>");
			if(LOG_COMMON_ARGS){
				StatisticsLog.logInfo(TAG, "common request args : " + buffer);
				LOG_COMMON_ARGS = false;
			}
		} catch (Exception e) {
			StatisticsLog.logException(TAG, e);
		}
		return buffer.toString();
	}
	

}
