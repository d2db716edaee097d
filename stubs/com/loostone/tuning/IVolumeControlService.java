/*
 * Stand-in for com.loostone.tuning.IVolumeControlService, the AIDL interface of the other app
 * "com.loostone.tuning" (microphone volume and reverb), bound with the action
 * "com.loostone.tuning.volume.control". Written as AIDL generates it (Stub, asInterface, Proxy);
 * the transaction codes are this stand-in's own. VolumeControlBinder is the in-process service side.
 */
package com.loostone.tuning;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVolumeControlService extends IInterface {
    int getMic() throws RemoteException;

    void setMic(int value) throws RemoteException;

    int getReverb() throws RemoteException;

    void setReverb(int value) throws RemoteException;

    void setCacheVolume() throws RemoteException;

    abstract class Stub extends Binder implements IVolumeControlService {
        static final String DESCRIPTOR = "com.loostone.tuning.IVolumeControlService";
        static final int TRANSACTION_getMic = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setMic = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getReverb = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setReverb = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setCacheVolume = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVolumeControlService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVolumeControlService) {
                return (IVolumeControlService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= TRANSACTION_getMic && code <= TRANSACTION_setCacheVolume) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_getMic:
                    reply.writeNoException();
                    reply.writeInt(getMic());
                    return true;
                case TRANSACTION_setMic:
                    setMic(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getReverb:
                    reply.writeNoException();
                    reply.writeInt(getReverb());
                    return true;
                case TRANSACTION_setReverb:
                    setReverb(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCacheVolume:
                    setCacheVolume();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVolumeControlService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private int call(int code, Integer arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeInt(arg);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // An int is read only while the reply still holds data, so a reply without one
                    // gives 0 in this stub, unlike a proxy generated by AIDL, which calls readInt
                    // for every method that returns an int and reads nothing back for void
                    // methods; here the void methods go through the same path and drop whatever it
                    // returns.
                    return reply.dataAvail() > 0 ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMic() throws RemoteException {
                return call(TRANSACTION_getMic, null);
            }

            @Override
            public void setMic(int value) throws RemoteException {
                call(TRANSACTION_setMic, value);
            }

            @Override
            public int getReverb() throws RemoteException {
                return call(TRANSACTION_getReverb, null);
            }

            @Override
            public void setReverb(int value) throws RemoteException {
                call(TRANSACTION_setReverb, value);
            }

            @Override
            public void setCacheVolume() throws RemoteException {
                call(TRANSACTION_setCacheVolume, null);
            }
        }
    }
}
