/*
 * Binder interface for plugin-to-host calls. Proxy, which asInterface returns for a binder in
 * another process, packs each call into a Parcel and sends it with a transaction code. The host's
 * Stub subclass receives it in onTransact, reads the arguments back in the same order and calls
 * its own callGameEngine or callGameProcess. Both calls are two-way, so the caller waits until the
 * host's method returns.
 */
package com.tencent.estv.livesdk;

import android.os.RemoteException;

import com.tencent.estv.livesdk.service.IPCMessage;

/**
 * Binder interface the plugin side uses to call the host: game engine messages and game process
 * functions, each answered later through IPluginController.invokeCallback with callbackUUID.
 */
public interface IHostCallback
        extends android.os.IInterface
{
    public abstract void callGameEngine(String info, String callbackUUID)
            throws RemoteException;

    public abstract void callGameProcess(IPCMessage message, String callbackUUID)
            throws RemoteException;

    public static abstract class Stub
            extends android.os.Binder
            implements IHostCallback
    {

        /**
         * Both sides must use the same descriptor: Proxy writes it as the interface token, and
         * onTransact checks it with enforceInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.tencent.estv.livesdk.IHostCallback";

        /**
         * Same-process binders are used directly; others are wrapped in a Proxy. Null gives null.
         */
        public static IHostCallback asInterface(android.os.IBinder binder)
        {
            if(binder == null)
                return null;
            android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if(localInterface != null && (localInterface instanceof IHostCallback))
                return (IHostCallback)localInterface;
            else
                return new Proxy(binder);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws RemoteException
        {
            switch(code)
            {
                // Codes other than those below, including the framework's own, go to
                // Binder.onTransact.
                default:
                    return super.onTransact(code, data, reply, flags);

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                // Code 1 matches Proxy.callGameEngine, and the two strings are read in the order
                // they were written, info then callbackUUID; swapping them would hand each value
                // to the other parameter.
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    callGameEngine(data.readString(), data.readString());
                    // writeNoException marks the reply as successful, which Proxy's readException
                    // expects before it returns.
                    reply.writeNoException();
                    return true;

                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 flag stands for a null message, matching Proxy.callGameProcess.
                    IPCMessage message = data.readInt() != 0 ? IPCMessage.CREATOR.createFromParcel(data) : null;
                    // callbackUUID comes after the message's fields, so it can only be read once
                    // createFromParcel has consumed them.
                    callGameProcess(message, data.readString());
                    reply.writeNoException();
                    return true;
            }
        }

        public Stub()
        {
            // attachInterface registers this object under DESCRIPTOR, which lets
            // queryLocalInterface in asInterface find it for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy
                implements IHostCallback
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            public void callGameEngine(String info, String callbackUUID)
                    throws RemoteException
            {
                // Both parcels come from the Parcel pool and are recycled in finally, even when
                // transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(info);
                    data.writeString(callbackUUID);
                    // Flags 0 make this a blocking two-way call.
                    mRemote.transact(1, data, reply, 0);
                    // readException rethrows, on this side, an exception that the host side
                    // recorded in the reply.
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void callGameProcess(IPCMessage message, String callbackUUID)
                    throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(message != null)
                    {
                        data.writeInt(1);
                        // Flags 0 mark the message as a plain argument, not a return value.
                        message.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    data.writeString(callbackUUID);
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public android.os.IBinder asBinder()
            {
                // Returns the remote binder itself, so passing this Proxy on hands over the
                // original binder rather than a wrapper.
                return mRemote;
            }
        }
    }
}
