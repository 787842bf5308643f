/*
 * Builds a flat XML fragment by appending <name>content</name> elements to a StringBuffer created
 * on first use, optionally Base64-encoding the content; getXml returns null until an element is
 * added.
 */
package com.ixderex.tmead.util;

public class XmlBuilder {

	public StringBuffer xml ;

	public static void writeElement(StringBuffer sb, String name, String content, boolean encode64) {
		if (sb == null)
			return;

		sb.append("<");
		sb.append(name);
		sb.append(">");

		if (content != null) {
			// Content is never XML-escaped; empty content is written as-is even with encode64, and
			// null content gives an empty element such as <cid></cid>.
			if (content.length() > 0 && encode64) {
				String val = null;
				try {
					byte utf8code[] = content.getBytes("UTF-8");
					val = new String(Base64Util.encode(utf8code), "UTF-8");
				} catch (Exception e) {
					// This fallback encodes with the platform default charset instead of UTF-8.
					byte code[] = content.getBytes();
					val = new String(Base64Util.encode(code));
				}

				sb.append(val);
			} else {
				sb.append(content);
			}
		}

		sb.append("</");
		sb.append(name);
		sb.append(">");
	}


	/**
	 * 获取xml字符串
	 * 
	 * @return
	 */
	public String getXml() {

		if (xml == null)
			return null;

		return xml.toString();
	}

	public void appendCid(int cid)
	{
		appendInt("cid",cid);
	}

	public final void appendInt(String name, int content) {
		appendElement(name, content + "", false);
	}

	public final void appendElement(String name, String content, boolean encode64) {

		if (name == null || name.length() == 0)
			return;

		if (xml == null)
			xml = new StringBuffer();

		writeElement(xml, name, content, encode64);
	}
}
