/*
 * Binder interface carrying one call, refresh, across processes in the usual AIDL Stub/Proxy
 * pattern. The receiving side subclasses Stub and implements refresh. asInterface gives a caller
 * either that local object or a Proxy. The Proxy packs the call into a transaction that
 * Stub.onTransact unpacks.
 */
package com.mitara.music.mediaRouter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaRouterCallBack extends IInterface {
    void refresh() throws RemoteException;

    public static abstract class Stub extends Binder implements
            IMediaRouterCallBack {
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        private static final String DESCRIPTOR = "com.mitara.music.mediaRouter.IMediaRouterCallBack";
        static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION;

        public static IMediaRouterCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same-process callers get the Stub itself and skip parceling; otherwise the IBinder
            // is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMediaRouterCallBack) {
                return (IMediaRouterCallBack)iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_refresh:
                    // Rejects a parcel whose interface token differs from DESCRIPTOR, which the
                    // Proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    refresh();
                    // Writes the success header that the Proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IMediaRouterCallBack {

            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void refresh() throws RemoteException {
                // Pooled parcels are recycled in finally, so they go back to the pool even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_refresh, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
