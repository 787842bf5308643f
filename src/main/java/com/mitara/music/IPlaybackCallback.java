package com.mitara.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Tells a bound screen whether the service is ready to play. The Stub serves callers in the
 * service's own process.
 */
public interface IPlaybackCallback extends IInterface {
    void onPrepare(boolean prepared) throws RemoteException;

    abstract class Stub extends Binder implements IPlaybackCallback {
        private static final String DESCRIPTOR = "com.mitara.music.IPlaybackCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPlaybackCallback asInterface(IBinder obj) {
            return obj == null ? null : (IPlaybackCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
