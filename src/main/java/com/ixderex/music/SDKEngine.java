/*
 * A lazily created singleton that keeps the SDK credentials, the context, the cached user and a
 * static Handler that finishes or times out jobs. Either init overload first binds the context,
 * Handler and cache, then checks the key, secret and interface. The Application overload also
 * registers static activity lifecycle callbacks and a repeating Timer. Together these send
 * daily-active-user reports: the first activity start sends one report, and each timer tick
 * re-arms that. destory closes the thread pools and undoes the Application-level registration and
 * timer, but it leaves the singleton and hasReported as they are.
 */
package com.ixderex.music;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Keep;

import app.music.util.Logger;
import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.helper.PreferencesHelper;
import com.ixderex.music.login.LoginManager;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.DatabaseThreadPool;
import com.ixderex.music.manager.ImageThreadPool;
import com.ixderex.music.manager.InstantThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.LyricThreadPool;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.music.model.User;
import com.ixderex.music.oauth.OAuthHelper;
import com.ixderex.music.onlinedata.ServiceUrls;
import com.ixderex.statistics.DauStatics;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.Timer;
import java.util.TimerTask;

@Keep
public class SDKEngine {

	public static final String TAG = SDKEngine.class.getSimpleName();
	/**
	 * Starts true; setTest resets ServiceUrls only when the value actually changes.
	 */
	public boolean isTest = true;// 环境切换
	public static SDKEngine engine;
	public Application mApplication;
	public Context mContext;
	public static final int MSG_FINISHED = 1;
	public static final int MSG_TIMEOUT = 2;

	/**
	 * Static, and replaced on every init call, so jobs posted earlier keep the previous Handler.
	 */
	public static Handler mHandler;
	public static final String ONLYWIFICONNECT = "ONLY_WIFI_CONNECT";
	/**
	 * Holds only the part of the given key before its first underscore.
	 */
	public String appkey;
	public String secretKey;
	public String clientId;
	public SDKInterface sdkInterface;
	public User mUser;
	/**
	 * setKor ignores its argument, so this changes only by a direct write to the public field.
	 */
	public boolean isKor = false;

	public static Timer mDauTimer;
	public static TimerTask mDauSendTask;
	/**
	 * Gates startReport so that only one start report goes out per timer interval; DauReportTask
	 * clears it.
	 */
	public static boolean hasReported = false;
	/**
	 * 12 × 60 × 60 × 1000 = 43,200,000 ms, which is 12 hours.
	 */
	public static final long DAU_REPORT_TIME_INTERVAL = 12 * 60 * 60 * 1000;

	/**
	 * Counts activities that have started and not yet stopped, and never drops below zero.
	 */
	public static int activityNum = 0;

	/**
	 * Built once at class load, so init's unregister-then-register and destory's unregister all
	 * use the same instance.
	 */
	public static Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = getActivityLifecycleCallbacks();

	@TargetApi(14)
	public static Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
		Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
				activityNum--;
				// A stop with no matching start, such as from an activity started before
				// registration, would otherwise push the count negative.
				if (activityNum <= 0) {
					activityNum = 0;
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
				activityNum++;
				LogUtil.d(TAG, "[onActivityStarted] " + activityNum + " " + activity.toString());
				// Runs on every start, but hasReported lets through only the first start after
				// each reset.
				startReport();
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				LogUtil.flush();
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}
		};
		return callbacks;
	}

	/**
	 * Double-checked locking: the lock is taken only while no instance exists yet.
	 */
	public static SDKEngine getInstance() {
		if (engine != null)
			return engine;
		synchronized (SDKEngine.class) {
			if (engine == null)
				engine = new SDKEngine();

		}
		return engine;
	}

	private void init(Context context) {
		Logger.i(TAG, "init context");
		// A null context is only logged, not rejected, and it is still passed on to CacheManager.
		if (context == null) {
			Logger.i(TAG, "context is null");
		}
		this.mContext = context;

		Logger.i(TAG, "init Handler");
		// Binds to the Looper of the calling thread, so init must run on a thread that has one;
		// otherwise Android's Handler constructor throws.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_FINISHED:
					Job job = (Job) msg.obj;
					if (job != null)
						job.onPostRun();
					break;
				case MSG_TIMEOUT:
					Job timedOutJob = (Job) msg.obj;
					if (timedOutJob != null) {
						// onTimeOut fires only for an unfinished job, but the job is cancelled in
						// both cases.
						if (!timedOutJob.isFinish()) {
							LogUtil.d("ThreadPool", timedOutJob.getName() + " time out!");
							timedOutJob.onTimeOut();
						}
						timedOutJob.cancel();
					}
					break;
				}
				return true;
			}

		});
		Logger.i(TAG, "init CacheManager");
		CacheManager.getInstance().init(mContext, null);

	}

	public Handler getHandler() {
		return mHandler;
	}

	public void clearUser() {
		mUser = null;
	}

	/**
	 * Does not reset engine or hasReported, so a later init reuses this instance and the report
	 * gate.
	 */
	public void destory() {
		DatabaseThreadPool.close();
		DataRequestThreadPool.close();
		ImageThreadPool.close();
		InstantThreadPool.close();
		MinPriorityThreadPool.close();
		LyricThreadPool.close();
		activityNum = 0;
		if (mDauTimer != null) {
			mDauTimer.cancel();
			mDauTimer.purge();
			mDauTimer = null;
		}
		if (mDauSendTask != null) {
			mDauSendTask.cancel();
			mDauSendTask = null;
		}
		if (mApplication != null) {
			mApplication.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
		}
	}

	public String getAppkey() {
		return appkey;
	}

	public Context getContext() {
		return mContext;
	}

	public SDKInterface getInterface() {
		return sdkInterface;
	}

	public String getMemberId() {
		// Returns a fixed sentinel id when no user is available; isLogin compares against the same
		// constant.
		return getUser() == null ? "AD2E586A7DCE1B92" : getUser().getMemberId();
	}

	public int getSDKVersion() {
		return 2010154;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public User getUser() {
		// While no user is cached, each call asks LoginManager again; clearUser and logoutUser
		// reset this so the next call reloads.
		if (mUser == null) {
			mUser = LoginManager.getInstance().getUser();
		}
		return mUser;
	}

	public void init(Application application, String appkey, String secretKey, String clientId, SDKInterface _interface) {
		Logger.i(TAG, "init application");
		this.mApplication = application;
		Context context = application.getApplicationContext();

		// Runs before validation, so a call that throws has still replaced the context and
		// Handler.
		init(context);

		if (TextUtil.isEmpty(appkey) || TextUtil.isEmpty(secretKey)) {
			throw new IllegalArgumentException("the appkey or secretkey is invalid");
		}
		if (_interface == null) {
			throw new NullPointerException("sdk interface is null");
		}

		Logger.i(TAG, "init appkey,secretkey,deviceid");

		DeviceId.setDeviceId(clientId);
		String[] split = appkey.split("_");
		// The guard matters when nothing is left after splitting: for example, "_" splits to an
		// empty array and the old appkey is kept, while "abc_d" gives "abc".
		if (split.length > 0) {
			this.appkey = split[0];
		}
		this.secretKey = secretKey;
		this.sdkInterface = _interface;
		OAuthHelper.clearToken();

		Logger.i(TAG, "start report");
		// Unregistering first keeps a repeated init from registering the callbacks twice.
		application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
		application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
		// Cancels any timer from an earlier init, so only one reports. The first tick comes 12
		// hours after init, then every 12 hours.
		if (mDauTimer != null) {
			mDauTimer.cancel();
		}
		mDauTimer = new Timer();
		mDauSendTask = new DauReportTask();
		mDauTimer.schedule(mDauSendTask, DAU_REPORT_TIME_INTERVAL, DAU_REPORT_TIME_INTERVAL);
	}

	/**
	 * Unlike the Application overload, this one registers no lifecycle callbacks and starts no
	 * report timer.
	 */
	public void init(Context context, String appkey, String secretKey, String clientId, SDKInterface _interface) {

		init(context);

		if (TextUtil.isEmpty(appkey) || TextUtil.isEmpty(secretKey)) {
			throw new IllegalArgumentException("the appkey or secretkey is invalid");
		}
		if (_interface == null) {
			throw new NullPointerException("sdk interface is null");
		}

		DeviceId.setDeviceId(clientId);
		String[] split = appkey.split("_");
		if (split.length > 0) {
			this.appkey = split[0];
		}
		this.secretKey = secretKey;
		this.sdkInterface = _interface;
		OAuthHelper.clearToken();
	}

	public boolean isKor() {
		return isKor;
	}

	public boolean isLogin() {
		return !"AD2E586A7DCE1B92".equals(getMemberId());
	}

	public boolean isOnlyWifiConnect(Context context) {
		if (context != null) {
			// Returns false when no context is given.
			return PreferencesHelper.getPreferences(context).getBoolean(SDKEngine.ONLYWIFICONNECT);
		}
		return false;
	}

	public boolean isTest() {
		return isTest;
	}

	public void logoutUser() {
		LoginManager.getInstance().logoutAsync(mContext);
		this.mUser = null;
	}

	public void setKor(boolean isKor) {
		return;
	}

	public void setOnlyWifiConnect(boolean isWifi) {
		// Uses the stored mContext, so init must have run first.
		PreferencesHelper.getPreferences(mContext).setBoolean(ONLYWIFICONNECT, isWifi);
	}

	public void setTest(boolean isTest) {
		if (this.isTest != isTest) {
			this.isTest = isTest;
			ServiceUrls.reset();
		}
	}

	public static void startReport() {
		if (!hasReported) {
			hasReported = true;
			new DauStatics(2000011);
		}
	}

	/**
	 * Each tick sends a report and clears hasReported, so the next activity start sends a start
	 * report again.
	 */
	public static class DauReportTask extends TimerTask {
		private DauReportTask() {
		}

		@Override
		public void run() {
			new DauStatics(2000010);
			hasReported = false;
		}
	}
}
