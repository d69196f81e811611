/*
 * Declares a one-call Binder contract through which scan screens ask a bound service whether
 * isMagiskPresent holds, and supplies both ends of it. The service extends Stub, whose onTransact
 * checks the interface token, runs isMagiskPresent and writes a no-exception header and then 1 or
 * 0. Callers get an object from asInterface and call it like a local method; a Proxy writes the
 * same token and transaction code and reads the header and integer back in that order. Both ends
 * must agree on DESCRIPTOR and TRANSACTION_isMagiskPresent, or the call is rejected or misrouted.
 */
package com.WellaVik.mVaccine.b2b2c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface of the isolated root-check service (service.MvcIsolService), written as AIDL generates it. */
public interface IMvcIsolService extends IInterface {

    boolean isMagiskPresent() throws RemoteException;

    abstract class Stub extends Binder implements IMvcIsolService {
        private static final String DESCRIPTOR = "com.WellaVik.mVaccine.b2b2c.IMvcIsolService";
        static final int TRANSACTION_isMagiskPresent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMvcIsolService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process queryLocalInterface returns the Stub itself, so calls skip
            // parceling; any other binder is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMvcIsolService) {
                return (IMvcIsolService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isMagiskPresent:
                    // Throws before the service method runs when the parcel's leading token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isMagiskPresent();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMvcIsolService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isMagiskPresent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isMagiskPresent, data, reply, 0);
                    // Rethrows an exception that the remote side wrote in place of the
                    // no-exception header, before the result integer is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Parcels come from a shared pool, so both go back on every path, including a
                    // failed transact.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
