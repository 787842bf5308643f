/*
 * Requests ad listings over HTTP POST and parses them into ADInfo objects. requestAdResponse
 * builds device-identifying XML, wraps it with DeviceXml, posts it to adUrl, reads the whole body,
 * inflates it when needed, and stores the text in an AdResponse whose code and msg describe
 * transport failures. The sync entry point does this on the caller's thread. The async one runs it
 * in a pool Job and calls the listener from onPostRun.
 */
package com.ixderex.tmead;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;

import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.tmead.util.CodecUtil;
import com.ixderex.tmead.util.DeviceXml;
import com.ixderex.tmead.util.PhoneInfo;
import com.ixderex.tmead.util.XmlBuilder;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADData {
  @Keep public static void setTest(boolean isTest) {
    // Chooses one of two fixed endpoints; until this is called, adUrl keeps its field initializer.
    adUrl = isTest ? "https://ct.y.qq.com/vipmusic/fcgi-bin/fcg_ad_outer_sdk.fcg" : "https://c.y.qq.com/vipmusic/fcgi-bin/fcg_ad_outer_sdk.fcg";
  }

  @Keep public interface CgiRequestListener {
    void onResult(int code, String msg, List<ADInfo> adList);
  }

  /**
   * Starts as code 0 with the normal-data message; requestAdResponse sets 3 on an IO failure and 4
   * when no data arrived.
   */
  public static class AdResponse {
    public int code;
    public String msg;
    public String data;

    private AdResponse() {
      this.code = 0;
      this.msg = "正常返回数据";
      this.data = null;
    }

    /**
     * Overwrites code and msg with the JSON root's "code" and "msg" (0 and "" when absent); a
     * parse failure leaves them as they were. Returns null for empty data, malformed JSON or no
     * ads, never an empty list.
     */
    public List<ADInfo> parseAdList() {
      if (TextUtil.isEmpty(this.data)) {
        return null;
      } else {
        try {
          List adList = new ArrayList();
          JSONObject root = new JSONObject(this.data);
          this.code = root.optInt("code");
          this.msg = root.optString("msg");
          JSONObject dataObject = root.optJSONObject("data");
          if (dataObject != null) {
            JSONArray adArray = dataObject.optJSONArray("ad_list");
            int index = 0;

            // A missing ad_list gives length 0, so the loop does not run.
            for(int length = adArray == null ? 0 : adArray.length(); index < length; ++index) {
              // Each element is passed to ADInfo as its toString text, whether or not it is an
              // object.
              String adJson = adArray.opt(index).toString();
              ADInfo adInfo = new ADInfo(adJson);
              adList.add(adInfo);
            }
          }

          if (adList.isEmpty()) {
            return null;
          } else {
            return adList;
          }
        } catch (JSONException e) {
          return null;
        }
      }
    }
  }

  @Keep public static void requestAdDataAsync(final Context context, final String adType, final CgiRequestListener listener) {
    MinPriorityThreadPool.submit(new Job() {
      public AdResponse adResponse;

      @Override public void run() {
        adResponse = fetchAdData(context, adType);
      }

      @Override public void onPostRun() {
        if (listener != null) {
          // Java evaluates arguments left to right, so code and msg are read before parseAdList
          // overwrites them; the listener gets the transport status, not the server's.
          listener.onResult(adResponse.code, adResponse.msg, adResponse.parseAdList());
        }
      }
    });
  }

  @Keep public static void requestAdDataSync(Context context, String adType, CgiRequestListener listener) {
    AdResponse response = requestAdResponse(context, adType);
    if (listener != null) {
      listener.onResult(response.code, response.msg, response.parseAdList());
    }
  }

  public static AdResponse fetchAdData(Context context, String adType) {
    return requestAdResponse(context, adType);
  }

  public static HttpURLConnection openPostConnection(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
    connection.setRequestMethod("POST");
    // Both timeouts are 30 seconds.
    connection.setReadTimeout(30000);
    connection.setConnectTimeout(30000);
    connection.setUseCaches(false);
    connection.setDoInput(true);
    return connection;
  }

  public static void writeRequestBody(HttpURLConnection connection, byte[] body) throws IOException {
    // A null body leaves output disabled, so nothing is sent; requestAdResponse always passes a
    // non-null array.
    if (body != null) {
      connection.setDoOutput(true);
      connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      DataOutputStream output = new DataOutputStream(connection.getOutputStream());
      output.write(body);
      output.close();
    }
  }

  /**
   * When CodecUtil.isZeroHeader accepts the bytes, the inflated result is returned; if inflation
   * yields null, the raw bytes are returned instead.
   */
  public static byte[] decodeResponseBytes(ByteArrayOutputStream stream) {
    byte[] bytes = stream.toByteArray();
    if (CodecUtil.isZeroHeader(bytes)) {
      byte[] inflated = CodecUtil.inflateSkipHeader(bytes);
      if (inflated != null) {
        return inflated;
      }

      bytes = stream.toByteArray();
    }

    return bytes;
  }

  public static AdResponse requestAdResponse(Context context, String adType) {
    XmlBuilder builder = new XmlBuilder();
    builder.appendCid(205361871);
    builder.appendElement("udid", PhoneInfo.getUuid(context), false);
    builder.appendElement("androidid", PhoneInfo.getAndroidId(context), false);
    builder.appendInt("idtype", 1);
    builder.appendElement("imei", PhoneInfo.getImei(context), false);
    builder.appendElement("phonetype", PhoneInfo.getModel(), false);
    builder.appendElement("hwmachine", PhoneInfo.getModel(), false);
    builder.appendElement("app_ver", String.valueOf(PhoneInfo.getVersionCode(context)), false);
    builder.appendElement("os_ver", Build.VERSION.RELEASE, false);
    builder.appendElement("appname", PhoneInfo.getAppLabel(context), false);
    builder.appendElement("brands", PhoneInfo.getBrand(context), false);
    builder.appendElement("mid", "", false);
    builder.appendElement("musicadtype", adType, false);
    builder.appendElement("IP", NetworkUtil.getIPAddress(), false);
    AdResponse response = new AdResponse();
    HttpURLConnection connection = null;
    InputStream input = null;
    ByteArrayOutputStream output = null;

    try {
      connection = openPostConnection(adUrl);
      LogUtil.d("LogUtil", adUrl);
      String requestBody = DeviceXml.buildDeviceXml(context, builder.getXml());
      LogUtil.d("LogUtil", requestBody);
      // A null request becomes an empty array, so the connection still sends a body.
      byte[] bodyBytes = requestBody == null ? new byte[0] : requestBody.getBytes();
      writeRequestBody(connection, bodyBytes);
      // Any status other than 200 leaves data null, which the check below turns into code 4.
      if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
        input = connection.getInputStream();
        output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        // Reads in 1 KB chunks until end of stream, then decodes the whole body once.
        while(true) {
          int read = input.read(buffer);
          if (read == -1) {
            output.flush();
            byte[] decoded = decodeResponseBytes(output);
            response.data = new String(decoded, "UTF-8");
            break;
          }

          output.write(buffer, 0, read);
        }
      }

      // Also covers a 200 response whose body is empty.
      if (TextUtil.isEmpty(response.data)) {
        response.code = 4;
        response.msg = "返回数据为空";
      }
    } catch (IOException e) {
      e.printStackTrace();
      // Clearing data makes a later parseAdList return null.
      response.code = 3;
      response.msg = "网络访问时数据异常";
      response.data = null;
    } finally {
      // The connection is disconnected and both streams closed on every path; errors while closing
      // are ignored.
      if (connection != null) {
        connection.disconnect();
      }

      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
        }
      }

      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
        }
      }

    }

    LogUtil.e("LogUtil", "code:" + response.code + ", msg:" + response.msg + ", " + response.data);
    return response;
  }

  /**
   * Default endpoint, replaced by setTest.
   */
  public static String adUrl = "https://c.y.qq.com/vipmusic/fcgi-bin/fcg_ad_outer_sdk.fcg";
}
