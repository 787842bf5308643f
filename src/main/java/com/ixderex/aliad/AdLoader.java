/*
 * Fetches, parses and downloads ad creatives over HTTP. A caller builds a request URL with
 * buildFetchUrl, which embeds a JSON bid request in a query parameter. fetchContent sends it and
 * returns the JSONP body as one string, and parseCreatives unwraps the __jsonp__1(...) callback
 * and turns the first creative into a CacheEntry. downloadFile saves a creative's asset to a local
 * path. The methods keep no state between calls, and failures of the network, the server response
 * or the JSON show up as null or false results.
 */
package com.ixderex.aliad;

import android.content.Context;
import android.os.Build;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.net.security.DesCipher;
import com.ixderex.music.onlinedata.ServiceUrls;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {
	public static final String TAG = AdData.class.getSimpleName();

	/**
	 * Sent as the User-Agent header by fetchContent: the device model and OS release joined by a
	 * space, so a model "X1" on release "9" gives "X1 9".
	 */
	public static final String USER_AGENT = new StringBuilder(Build.MODEL).append(" ")
			.append(Build.VERSION.RELEASE).toString();

	/**
	 * Sent as the ua header by fetchContent: the brand followed by the model.
	 */
	public static final String BRAND_MODEL = new StringBuilder(Build.BRAND).append(" ")
			.append(Build.MODEL).toString();

	/**
	 * Builds the GET URL for the ad server, or returns null when there is no network connection.
	 * The JSON asks for one 300x250 banner at pos 1. cid fills adslot_id, the device IMEI fills
	 * frequency_control_id, and the comma-joined keywords fill key_words.
	 */
	public String buildFetchUrl(Context context, int cid, String keyWord, int controlID, int alistID,
			String bookName, String albumName, String[] keywords) {
		if (!NetworkUtil.isNetworkConnected(context)) {
			return null;
		}
		// Each part is appended with a leading comma, and the first comma is dropped afterwards;
		// alistID is always appended, so the builder is never empty when that happens.
		StringBuilder keywordsBuilder = new StringBuilder();
		if (!TextUtil.isEmpty(keyWord)) {
			keywordsBuilder.append(",").append(keyWord);
		}
		// A controlID of zero or less is left out of the keywords.
		if (controlID > 0) {
			keywordsBuilder.append(",").append(controlID);
		}
		keywordsBuilder.append(",").append(alistID);

		if (!TextUtil.isEmpty(bookName)) {
			keywordsBuilder.append(",").append(bookName);
		}
		if (!TextUtil.isEmpty(albumName)) {
			keywordsBuilder.append(",").append(albumName);
		}

		if (keywords != null) {
			for (String temp : keywords) {
				keywordsBuilder.append(",").append(temp);
			}
		}

		// For keyWord "jazz", controlID 0, alistID 7 and nothing else, ",jazz,7" becomes "jazz,7".
		keywordsBuilder.deleteCharAt(0);

		String wholeJson = "{\"imp\":[{\"banner\":{\"w\":300,\"h\":250,\"pos\":1}}],"
				+ "\"ext\":{\"adslot_id\":{$adid},\"ssp_id\":{$sspid},\"key_words\":\"{$keywords}\","
				+ "\"frequency_control_id\":\"{$controlid}\"}}";

		// escape the keywords so they stay inside the JSON string value
		String quotedKeywords = JSONObject.quote(keywordsBuilder.toString());
		// quote() wraps its result in double quotes, which substring strips because the template
		// already supplies them. The keywords placeholder is replaced last, so keyword text that
		// contains another placeholder is not substituted.
		wholeJson = wholeJson.replace("{$adid}", String.valueOf(cid))
				.replace("{$sspid}", "YOUR_SSP_ID").replace("{$controlid}", DeviceId.getIMEI(context))
				.replace("{$keywords}", quotedKeywords.substring(1, quotedKeywords.length() - 1));
		LogUtil.i(wholeJson);
		// The ad server is the one the "music.server" setting names (this machine in runs here).
		String urlStr = ServiceUrls.server("http://ad.musicapi.example") + "/fetch_creative?bidrequest=$bidrequest_value&cb=__jsonp__1";

		// The whole bid-request JSON is URL-encoded into the bidrequest parameter; cb names the
		// __jsonp__1 callback that parseCreatives strips from the response.
		return urlStr.replace("$bidrequest_value", URLEncoder.encode(wholeJson));
	}

	/**
	 * Performs a GET with 3-second connect and read timeouts and returns the body on 200. On a 302
	 * it disconnects and calls itself with the Location header; any other status, an IOException
	 * or an empty URL gives null.
	 */
	public String fetchContent(Context context, String urlString) {
		if (TextUtil.isEmpty(urlString)) {
			return null;
		}

		LogUtil.i(urlString);
		String IMEI = null;
		// Any failure while encrypting the device id is ignored, and the did header is then not
		// sent.
		try {
			IMEI = DesCipher.getInstance().encryptToHex(DeviceId.getIMEI(context));
		} catch (Exception e) {
		}
		HttpURLConnection conn = null;
		String redirectUrlStr = null;
		try {
			// This is a static setting, so it applies to every HttpURLConnection the process opens
			// afterwards, not only this one.
			HttpURLConnection.setFollowRedirects(true);
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();

			conn.setReadTimeout(3 * 1000);
			conn.setConnectTimeout(3 * 1000);
			conn.addRequestProperty("User-Agent", USER_AGENT);
			conn.addRequestProperty("ua", BRAND_MODEL);
			if (!TextUtil.isEmpty(IMEI)) {
				conn.addRequestProperty("did", IMEI);// Device ID
			}

			conn.connect();
			int responseCode = conn.getResponseCode();
			LogUtil.e(TAG, "ResponseCode = " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String temp;
				// readLine drops line terminators, so a multi-line body is joined into one line
				// before parseCreatives sees it.
				while ((temp = reader.readLine()) != null) {
					sb.append(temp);
				}
				LogUtil.d(TAG, sb.toString());
				return sb.toString();
			} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				redirectUrlStr = conn.getHeaderField("Location");
			}
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// The redirect is followed only after the finally block has disconnected the current
		// connection.
		if (!TextUtil.isEmpty(redirectUrlStr)) {
			return fetchContent(context, redirectUrlStr);
		}
		return null;

	}

	/**
	 * Turns a fetchContent response into a list holding at most one CacheEntry, built from the
	 * first element of direct_creatives_info. Returns null for empty input, a nonzero return_code,
	 * a missing or empty creatives array, or a top-level JSON parse error. If user_define_content
	 * is not valid JSON, the exception is caught and an empty list is returned.
	 */
	public List<CacheEntry> parseCreatives(int cid, String jsStr) {
		if (TextUtil.isEmpty(jsStr)) {
			return null;
		}
		final String SPACE_START = "__jsonp__1(";
		final String SPACE_END = ")";
		// For example, "__jsonp__1({...})" becomes "{...}"; the body must start with that exact
		// prefix and end with ")".
		jsStr = jsStr.substring(SPACE_START.length(), jsStr.length() - SPACE_END.length());
		List<CacheEntry> list = null;
		int returnCode = -1;
		try {
			LogUtil.e(jsStr);
			JSONObject responseJson = new JSONObject(jsStr);
			// A missing return_code reads as 0 and so counts as success.
			returnCode = responseJson.optInt("return_code");
			String dataJsonStr;
			String dingXiangUrl = null;
			String dingXiangMdUrl = null;
			String clickUrl = null;
			String impUrl = null;
			String playStartUrl = null;
			int playTime = 0;
			if (returnCode != 0) {
				return list;
			} else {
				// caches info
				JSONArray creativesJson = responseJson.optJSONArray("direct_creatives_info");
				if (creativesJson != null && creativesJson.length() > 0) {
					list = new ArrayList<CacheEntry>();

					JSONObject creativeJson = creativesJson.optJSONObject(0);
					// user_define_content is itself a JSON string holding the animation URL, its
					// display time and the image URL; each stays null or 0 when its key is absent.
					dataJsonStr = creativeJson.optString("user_define_content");
					if (!TextUtil.isEmpty(dataJsonStr)) {
						JSONObject dataJson = new JSONObject(dataJsonStr);
						if (dataJson.has("animationUrl")) {
							dingXiangUrl = dataJson.optString("animationUrl").trim();
							playTime = dataJson.optInt("time");
						}
						if (dataJson.has("imageUrl")) {
							dingXiangMdUrl = dataJson.optString("imageUrl").trim();
						}
					}

					clickUrl = creativeJson.optString("click_url").trim();
					impUrl = creativeJson.optString("imp_url").trim();
					playStartUrl = creativeJson.optString("imp_url").trim();

					// Fields not taken from this response are passed as null or zero.
					CacheEntry entry = new CacheEntry(cid, null, dingXiangMdUrl, null, dingXiangUrl,
							clickUrl, null, impUrl, playStartUrl, null, null, 0L, 0L, 0, 0, 0, 0);
					// The entry is added before the monitor URLs and play time are set; the list
					// holds the same object, so those later calls still show in the returned list.
					list.add(entry);

					entry.setCid(creativeJson.optInt("creative_id"));
					// Third-party impression and click monitor URLs are added to the entry in
					// array order.
					JSONArray impMonUrls = creativeJson.optJSONArray("thirdparty_pv_monitor_urls");
					if (impMonUrls != null) {
						int length = impMonUrls.length();
						for (int i = 0; i < length; i++) {
							entry.addThirdImp(impMonUrls.optString(i));
						}
					}
					JSONArray clickMonUrls = creativeJson.optJSONArray("thirdparty_ck_monitor_urls");
					if (clickMonUrls != null) {
						int length = clickMonUrls.length();
						for (int i = 0; i < length; i++) {
							entry.addThirdClk(clickMonUrls.optString(i));
						}
					}

					entry.setPlayTime(playTime);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Saves downloadUrl to path and returns true only when a fresh copy was written. Returns false
	 * for an empty URL, a non-200 status, an IOException, or an existing file whose length equals
	 * Content-Length; for example, a 5000-byte file against Content-Length 5000 is kept and not
	 * downloaded again.
	 */
	public boolean downloadFile(String downloadUrl, String path) {
		if (TextUtil.isEmpty(downloadUrl)) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing parent directories are created before any network work.
		if (!parent.exists()) {
			parent.mkdirs();
		}

		LogUtil.i(TAG, "AD downloadUrl：" + downloadUrl);
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			URL url = new URL(downloadUrl);

			conn = (HttpURLConnection) url.openConnection();

			conn.setReadTimeout(3 * 1000);
			conn.setConnectTimeout(3 * 1000);
			conn.connect();
			// 返回值为200的时候，表示连接成功
			int responseCode = conn.getResponseCode();
			LogUtil.i(TAG, "ResponseCode = " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				long fileLen = conn.getContentLength();
				LogUtil.i(TAG, "Ad download start fileLen:" + fileLen);
				// A length mismatch deletes the old file so it is replaced. This includes
				// Content-Length -1, which the server gives when it sends no length.
				if (file.exists()) {
					long existLen = file.length();
					if (fileLen == existLen) {
						return false;
					} else {
						file.delete();
					}
				}
				// 得到输入流
				inputStream = conn.getInputStream();

				outputStream = new FileOutputStream(path);
				// Copies in 10 KB chunks until read returns -1 or 0.
				byte buff[] = new byte[10240];
				while (true) {
					int read = inputStream.read(buff);
					if (read <= 0) {
						break;
					}
					outputStream.write(buff, 0, read);
				}

				outputStream.flush();
				LogUtil.i(TAG, "Ad download success");
				return true;
			}
		} catch (IOException e) {
			LogUtil.i(TAG, "Ad download error");
			LogUtil.e(TAG, e.getMessage());
		} finally {
			// The streams and the connection are closed on every path, including the early return
			// for an unchanged file; close errors are ignored.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
			}
		}
		return false;
	}
}
