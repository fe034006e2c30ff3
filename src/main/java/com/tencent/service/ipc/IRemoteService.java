/*
 * Declares a Binder interface with six remote calls, and a Stub that unpacks each incoming
 * transaction and calls the matching method. Transaction codes 1 to 6 follow the order in which
 * the methods are declared. Both sides must use the same descriptor, codes and argument order.
 */
package com.tencent.service.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {
    void startAlarm(String gameId, String from, boolean isInGame) throws RemoteException;

    void stopAlarm(String gameId, String from, boolean isInGame) throws RemoteException;

    void reportEvent(String gameUin, String resId, String param) throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;

    void setConfig(String config, String value) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteService {
        /**
         * Written by the caller as the interface token; enforceInterface checks it on every call.
         */
        private static final String DESCRIPTOR = "com.tencent.tgp.wzry.service.IRemoteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This value is IBinder.INTERFACE_TRANSACTION; the answer is the descriptor so a
                // client can check which interface it is bound to.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // Throws SecurityException if the parcel's token differs from DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the caller wrote them: gameId, from, then an
                    // int where any nonzero value means true.
                    startAlarm(data.readString(), data.readString(), data.readInt() == 0 ? false : true);
                    // Lets the caller's readException pass; an exception thrown by the method
                    // skips this and goes back through Binder.
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    stopAlarm(data.readString(), data.readString(), data.readInt() == 0 ? false : true);
                    reply.writeNoException();
                    break;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    reportEvent(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    reply.writeNoException();
                    break;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    break;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    setConfig(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                // Codes this interface does not know go to Binder, which returns false for them.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }
    }
}
