package com.ixderex.aliad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Keep;

@Keep
public class AdSensor {

	public static final String TAG = "AdSensor";

	public SensorManager mSensorManager;
	public SensorEventListener mListener;
	public static final long INTERVAL_TIME = 2000; // 2s
	public long mLastSensorChangedTime = 0;

	/**
	 * Accepts the first strong reading and every one within 2000 ms of it. The first reading after
	 * the window closes is not accepted and clears the start time, so the next strong reading opens
	 * a new window. Example: first at 1000 ms, accepted while uptime < 3000 ms.
	 */
	private boolean allowShake() {
		long currentTime = SystemClock.uptimeMillis();

		if (0 == mLastSensorChangedTime) {
			mLastSensorChangedTime = currentTime;
			return true;
		} else if (currentTime - mLastSensorChangedTime < INTERVAL_TIME) {
			return true;
		}

		reset();
		return false;
	}

	private void reset() {
		mLastSensorChangedTime = 0;
	}

	@Keep
	public interface OnSensorEventListener {

		void onSensorChanged();
	}

	/**
	 * 
	 * 函数功能:注册监听
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public void registerListener(Context context,
			final OnSensorEventListener callback) {

		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		//注意类型必须为加速度
		Sensor accelerFrometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		mListener = new SensorEventListener() {
			public int shakeCount = 0;

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				float x = event.values[SensorManager.DATA_X];
				float y = event.values[SensorManager.DATA_Y];
				float z = event.values[SensorManager.DATA_Z];
				// 摇动幅度足够且允许摇动时只计数，不触发回调
				if (((x >= 11) || (x <= -11) || (y >= 11) || (y <= -11)
						|| (z >= 15) || (z <= -15)) && allowShake()) {
					Log.e(TAG,"2s 后再次允许摇动");
					++shakeCount;
					return;
				}

				// The callback fires on the first weak reading after at least two counted strong
				// ones. The count is cleared only when a callback exists.
				if (shakeCount >= 2) {
					if (callback != null) {
						shakeCount = 0;
						callback.onSensorChanged();
					}
				}
			}
		};

		mSensorManager.registerListener(mListener, accelerFrometerSensor,
				SensorManager.SENSOR_DELAY_NORMAL); // 注册接口

	}

	/**
	 * 
	 * 函数功能:反注册传感器监听
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public void unregisterListener(Context context) {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mListener);
		}
		
		// Clearing the start time lets the next registration open a new 2 s window. shakeCount
		// lives in each new listener and starts at 0.
		reset();
	}
}
