package com.ixderex.tmead.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.zip.Inflater;

public class CodecUtil {

	public static int counter;

	public static String[] xmlEntities = new String[]{
		"&lt;","&gt;","&quot;","&apos;","&amp;"
	};
	public static String[] xmlPlainChars = new String[]{
		"<",">","\"","\'","&"
	};

	/**
	 * Groups thousands, e.g. 1234567 formats as "1,234,567".
	 */
	public static DecimalFormat numberFormat = new DecimalFormat("#,###");
	public static boolean enabled = false;
	public static boolean initialized = false;
	public static final int MAIN_PROCESS_HASH = "com.tencent.qqmusic".hashCode();
	public static final int PLAYER_SERVICE_PROCESS_HASH = "com.tencent.qqmusic:QQPlayerService".hashCode();
	public static final int LITE_PROCESS_HASH = "com.tencent.qqmusic:lite".hashCode();
	public static final int WNS_PROCESS_HASH = "com.tencent.qqmusic:wns".hashCode();
	public static final int DEX_INSTALL_PROCESS_HASH = "com.tencent.qqmusic:dexinstall".hashCode();
	public static boolean processResolved = false;
	public static int currentProcessHash = 0;
	public static String currentProcessName = null;

	/**
	 * Replaces every literal occurrence of regex (it is not treated as a pattern), left to right.
	 * Replaced text is never rescanned, e.g. ("a&b&", "&", "&amp;") gives "a&amp;b&amp;". A null
	 * original gives null. regex must be non-empty, since an empty match at index 0 never shortens
	 * str.
	 */
	public static String replaceAll(String original,String regex,String replacement){
		if (original == null) return null;
		String resStr = "";
		String str = new String(original);
		int index = str.indexOf(regex);
		if (index < 0) return str;
		while(index >= 0){
			resStr = resStr + str.substring(0, index)+replacement;//截取并拼装前半段字符串
			str = str.substring(index+regex.length());//更新需要后半段的字符串
			index = str.indexOf(regex);//更新目标索引数
		}
		resStr = resStr + str;
		return resStr;
	}
	
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() <= 0;
	}
	
	/**
	 * Inflates a zlib stream in 1 KB chunks. If inflate returns 0 (it needs more input or a
	 * dictionary), the loop stops and the bytes produced so far are returned. If an exception is
	 * thrown, the result is null.
	 */
	public static byte[] inflate(byte[] b) {
		Inflater decompressor = new Inflater();
		decompressor.reset();
		decompressor.setInput(b);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(b.length);
		byte[] out = null;
		try {
			byte[] buf = new byte[1024];
			while (!decompressor.finished()) {
				int i = decompressor.inflate(buf);
				if (i > 0)
					baos.write(buf, 0, i);
				else
					break;
			}
			out = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Frees the Inflater's native memory. This is reached on both paths because the exception
		// is caught above.
		decompressor.end();
		return out;
	}
	
	

    public static String escapeXml(String xmlstr) {
    	if (xmlstr == null) return "";
        String tmpxmlstr = new String(xmlstr);
        // "&" has to go first. Otherwise the "&" inside entities added by the later steps would be
        // escaped again, e.g. "<" would end up as "&amp;lt;". Apostrophes are left as they are,
        // and null gives "".
        tmpxmlstr = CodecUtil.replaceAll(tmpxmlstr, "&", "&amp;");
        tmpxmlstr = CodecUtil.replaceAll(tmpxmlstr, "<", "&lt;");
        tmpxmlstr = CodecUtil.replaceAll(tmpxmlstr, ">", "&gt;");
        tmpxmlstr = CodecUtil.replaceAll(tmpxmlstr, "\"", "&quot;");
        return tmpxmlstr;
    }

    /**
     * Drops the first 5 bytes and inflates the rest. Input shorter than 5 bytes makes the array
     * size negative and throws.
     */
    public static byte[] inflateSkipHeader(byte[] content) {	
		int contlen = content.length;
		byte[] value = new byte[contlen-5];
		byte[] result = null;
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(content));
			dis.skip(5);
			dis.read(value);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(value, 0, value.length);
			result = CodecUtil.inflate(os.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}
	/**
	 * True only for arrays longer than 5 bytes whose first 5 bytes are all zero. Null or short
	 * arrays give false.
	 */
	public static boolean isZeroHeader(byte[] buffer){
		boolean result = false;
		if(buffer != null && buffer.length > 5)
		{
			for(int i=0;i<5;i++)
			{
				if(buffer[i]!=0)
					return result;
			}
			result = true;
		} 
		return result;
	}

}
