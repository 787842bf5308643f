/*
 * Wraps one ad, given as a JSON string, and exposes its fields through getters. The constructor
 * parses the string once into mJSONObject. Each getter then reads one key from it. When the key is
 * missing, has the wrong type, or mJSONObject is null (parsing failed or the no-argument
 * constructor was used), the getter logs the stack trace and returns a default: -1 for ints, an
 * empty string for strings, 0 for the score. isEmpty combines the id and null_url getters, and
 * print dumps every getter's value to standard output through reflection.
 */
package com.ixderex.tmead;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation keeps the class and its members through code shrinking, so the method names the
 * reflective dump filters on stay as written.
 */
@Keep
public class ADInfo {

    /**
     * Parsed ad. It stays null when no data was given or parsing failed, and then every getter
     * falls back to its default.
     */
    public JSONObject mJSONObject;

    /**
     * Leaves mJSONObject null, so every getter returns its default and isEmpty returns true.
     */
    public ADInfo() {
    }

    public ADInfo(String data) {
        // Null or empty data skips parsing and leaves mJSONObject null.
        if (!TextUtils.isEmpty(data)) {
            parseJson(data);
        }
    }

    /**
     * 用反射的方法获取所有方法名
     */
    private void getMethodInfo() {
        // Makes a fresh instance of the runtime class and copies this ad's JSON into it. It then
        // calls each public no-argument method declared on a class whose name contains ADInfo and
        // collects name: value lines. print is excluded because invoking it would re-enter this
        // method.
        StringBuffer result = new StringBuffer();
        try {
            Class t = this.getClass();
            // newInstance needs the public no-argument constructor. If mJSONObject is null, the
            // toString call below throws and the outer catch ends the dump with an empty result.
            Object b = t.newInstance();
            ADInfo c = (ADInfo) b;
            c.parseJson(mJSONObject.toString());
            Method[] methodarr = t.getMethods();
            for (Method method : methodarr) {
                String name = method.getName();
                //从当前类里面找方法名
                if (method.getDeclaringClass().toString().contains("ADInfo")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    // bTag stays true only for methods with no parameters; any parameter clears it
                    // and prints that parameter's type name.
                    boolean bTag = true;
                    for (Class parameterType : parameterTypes) {
                        bTag = false;
                        String parameterName = parameterType.getName();
                        System.out.println("参数名称:" + parameterName);
                    }
                    if (bTag) {
                        if (!name.contains("getMethodInfo") && !name.contains("access") && !name.contains("super") &&
                                !name.contains("print") && !name.contains("getJsonData")) {
                            // An exception from this invoke escapes to the outer catch and stops
                            // the whole loop, while the second invoke below catches its own
                            // failures.
                            result.append(name).append(":").append(method.invoke(b)).append("  \r\n");
                            try {
                                System.out.println("methodName: " + name + " : " + method.invoke(b));
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                            System.out.println("*****************************");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("result: " + result.toString());
    }

    private void parseJson(String data) {
        try {
            // Malformed input only logs the exception and leaves mJSONObject null.
            mJSONObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广告的展现type
     *
     * @return int 是广告类型, 返回－１表示没有获取到广告的type
     */
    public int getAdType() {
        // A missing key, a non-numeric value or a null mJSONObject all land in the catch and
        // return the -1 sentinel.
        int adType = -1;
        try {
            adType = mJSONObject.getInt("ad_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adType;
    }

    /**
     * 获取广告对应的 URL地址
     *
     * @return url 返回空表示没有获取到广告的地址
     */
    public String getAdUrl() {
        // A missing key or unparsed data yields the empty string, which ADReport.reportUrls treats
        // as nothing to send.
        String url = "";
        try {
            url = mJSONObject.getString("ad_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 应用的评分
     *
     * @return double 返回应用评分
     */
    public double getAppScore() {
        // The float literal widens to 0.0, which is also the result when app_score is absent.
        double appScore = 0.0f;
        try {
            appScore = mJSONObject.getDouble("app_score");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appScore;
    }

    /**
     * 点击上报URL
     *
     * @return String 返回点击的URL地址
     */
    public String getCUrl() {
        String cUrl = "";
        try {
            cUrl = mJSONObject.getString("c_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cUrl;
    }

    /**
     * 获取广告轮播的数量，获取失败返回-1
     *
     * @return int 广告轮播的数量
     */
    public int getCarouselNum() {

        // Stays -1 when carousel_num is absent or not numeric.
        int adIndex = -1;
        try {
            adIndex = mJSONObject.getInt("carousel_num");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adIndex;
    }

    /**
     * 获取广告关闭时的上报URL
     *
     * @return String 返回关闭上报URL
     */
    public String getCloseReportUrl() {

        String closeReportUrl = "";
        try {
            closeReportUrl = mJSONObject.getString("close_report_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return closeReportUrl;
    }

    /**
     * 获取轮播图片名
     *
     * @return String 返回轮播图片名
     */
    public String getCorporationImageName() {
        String corporationImageName = "";
        try {
            corporationImageName = mJSONObject.getString("corporation_image_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return corporationImageName;
    }

    /**
     * 获取提供商的LOGO
     *
     * @return String 返回提供商的LOGO
     */
    public String getCorporationLogo() {
        String corporationLogo = "";
        try {
            corporationLogo = mJSONObject.getString("corporation_logo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return corporationLogo;
    }

    /**
     * 应用描述信息
     *
     * @return String 应用描述信息
     */
    public String getDesc() {
        String desc = "";
        try {
            desc = mJSONObject.getString("desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desc;
    }

    /**
     * 展现上报URL
     *
     * @return String 返回展现上报的URL地址
     */
    public String getEUrl() {
        String eUrl = "";
        try {
            eUrl = mJSONObject.getString("e_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eUrl;
    }

    /**
     * 获取广告ID
     *
     * @return String 返回ID
     */
    public String getId() {
        String id = "";
        try {
            // An empty id is what isEmpty and the ADReport methods treat as an ad without content.
            id = mJSONObject.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 获取JSON　Data
     *
     * @return String 返回JSON String对象也就是AD对应的内容
     */
    public String getJsonData() {
        String jsonData = "";
        try {
            // Serializes the whole parsed object. A null mJSONObject throws inside the try and
            // gives an empty string.
            jsonData = mJSONObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * 获取当没有广告的时候的ＵＲＬ
     *
     * @return String 返回当没有广告的时候的ＵＲＬ
     */
    public String getNullUrl() {
        String nullUrl = "";
        try {
            // A non-empty value here makes isEmpty return true even when an id is present.
            nullUrl = mJSONObject.getString("null_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nullUrl;
    }

    /**
     * 获取广告的图片地址
     *
     * @return String 返回广告的图片地址
     */
    public String getPic() {
        String pic = "";
        try {
            pic = mJSONObject.getString("pic");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pic;
    }

    /**
     * 获取广告的Position
     *
     * @return int 返回广告的Position
     */
    public int getPosition() {
        int position = -1;
        try {
            position = mJSONObject.getInt("position");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * 获取产品type
     *
     * @return int 返回产品type
     */
    public int getProductType() {
        int productType = -1;
        try {
            productType = mJSONObject.getInt("product_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productType;
    }

    /**
     * 获取第三方点击上报URL，点击同时需要向第三方发送URL请求,如果没有第三方点击URL返回为空
     *
     * @return String 返回第三方点击上报URL
     */
    public String getThirdCUrl() {
        String thirdCUrl = "";
        try {
            // ADReport passes this value to reportUrls, which splits it on '|', so one field can
            // carry several tracking URLs.
            thirdCUrl = mJSONObject.getString("third_c_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thirdCUrl;
    }

    /**
     * 获取第三方展现上报URL，展现同时需要向第三方发送URL请求
     *
     * @return 返回第三方展现上报URL
     */
    public String getThirdEUrl() {
        String thirdEUrl = "";
        try {
            thirdEUrl = mJSONObject.getString("third_e_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thirdEUrl;
    }

    /**
     * 获取广告对应展现的标题
     *
     * @return String 返回广告对应展现的标题
     */
    public String getTitle() {
        String title = "";
        try {
            title = mJSONObject.getString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * ID为空或者存在null_url说明广告无内容
     *
     * @return true 为空
     */
    public boolean isEmpty() {
        // Example: id "12" with no null_url gives false. Id "12" with null_url set gives true. A
        // missing id gives true regardless.
        return TextUtils.isEmpty(getId()) || !TextUtils.isEmpty(getNullUrl());
    }

    public void print() {
        // Only prints. The dump runs on a separate instance, so this object is not changed.
        getMethodInfo();
    }
}
