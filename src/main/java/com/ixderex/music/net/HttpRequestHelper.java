/*
 * Implements the HTTP layer over HttpURLConnection: it opens GET and POST connections carrying
 * fixed version, device, user, OAuth token and device-id headers, and sends URL-encoded form
 * parameters. It then reads response bodies and turns HTTP statuses and exceptions into error
 * codes on a BaseObject. postForContent runs the chain openPostConnection then getContent, returns
 * "" on failure, and does not throw. executePostRequest and executeGetRequest instead return the
 * raw body or null and rethrow IOExceptions. Successful (200) and bad-request (400) responses also
 * reset the app clock from the server Date header, and mapErrorCode later folds server-specific
 * codes into client-level ones.
 */
package com.ixderex.music.net;

import android.content.Context;
import android.os.Build;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.Config;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.net.security.DesCipher;
import com.ixderex.music.oauth.OAuthHelper;
import com.ixderex.utils.EntityUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;
import com.ixderex.utils.TimeUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

public class HttpRequestHelper {

	public static final String TAG = "a";
	/**
	 * Built once at class load as "MODEL RELEASE" and sent as the User-Agent header on both GET
	 * and POST requests.
	 */
	public static final String userAgent = new StringBuilder(Build.MODEL).append(" ").append(Build.VERSION.RELEASE).toString();
	/**
	 * Built as "BRAND MODEL" and sent as the "ua" header, directly on GET and through
	 * getDeviceName on POST.
	 */
	public static final String deviceName = new StringBuilder(Build.BRAND).append(" ").append(Build.MODEL).toString();

	/**
	 * 推荐此方法获取状态码。连接为空时返回 404。
	 */
	public static int getStatusCode(HttpURLConnection connection) throws IOException {
		// A null connection maps to 404, so callers treat it like any other non-200 failure
		// instead of dereferencing null.
		return connection != null ? connection.getResponseCode() : HttpURLConnection.HTTP_NOT_FOUND;
	}

	/**
	 * Returns "" whenever TextUtil.isEmpty reports the token empty, so the oauth_token header is
	 * still added, with an empty value.
	 */
	public static String getOAuthToken() {
		final String token = OAuthHelper.getToken().getAccessToken();
		if (TextUtil.isEmpty(token)) {
			return "";
		}
		return token;
	}

	/**
	 * Throws no checked exception: on any failure it returns "" and, when baseObj is non-null,
	 * records why in its error code. On success it returns whatever getContent yields, which is
	 * null if the body read fails.
	 */
	public static String postForContent(Context context, String url, HashMap<String, String> params, BaseObject baseObj) {
		HttpURLConnection connection = null;
		try {
			LogUtil.e(TAG, "execute isNetworkConnected");
			// The network check comes first so that no connection is opened while offline;
			// connection then stays null for the finally block.
			if (!NetworkUtil.isNetworkConnected(context)) {
				if (baseObj != null) {
					baseObj.setErrorCode(BaseObject.ERROR_NETWORK_UNAVAILABLE);
				}
				return "";
			}
			LogUtil.e(TAG, "execute openConnection");
			connection = openPostConnection(context, url, params);
			LogUtil.e(TAG, "execute getContent");
			return getContent(connection, baseObj);
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e(TAG, "execute NoSuchAlgorithmException : " + e.getMessage());
			if (baseObj != null) {
				baseObj.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
			}
			return "";
		} catch (KeyManagementException e) {
			LogUtil.e(TAG, "execute KeyManagementException : " + e.getMessage());
			if (baseObj != null) {
				baseObj.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
			}
			return "";
		} catch (IOException e) {
			final String info = e.getMessage();
			LogUtil.e(TAG, "execute IOException : " + info);
			if (baseObj != null) {
				// A timeout is recognised only by the exception message ending in "timed out"; any
				// other IOException counts as a generic request error.
				if (!TextUtil.isEmpty(info) && info.endsWith("timed out")) {
					baseObj.setErrorCode(BaseObject.ERROR_NETWORK_TIMEOUT);
				} else {
					baseObj.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
				}
			}
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reading the status sends the request if it is not yet sent. Only a 200 body is returned;
	 * every other path returns "" (or null if the read fails) and sets an error code when baseObj
	 * is given.
	 */
	public static String getContent(HttpURLConnection connection, BaseObject baseObj) throws IOException {
		if (connection == null) {
			LogUtil.e(TAG, "getContent HttpURLConnection is null");
			return "";
		}
		final int statusCode = getStatusCode(connection);
		LogUtil.d(TAG, "statusCode: " + statusCode);

		// The clock is synced only for 200 and 400 responses and only when baseObj is non-null, so
		// callers passing null never adjust TimeUtil.
		if (baseObj != null && (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_BAD_REQUEST)) {
			TimeUtil.setCurrentTimeMillis(connection.getDate());
		}

		// Maps 408 to network timeout, 400 to invalid parameter and 401 to authorization failure;
		// any other non-200 status becomes a generic HTTP request error.
		if (statusCode != HttpURLConnection.HTTP_OK) {
			if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				if (baseObj != null) {
					baseObj.setErrorCode(BaseObject.ERROR_NETWORK_TIMEOUT);
				}
				return "";
			} else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				if (baseObj != null) {
					baseObj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
				}
				return "";
			} else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				if (baseObj != null) {
					baseObj.setErrorCode(BaseObject.ERROR_AUTHORIZATION_FAIL);
				}
				return "";
			}

			LogUtil.d(TAG, "request error::" + statusCode);

			if (baseObj != null) {
				baseObj.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
			}
			return "";
		}

		// Stays null if EntityUtil.toString throws, so the caller gets null rather than "" in that
		// case.
		String response = null;
		try {
			response = EntityUtil.toString(connection);
			LogUtil.d(TAG, "response: " + response);
		} catch (final IOException ioe) {
			ioe.printStackTrace();
			if (baseObj != null) {
				baseObj.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
			}
		} finally {
			connection.disconnect();
		}
		return response;
	}

	/**
	 * Produces key=value pairs joined by "&". Only values are URL-encoded; for example {"q":"a b"}
	 * becomes "q=a+b". A null value is sent as an empty string.
	 */
	public static String encodeParams(HashMap<String, String> params) {
		if (params == null || params.isEmpty()) {
			return "";
		}

		final StringBuilder sb = new StringBuilder();
		// Pair order follows HashMap iteration, not insertion order.
		for (String key : params.keySet()) {
			String value = params.get(key);
			if (value == null) {
				value = "";
			}
			try {
				value = URLEncoder.encode(value, Config.ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&").append(key).append("=").append(value);
		}
		// Drops the leading "&" added before the first pair; the map is non-empty here, so the
		// builder always has at least one character.
		return sb.substring(1);
	}

	/**
	 * Returns an unconnected GET with 30-second connect and read timeouts; the request is sent
	 * only when the caller reads the status or body.
	 */
	public static HttpURLConnection openGetConnection(Context context, String url) throws IOException {
		final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setReadTimeout(30000);
		conn.setConnectTimeout(30000);
		conn.addRequestProperty("ua", deviceName);
		conn.addRequestProperty("User-Agent", userAgent);
		conn.addRequestProperty("version_name", "2.1.154");
		conn.addRequestProperty("version_code", String.valueOf(2010154));
		conn.addRequestProperty("Accept-Encoding", "");
		return conn;
	}

	/**
	 * 发送 POST 参数；SSL 握手失败时抛出异常。
	 */
	public static HttpURLConnection openPostConnection(Context context, String url, HashMap<String, String> params) throws IOException, KeyManagementException,
			NoSuchAlgorithmException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		boolean success = false;
		// The body runs once: either the write succeeds and sets success, or an exception,
		// including the rethrown SSLHandshakeException, leaves the method.
		while (!success) {
			LogUtil.e(TAG, "execute addRequestProperty");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.addRequestProperty("Accept-Encoding", "gzip");
			conn.addRequestProperty("User-Agent", userAgent);
			conn.addRequestProperty("version_name", "2.1.154");
			conn.addRequestProperty("version_code", String.valueOf(2010154));
			// The member id comes from the SDKEngine singleton, so that engine must be initialised
			// before any POST.
			conn.addRequestProperty("uid", SDKEngine.getInstance().getMemberId());
			conn.addRequestProperty("ua", getDeviceName());
			conn.addRequestProperty("oauth_token", getOAuthToken());
			final String did = getDeviceId();
			// The did header is added only when getDeviceId produced a non-empty value; on failure
			// it returns null.
			if (!TextUtil.isEmpty(did)) {
				conn.addRequestProperty("did", did);
			}
			try {
				LogUtil.e(TAG, "execute OutputStream");
				OutputStream dos = conn.getOutputStream();
				// Writing to the output stream connects and sends the body; String.getBytes uses
				// the platform default charset.
				dos.write(encodeParams(params).getBytes());
				dos.flush();
				dos.close();
				success = true;
			} catch (SSLHandshakeException e) {
				LogUtil.e(TAG, "execute " + " " + e.getMessage());
				throw e;
			}
		}
		return conn;
	}

	/**
	 * 打开按系统默认方式校验证书和主机名的 HTTPS 连接。
	 */
	public static HttpURLConnection openSslConnection(String url) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		LogUtil.e(TAG, "execute setSSLSocketFactory");
		// Only casts the result of openConnection, so a URL that does not use https fails with
		// ClassCastException.
		final HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
		return conn;
	}

	/**
	 * 主机名验证类，使用系统默认的主机名校验
	 */
	public static class TrustAllHostnameVerifier implements HostnameVerifier {
		/**
		 * The private constructor means only code inside HttpRequestHelper can create this
		 * verifier.
		 */
		private TrustAllHostnameVerifier() {
		}

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Delegates to the platform default verifier, so it accepts exactly the hosts the
			// default accepts.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	/**
	 * Rewrites the object's error code in place; NO_DATA counts as success, and codes not listed
	 * keep their value.
	 */
	public static void mapErrorCode(BaseObject baseObj) {
		if (baseObj == null) {
			return;
		}

		final int errorCode = baseObj.getErrorCode();

		switch (errorCode) {
		case BaseObject.NO_DATA:
		case BaseObject.SERVER_SUCCESS: {
			baseObj.setErrorCode(BaseObject.OK);
			break;
		}
		case BaseObject.ERROR_ACCESS_TOKEN_INVALIDE:
		case BaseObject.ERROR_NO_TOKEN:
		case BaseObject.ERROR_INVALID_TOKEN:
		case BaseObject.ERROR_SESSION_KEY_INVALIDE:
		case BaseObject.ERROR_SESSION_KEY_NOT_VALID:
		case BaseObject.ERROR_API_KEY_UNUSEFUL:
		case BaseObject.ERROR_INCORRECT_SIGN: {
			baseObj.setErrorCode(BaseObject.ERROR_AUTHORIZATION_FAIL);
			break;
		}
		case BaseObject.ERROR_PARAM:
			baseObj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			break;
		case BaseObject.ERROR_FAV_USER_LIMIT:
			baseObj.setErrorCode(BaseObject.ERROR_FAV_FAILED);
			break;
		case BaseObject.ERROR_AFP_DATA_INVALID:
		case BaseObject.ERROR_AFP_SYS_BUSY:
		case BaseObject.ERROR_AFP_SERVICE_CLOSED:
		case BaseObject.ERROR_AFP_MATCH_FAIL:
		case BaseObject.ERROR_AFP_PSVR_NORESULT:
			baseObj.setErrorCode(BaseObject.ERROR_INVALID_SERVER_STATE);
			break;
		case BaseObject.ERROR_AFP_OTHER_ERR:
			baseObj.setErrorCode(BaseObject.ERROR_UNKNOWN_SERVER_ERROR);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns 0 for an empty URL, a non-200 status or an IOException. Otherwise it passes through
	 * the Content-Length header value, which HttpURLConnection reports as -1 when absent.
	 */
	public static int getContentLength(Context context, String url) {
		if (TextUtil.isEmpty(url)) {
			return 0;
		}
		HttpURLConnection conn = null;
		try {
			conn = openGetConnection(context, url);
			return HttpURLConnection.HTTP_OK == conn.getResponseCode() ? conn.getContentLength() : 0;
		} catch (IOException e) {
			return 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The IMEI is encrypted with DesCipher and hex-encoded; any exception during lookup or
	 * encryption yields null.
	 */
	public static String getDeviceId() {
		String did = null;
		try {
			final String imeistr = DeviceId.getIMEI(SDKEngine.getInstance().getContext());
			did = DesCipher.getInstance().encryptToHex(imeistr);
		} catch (Exception e) {
			// 获取失败时返回 null
		}
		return did;
	}

	/**
	 * Returns the body for 200 or 400 and null for any other status. IOExceptions are rethrown
	 * after logging, while the TLS setup exceptions are only logged and also give null.
	 */
	public static String executePostRequest(final Context context, final String url, final HashMap<String, String> params) throws IOException {
		String response = null;
		HttpURLConnection urlConnection = null;
		try {
			LogUtil.d(TAG, "ExecuteRequest url : " + url + encodeParams(params));
			urlConnection = openPostConnection(context, url, params);
			final int statusCode = getStatusCode(urlConnection);
			LogUtil.d(TAG, "response.getStatusLine().getStatusCode() : " + statusCode);
			// Unlike getContent, a 400 body is returned to the caller here, and the clock is
			// synced from its Date header too.
			if ((statusCode == HttpURLConnection.HTTP_OK) || (statusCode == HttpURLConnection.HTTP_BAD_REQUEST)) {
				TimeUtil.setCurrentTimeMillis(urlConnection.getDate());
				response = EntityUtil.toString(urlConnection);
			}
		} catch (NumberFormatException e) {
			LogUtil.e(TAG, "executeRequest NumberFormatException : " + e.getMessage().toString());
		} catch (IOException ioe) {
			if (LogUtil.isDebugMode()) {
				ioe.printStackTrace();
			}
			LogUtil.e(TAG, "executeRequest IOException : " + ioe.getMessage());
			throw ioe;
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e(TAG, "executeRequest NoSuchAlgorithmException : " + e.getMessage());
		} catch (KeyManagementException e) {
			LogUtil.e(TAG, "executeRequest KeyManagementException : " + e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		if (!TextUtil.isEmpty(response)) {
			LogUtil.d(TAG, response);
		}
		return response;
	}

	public static String getDeviceName() {
		return deviceName;
	}

	/**
	 * Same status rule as executePostRequest, but the body is read through EntityUtil.zipToString
	 * and the clock is not synced.
	 */
	public static String executeGetRequest(final Context context, final String url) throws IOException {
		HttpURLConnection urlConnection = null;
		String response = null;
		try {
			LogUtil.d(TAG, "ExecuteRequest url : " + url);
			urlConnection = openGetConnection(context, url);
			final int statusCode = getStatusCode(urlConnection);
			LogUtil.d(TAG, "response.getStatusLine().getStatusCode() : " + statusCode);
			if ((statusCode == HttpURLConnection.HTTP_OK) || (statusCode == HttpURLConnection.HTTP_BAD_REQUEST)) {
				response = EntityUtil.zipToString(urlConnection);
			}
		} catch (NumberFormatException e) {
			LogUtil.e(TAG, "NumberFormatException : " + e.getMessage().toString());
		} catch (IOException ioe) {
			if (LogUtil.isDebugMode()) {
				ioe.printStackTrace();
			}
			LogUtil.e(TAG, "IOException : " + ioe.getMessage());
			throw ioe;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		if (!TextUtil.isEmpty(response)) {
			LogUtil.d(TAG, response);
		}
		return response;
	}
}
