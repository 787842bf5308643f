/*
 * Sends tracking GET requests in the background and keeps failed ones for a later retry. report
 * queues a ReportTask on a single-thread executor. The task requests the URL, following 302
 * redirects, and on failure queues a RetryCounter that adds one to a per-URL count in
 * SharedPreferences. A Handler fires 20 seconds after construction and then every 30 minutes, each
 * time queuing flushTask. flushTask replays every stored URL as many times as its count and then
 * clears the store. All of this runs on one executor, so retries and flushes never interleave.
 */
package com.ixderex.tmead;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.net.HttpRequestHelper;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThirdPartyReporter {
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed object.
     */
    public static volatile ThirdPartyReporter instance;
    public Context context;
    public Executor executor;
    /**
     * Keys are failed URLs and values are int failure counts since the last flush. It is null when
     * no Context was available, which disables retry storage and flushing.
     */
    public SharedPreferences prefs;
    /**
     * Guards every access to prefs in flushTask and RetryCounter.
     */
    public final Object lock = new Object();

    public static ThirdPartyReporter getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ThirdPartyReporter.class) {
            if (instance == null) {
                instance = new ThirdPartyReporter();
            }
            return instance;
        }
    }

    // 开启30分钟检测一次！！！
    public Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Each stored count N sends the URL N times. report only queues the requests, so
                // they run on this same executor after flushTask returns.
                synchronized (lock) {
                    if (prefs != null) {
                        Map<String, ?> datas = prefs.getAll();
                        for (Map.Entry<String, ?> data : datas.entrySet()) {
                            try {
                                String key = data.getKey();
                                // A value that is not an Integer throws here. That entry is
                                // skipped but still erased by the clear below.
                                Integer value = (Integer) data.getValue();
                                for (int i = 0; i < value; i++) {
                                    report(key);
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Clearing happens before the replayed requests run, so any that fail
                        // again are recounted by new RetryCounter tasks instead of being wiped.
                        prefs.edit().clear().commit();
                    }
                }
            } catch (Exception e) {
            }

        }
    };
    /**
     * Field initializers run before the constructor body, so handler already exists when the
     * constructor posts the first message.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (executor != null) {
                executor.execute(flushTask);
            }
            // Rescheduling inside the callback keeps the 30-minute cycle going with no other
            // trigger.
            handler.sendEmptyMessageDelayed(0, 60 * 30 * 1000);
            return true;
        }
    });

    public ThirdPartyReporter() {
        // If the context is null here, prefs stays null and failed reports are neither stored nor
        // replayed.
        context = SDKEngine.getInstance().getContext();
        executor = Executors.newSingleThreadExecutor();
        if (prefs == null && context != null) {
            prefs = context.getSharedPreferences("ThirdPartyReporterSP", Context.MODE_PRIVATE);
        }
        handler.sendEmptyMessageDelayed(0, 1000 * 20);
    }

    /**
     * 异步上报一个 url
     *
     * @param url 上报地址
     */
    public void report(String url) {
        try {
            // Blank URLs are dropped. The Throwable catch keeps callers such as ADReport from
            // seeing any failure while the task is queued.
            if (url == null || TextUtils.isEmpty(url.trim())) {
                return;
            }
            ReportTask task = new ReportTask();
            task.setUrl(url);
            executor.execute(task);
        } catch (Throwable e) {
        }

    }

    public class ReportTask implements Runnable {

        public String url;

        private ReportTask() {
        }

        public void setUrl(String url) {
            this.url = url;
        }

        private void handleResponse(ReportResult result) {
            try {
                String url = result.getExtras().getString("url");
                long startTime = result.getExtras().getLong("time");
                int errorCode = result.getErrorCode();
                LogUtil.d("ThirdPartyReporter", " [handleResponse] " + "url " + url + " time" + startTime);
                LogUtil.d("ThirdPartyReporter", " [handleResponse] errorCode " + errorCode);

                // Any non-zero code counts as a failure, including an unreachable host or a status
                // other than 200 or 302. The retry count is updated on the same executor.
                if (errorCode != 0) {// 上报失败
                    LogUtil.e("ThirdPartyReporter", " [handleResponse] 上报失败！！！存下来下次再报！");
                    RetryCounter retryCounter = new RetryCounter();
                    retryCounter.setUrl(url);
                    executor.execute(retryCounter);
                }
            } catch (Throwable e) {
            }
        }

        @Override
        public void run() {
            try {
                // Only http and https URLs are requested. Anything else is discarded without a
                // retry count, and the time extra is only logged later.
                if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    long nowTime = System.currentTimeMillis();
                    Bundle extras = new Bundle();
                    extras.putString("url", url);
                    extras.putLong("time", nowTime);

                    int errorCode = requestUrl(context, url);
                    ReportResult result = new ReportResult();
                    result.setErrorCode(errorCode);
                    result.setExtras(extras);

                    handleResponse(result);
                }
            } catch (Throwable e) {
            }
        }
    }

    // 一个上报结果实体
    public class ReportResult {
        /**
         * Starts at -1, so a result whose code was never set reads as a failure.
         */
        public int errorCode = -1;// 错误码
        public Bundle extras;// 上报的在附加参数记录在这里

        private ReportResult() {
        }

        public Bundle getExtras() {
            return extras;
        }

        public void setExtras(Bundle extras) {
            this.extras = extras;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public class RetryCounter implements Runnable {

        public String url;

        private RetryCounter() {
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            synchronized (lock) {
                try {
                    if (url != null && prefs != null) {
                        // Example: a URL that failed twice since the last flush holds 2 and is
                        // sent twice by the next flush.
                        int count = prefs.getInt(url, 0);
                        ++count;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(url, count);
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    // 返回0表示上报成功，-1表示失败；302时跟随Location重新请求
    private int requestUrl(Context context, String url) {
        String newUrl = null;
        HttpURLConnection connection = null;
        try {
            connection = HttpRequestHelper.openGetConnection(context, url);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return 0;
            } else if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                newUrl = connection.getHeaderField("Location");
            }
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The finally block has already closed the connection. A 302 with a Location header
        // recurses on the new address, so 302 then 200 returns 0. A 302 without Location, any
        // other status, or an exception returns -1.
        if (!TextUtil.isEmpty(newUrl)) {
            return requestUrl(context, newUrl);
        }
        return -1;
    }

}
