/*
 * Binder interface for restoring collected albums, collected songs, or both. A status callback is
 * registered to hear about progress, and isRunning reports whether a restore is under way.
 */
package com.mitara.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The restore-collections service's interface. In-process binder.
 */
public interface IRestoreCollects extends IInterface {
    void restoreAllCollects() throws RemoteException;

    void restoreCollectAlbums() throws RemoteException;

    void restoreCollectedSongs() throws RemoteException;

    void registerStatusCallback(IRestoreStatusCallback callback) throws RemoteException;

    void unregisterStatusCallback() throws RemoteException;

    boolean isRunning() throws RemoteException;

    abstract class Stub extends Binder implements IRestoreCollects {
        private static final String DESCRIPTOR = "com.mitara.music.IRestoreCollects";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and so does a binder from another process, because only
         * queryLocalInterface is tried and no proxy is built.
         */
        public static IRestoreCollects asInterface(IBinder obj) {
            return obj == null ? null : (IRestoreCollects) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
