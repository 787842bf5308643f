/*
 * Base for the parsed server models. parse(String) turns raw JSON text into an object and records
 * the top-level error_code and error_msg. It then lets HttpRequestHelper.mapErrorCode adjust them
 * and passes the object to the subclass parse(JSONObject). Artist, ArtistList and Avatar call
 * parserResponseHeader there and stop when it returns true, and getImagePath resolves imagePathMap
 * entries for them. The raw text is kept only through a weak reference, which backs the cache
 * hooks; parseCacheData re-runs parse(String) on stored text. mErrorCode starts at NO_DATA, and
 * only OK makes isAvailable true.
 */
package com.ixderex.music.model;

import com.ixderex.cache.CacheableData;
import com.ixderex.music.net.HttpRequestHelper;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实体对象基类
 */
public abstract class BaseObject implements CacheableData, Serializable, Cloneable {
	/**
	 * 正常返回
	 */
	public static final int OK = 50000;
	public static final int NO_DATA = -800;

	/**
	 * SNS模块收藏出错
	 */
	public static final int ERROR_FAV_FAILED = 22001;
	public static final int ERROR_FAV_REPEAT = 22322;
	public static final int ERROR_FAV_USER_LIMIT = 22331;
	public static final int ERROR_FAV_FREQUENTLY = 22011;

	public static final int ERROR_STATUS_NULL = -9081;

	/**
	 * SNS通用错误
	 */
	public static final int ERROR_SNS_UNKNOWN_ERROR = -9083;

	/**
	 * OAuth 错误码
	 */
	public static final int ERROR_NETWORK_UNAVAILABLE = -900;
	public static final int ERROR_NETWORK_TIMEOUT = -901;
	public static final int ERROR_INVALID_DATA_FORMAT = -902;
	public static final int ERROR_INVALID_SERVER_STATE = -903;
	public static final int ERROR_INVALID_PARAMETER = -904;
	public static final int ERROR_AUTHORIZATION_FAIL = -905;
	public static final int ERROR_UNKNOWN_SERVER_ERROR = -906;
	public static final int ERROR_HTTP_REQUEST_ERROR = -907;
	public static final int ERROR_UNKNOWN_ERROR = -908;

	public static final int ERROR_NON_PAYMENT_ACCOUNT = 22465;
	/**
	 * 权限不足
	 */
	public static final int ERROR_INSUFFICIENT_PERMISSIONS = 22466;

	/**
	 * 用户已被关闭音乐支付功能，不能播放音乐
	 */
	public static final int ERROR_MUSIC_PESSMISSION_DENY = 22467;
	public static final int ERROR_SONG_NO_LOSSLESS = 23300;

	/**
	 * 本地错误码
	 */
	public static final int ERROR_JSON = 1901;

	public static final int ERROR_NO_DATA = 1002;

	/**
	 * 用户未登录
	 */
	public static final int ERROR_NOT_LOGIN = -1000;

	public static final String IMAGE_PATTERN = "image-pattern";

	/**
	 * 错误码和错误描述的 key 值
	 */
	public static final String ERROR_TAG = "error_code";
	public static final String ERROR_DESP = "error_msg";

	/**
	 * 缺少必要参数
	 */
	public static final int ERROR_PARAM = 22005;

	public static final int INVALIDE_FACTORY_FOR_LOSSLESS = 22009;

	/**
	 * 微Weibo授权控制错误码
	 */
	// 1. token异常
	public static final int ERROR_NO_TOKEN = 100; // 没有提供token参数
	public static final int ERROR_INVALID_TOKEN = 110; // 无效的token参数
	public static final int ERROR_ACCESS_TOKEN_INVALIDE = 1202;
	public static final int ERROR_SESSION_KEY_INVALIDE = 112;

	// 2. 查询为空
	public static final int ERROR_RESULT_NOT_FOUND = 101;// 未找到所请求的资源
	public static final int ERROR_RESULT_NOT_FOUND_N = 1001;

	// 3. session_key问题
	public static final int ERROR_SESSION_KEY_NOT_VALID = 102;

	// 4. api_key异常
	public static final int ERROR_API_KEY_UNUSEFUL = 103;

	// 5. sign异常
	public static final int ERROR_INCORRECT_SIGN = 104;

	// Cache错误码
	public static final int ERROR_CACHE_TIMEOUT = 30000;
	public static final int ERROR_CACHE_UNCACHED = 30001;

	public static final int SERVER_SUCCESS = 22000;

	/**
	 * 私有证书校验的错误码
	 */
	// 证书失效或还未生效
	public static final int ERROR_CERTIFICATE_NOT_YET_VALID = 40001;
	public static final int ERROR_CERTIFICATE_EXPIRED = 40002;

	/**
	 * 音乐指纹错误码
	 */
	public static final int ERROR_AFP_DATA_INVALID = 22900;
	public static final int ERROR_AFP_SYS_BUSY = 22901;
	public static final int ERROR_AFP_SERVICE_CLOSED = 22902;
	public static final int ERROR_AFP_MATCH_FAIL = 22903;
	public static final int ERROR_AFP_PSVR_NORESULT = 22904;
	public static final int ERROR_AFP_OTHER_ERR = 22905;

	public static final int ERROR_OAUTH_ERROR_THRESHOLD = 1000;

	public static final int ERROR_OAUTH_ERROR = -909;
	/**
	 * 错误码
	 */
	public int mErrorCode;

	/**
	 * 错误描述
	 */
	public String mErrorDescription;

	/**
	 * Weak and transient: the text can be collected at any time and is dropped by serialization.
	 * After either, getJSON returns null and isCacheable is false.
	 */
	public transient WeakReference<String> mJsonReference;

	/**
	 * 初始错误码
	 */
	public BaseObject() {
		mErrorCode = NO_DATA;
	}

	/**
	 * 获取数据是否可用
	 */
	public boolean isAvailable() {
		return mErrorCode == OK;
	}

	/**
	 * 从JSON源数据获取错误码和对错误的描述
	 */
	public final void parse(String json) {
		// Empty input and malformed JSON both end with ERROR_INVALID_DATA_FORMAT and never reach
		// the subclass parse.
		if (TextUtil.isEmpty(json)) {
			setErrorCode(ERROR_INVALID_DATA_FORMAT);
			return;
		}

		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			setErrorCode(ERROR_INVALID_DATA_FORMAT);
			return;
		}

		mJsonReference = new WeakReference<String>(json);

		// Without error_code, mErrorCode keeps its previous value when it reaches mapErrorCode;
		// that value is NO_DATA after construction or resetState.
		if (jsonObj.has(ERROR_TAG)) {
			int errorCode = jsonObj.optInt(ERROR_TAG);
			setErrorCode(errorCode);
		}
		if (jsonObj.has(ERROR_DESP)) {
			String errorDesp = jsonObj.optString(ERROR_DESP);
			setErrorDescription(errorDesp);
		}

		HttpRequestHelper.mapErrorCode(this);
		// Runs after the error mapping, so subclass code sees the mapped code. It runs even when
		// an error code was set.
		parse(jsonObj);
	}

	/**
	 * 从JSON对象中获取对象数据
	 * 
	 * @param jsonObj
	 */
	public abstract void parse(JSONObject jsonObj);

	/**
	 * 错误码
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorDescription() {
		return mErrorDescription;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public void setErrorDescription(String desc) {
		mErrorDescription = desc;
	}

	/**
	 * 获取服务器返回的图像路径
	 * 
	 * @param jsonObj
	 * @param key
	 */
	public String getImagePath(JSONObject jsonObj, String key) {

		// Scans imagePathMap for the first entry whose key matches. With no match, path stays null
		// and is still passed to ImageUtil.createImageUrl. A null object or key, or a missing
		// imagePathMap array, returns null directly.
		if (jsonObj != null && key != null) {
			JSONArray array = jsonObj.optJSONArray("imagePathMap");
			if (array == null) {
				return null;
			}
			int size = array.length();
			String path = null;
			for (int i = 0; i < size; ++i) {
				JSONObject subObj = array.optJSONObject(i);
				String subKey = subObj.optString("key");
				if (key.equals(subKey)) {
					path = subObj.optString("value");
					break;
				}
			}
			return ImageUtil.createImageUrl(path);
		}
		return null;
	}

	@Override
	public BaseObject clone() {
		// Object.clone makes a shallow copy, so strings, lists and the weak reference are shared
		// with the original. Null is returned if cloning fails.
		BaseObject baseObj = null;
		try {
			baseObj = (BaseObject) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return baseObj;
	}

	/**
	 * Returns true when the header carries an error, telling the caller to stop. It returns false
	 * when status is 0 or 1, and also when responseHeader is absent, because the JSONException
	 * from getJSONObject is swallowed.
	 */
	public boolean parserResponseHeader(JSONObject jsonObj) {
		try {
			jsonObj = jsonObj.getJSONObject("responseHeader");
			String status = jsonObj.optString("status");
			// An empty status counts as an error: ERROR_STATUS_NULL is set along with the header's
			// errorinfo text.
			if (TextUtil.isEmpty(status)) {
				setErrorCode(ERROR_STATUS_NULL);
				setErrorDescription(jsonObj.optString("errorinfo"));
				return true;
			}
			if (ERROR_RESULT_NOT_FOUND == Integer.parseInt(status)) {
				setErrorCode(ERROR_RESULT_NOT_FOUND);
				setErrorDescription(jsonObj.optString("errorinfo"));
				return true;
			} else if ((ERROR_NO_DATA == Integer.parseInt(status)) || (ERROR_RESULT_NOT_FOUND_N == Integer.parseInt(status))) {
				setErrorCode(NO_DATA);
				setErrorDescription(jsonObj.optString("errorinfo"));
				return true;
			} else if ((Integer.parseInt(status) == 0) || 1 == Integer.parseInt(status)) {
				return false;
			} else {
				// This is string concatenation, not addition: status "5" gives "-9085", which
				// parses as -9085.
				setErrorCode(Integer.parseInt(-908 + status));
				setErrorDescription(jsonObj.optString("errorinfo"));
				return true;
			}
		} catch (JSONException e1) {
		}
		return false;
	}

	/**
	 * 用以处理SNS模块的错误结果
	 * 
	 * @param jsonObj
	 */
	public boolean parserSNSResponseHeader(JSONObject jsonObj) {

		// Any error_code key, whatever its value, maps to ERROR_SNS_UNKNOWN_ERROR. The text comes
		// from the error key, not error_msg.
		if (jsonObj.has(ERROR_TAG)) {
			setErrorCode(ERROR_SNS_UNKNOWN_ERROR);
			setErrorDescription(jsonObj.optString("error"));

			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return "BaseObject [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + "]\r\n";
	}

	@Override
	public boolean isCacheable() {
		// Needs OK status and raw text still held by the weak reference.
		return isAvailable() && !TextUtil.isEmpty(getJSON());
	}

	@Override
	public String buildCacheData() {
		return getJSON();
	}

	@Override
	public BaseObject parseCacheData(String jsonString) {
		// Re-parses through parse(String), so the error fields and data are rebuilt and a new weak
		// reference is taken on jsonString.
		parse(jsonString);
		return this;
	}

	public void resetState() {
		// Only the error code is reset; parsed fields and the error description keep their values.
		mErrorCode = NO_DATA;
	}

	public String getJSON() {
		return mJsonReference == null ? null : mJsonReference.get();
	}
}
