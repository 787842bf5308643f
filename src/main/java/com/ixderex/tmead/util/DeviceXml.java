/*
 * Builds a device-description XML document as one string: a root element holding the PhoneInfo
 * uuid (written twice, under two tags), the OS release and the XML-escaped model, followed by the
 * caller's fragment.
 */
package com.ixderex.tmead.util;

import android.content.Context;
import android.os.Build;

public class DeviceXml {
	
	public static String buildDeviceXml(Context mContext,String other) {

		StringBuffer xmlSB = new StringBuffer();
		try {
			xmlSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xmlSB.append("<root>");
			xmlSB.append("<udid>");
            xmlSB.append(PhoneInfo.getUuid(mContext));
			xmlSB.append("</udid>");
			xmlSB.append("<OpenUDID>");
            xmlSB.append(PhoneInfo.getUuid(mContext));
			xmlSB.append("</OpenUDID>");
			xmlSB.append("<os_ver>");
			xmlSB.append(android.os.Build.VERSION.RELEASE);
			xmlSB.append("</os_ver>");
			xmlSB.append("<phonetype>");
			xmlSB.append(CodecUtil.escapeXml(android.os.Build.MODEL));
			xmlSB.append("</phonetype>");

			// The fragment is appended unescaped, so it must already be well-formed XML; null adds
			// nothing.
			if (other != null)
				xmlSB.append(other);

			xmlSB.append("</root>");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlSB.toString();
	}
}
