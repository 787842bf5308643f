/*
 * Assembles one statistics record as a single self-closing XML element prefixed by the SDK
 * version, then hands it to StatisticsManager to be sent or buffered. The int constructor opens
 * the element and adds common device and session attributes. Callers then add more attributes with
 * addValue and close the element with one of the EndBuildXml variants, which must come last
 * because they append "/>" and a CRLF. The Parcelable methods carry the text built so far, and
 * cmd, across a Parcel.
 */
package com.ixderex.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.net.HttpRequestHelper;
import com.ixderex.tmead.util.ByteCodec;
import com.ixderex.tmead.util.CodecUtil;
import com.ixderex.tmead.util.PhoneInfo;

public class StaticsXmlBuilder implements Parcelable {

	/**
	 * addValue inserts values as given with no escaping; among the constructor's values only model
	 * is XML-escaped.
	 */
	public StringBuffer xmlBuffer = new StringBuffer();
	/**
	 * Set by the int constructor and left at 0 by the no-arg one; here it only decides the debug
	 * log in EndBuildXml, and it travels through the Parcel.
	 */
	public int cmd;

	private static final String TAG = "StaticsXmlBuilder";

	public StaticsXmlBuilder() {
	}

	/**
	 * Afterwards getString returns an empty string, while the append methods and writeToParcel
	 * need a non-null buffer, so call nothing else on this builder.
	 */
	public void clear() {
		xmlBuffer = null;
	}

	public String getString() {
		if (xmlBuffer != null) {
			return xmlBuffer.toString();
		}

		return "";
	}

	/**
	 * Returns the live buffer rather than a copy, so a caller's changes become part of the record;
	 * null after clear.
	 */
	public StringBuffer getStringBuffer() {
		return xmlBuffer;
	}

	public StaticsXmlBuilder(Parcel in) {
		readFromParcel(in);
	}

	private void pushLog(boolean isForcePush) {
		pushLog(isForcePush, false);
	}

	/**
	 * The text is copied into a new StringBuffer before it is handed on, so later appends to
	 * xmlBuffer do not change what was queued; any exception is printed and swallowed.
	 */
	private void pushLog(boolean isForcePush, boolean isRtpStatic) {
		try {
			String logInfo = xmlBuffer.toString();
			if (logInfo == null) {
				// 如果为空，打印提示信息
				StatisticsLog.logError(TAG, "[pushLog][logInfo: null]");
				return;
			}

			StatisticsLog.logError(TAG, "[pushLog][logInfo: not null]");
			StringBuffer buffer = new StringBuffer(logInfo);
			StatisticsManager.getInstance().pushLog(buffer, isForcePush);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 这里封装了自动压缩和写入文件的功能
	 */
	public void EndBuildXml() {
		// Each record must end with its own line ending because the manager reads the log file
		// line by line; with isForcePush false the manager always buffers the record for the
		// periodic upload.
		xmlBuffer.append("/>");
		xmlBuffer.append("\r\n");
		// Records of cmd 70 are echoed in full to the debug log.
		if (cmd == 70) {
			StatisticsLog.logDebug(TAG, "cmd = " + cmd + "   "
					+ xmlBuffer.toString());
		}

		pushLog(false);
	}

	/**
	 * 这里封装了自动压缩和写入文件的功能
	 * 
	 * @param isForcePush
	 *            是否立即发送
	 */
	public void EndBuildXml(boolean isForcePush) {
		xmlBuffer.append("/>");
		xmlBuffer.append("\r\n");
		if (cmd == 70) {
			StatisticsLog.logDebug(TAG, "cmd = " + cmd + "   "
					+ xmlBuffer.toString());
		}

		// With true the manager sends at once only if external storage is mounted and the network
		// is connected; otherwise it buffers the record.
		pushLog(isForcePush);
	}

	/**
	 * Closes the element like EndBuildXml but pushes nothing, leaving the finished text to
	 * getString or getStringBuffer.
	 */
	public void EndBuildXmlNotPush() {
		xmlBuffer.append("/>");
		xmlBuffer.append("\r\n");
	}

	/**
	 * Example: SDK version 3 and cmd 70 give 3<item cmd="70", and the manager later parses the
	 * digits before "<" as the group key.
	 */
	public void StartBuildXml(int cmd) {// 开始生成XML
		// 协议中直接将SDK版本好作为XML前缀
		xmlBuffer.append(SDKEngine.getInstance().getSDKVersion());
		xmlBuffer.append("<item").append(" cmd=\"" + cmd + "\"");
	}

	/**
	 * A blank key skips the attribute entirely; addValue("n", 42) appends  n="42".
	 */
	public void addValue(String key, long value) {
		if (CodecUtil.isBlank(key)) { // 如果键为空,则返回
			return;
		}
		xmlBuffer.append(" " + key + "=\"" + value + "\"");
	}

	public void addValue(String key, String value) {
		if (CodecUtil.isBlank(key)) { // 如果键为空,则返回
			return;
		}
		// null becomes an empty attribute value instead of the text null.
		if (value == null) {
			value = "";
		}
		xmlBuffer.append(" " + key + "=\"" + value + "\"");
	}

	public void addValue(String key, String value, boolean isEncrypt) {
		if (CodecUtil.isBlank(key)) { // 如果键为空,则返回
			return;
		}
		if (value == null) {
			value = "";
		}

		String v = "";
		// Only non-empty values are transformed; an empty value, or isEncrypt false, is written
		// unchanged.
		if (value.length() > 0 && isEncrypt) {
			try {
				byte[] temp = value.getBytes("UTF-8");
				v = new String(ByteCodec.transform(temp), "UTF-8");
			} catch (Exception e) {
				// 不支持UTF-8编码时使用默认编码
				byte[] temp = value.getBytes();
				v = new String(ByteCodec.transform(temp));
			}
			xmlBuffer.append(" " + key + "=\"" + v + "\"");
		} else {
			xmlBuffer.append(" " + key + "=\"" + value + "\"");
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel in) {
		// Fields must be read in the order writeToParcel wrote them: the string, then the int.
		xmlBuffer = new StringBuffer(in.readString());
		cmd = in.readInt();
	}

	public static final Parcelable.Creator<StaticsXmlBuilder> CREATOR = new Creator<StaticsXmlBuilder>() {
		public StaticsXmlBuilder createFromParcel(Parcel source) {
			return new StaticsXmlBuilder(source);
		}

		@Override
		public StaticsXmlBuilder[] newArray(int size) {
			return new StaticsXmlBuilder[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match readFromParcel.
		dest.writeString(xmlBuffer.toString());
		dest.writeInt(cmd);
	}

	public StaticsXmlBuilder(int cmd) {
		super();
		// StartBuildXml takes cmd as an argument, so setting the field after it does not change
		// the text.
		StartBuildXml(cmd);// 开始组装XML
		this.cmd = cmd;

		// Seconds since the epoch, while timestamp at the end is in milliseconds.
		addValue("optime", System.currentTimeMillis() / 1000); // 操作时间
		addValue("nettype", NetworkTypeUtil.getNetworkType()); // 网络类型
		addValue("os", PhoneInfo.getRelease()); // 操作系统
		addValue("model", CodecUtil.escapeXml(PhoneInfo.getModel())); // 设备型号
		addValue("mcc", PhoneInfo.getMcc(SDKEngine.getInstance().getContext())); // Mobile
																					// Country
																					// Code
		addValue("oauth_token", HttpRequestHelper.getOAuthToken());
		addValue("did", HttpRequestHelper.getDeviceId()); // 设备标识
		addValue("ua", HttpRequestHelper.getDeviceName()); // 设备名称
		addValue("uid", SDKEngine.getInstance().getMemberId()); // 获得用户uid
		addValue("imei", PhoneInfo.getImei(SDKEngine.getInstance().getContext())); // 唯一标识
		addValue("timestamp", System.currentTimeMillis()); // 时间戳
	}
}
