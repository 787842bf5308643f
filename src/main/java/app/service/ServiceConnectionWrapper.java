/*
 * Wraps an optional ServiceConnection so that MusicUtils2 hears of every bind and unbind, and a
 * static flag tracks the connection state.
 */
package app.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.music.util.MusicUtils2;

public class ServiceConnectionWrapper implements ServiceConnection {
    /**
     * Static, so all wrappers share it and it reflects the latest connect or disconnect from any
     * of them.
     */
    public static boolean mConnected = false;
    public final ServiceConnection mDelegate;

    public ServiceConnectionWrapper(ServiceConnection delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder obj) {
        // MusicUtils2 gets the binder before the delegate runs; on disconnect the order is
        // reversed, with the delegate first.
        MusicUtils2.onServiceBound(obj);
        if (this.mDelegate != null) {
            this.mDelegate.onServiceConnected(className, obj);
        }
        mConnected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        if (this.mDelegate != null) {
            this.mDelegate.onServiceDisconnected(className);
        }
        MusicUtils2.unregisterService();
        mConnected = false;
    }
}
