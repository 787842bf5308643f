/*
 * Binder callback that delivers int status codes of a restore to a listener in the same process.
 */
package com.mitara.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Tells the restore screen how a restore of collections is going. In-process binder.
 */
public interface IRestoreStatusCallback extends IInterface {
    void onStatusChanged(int status) throws RemoteException;

    abstract class Stub extends Binder implements IRestoreStatusCallback {
        private static final String DESCRIPTOR = "com.mitara.music.IRestoreStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out, and a binder with no local interface under DESCRIPTOR also gives
         * null, because no proxy is ever made.
         */
        public static IRestoreStatusCallback asInterface(IBinder obj) {
            return obj == null ? null : (IRestoreStatusCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
