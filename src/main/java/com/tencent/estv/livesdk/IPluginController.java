/*
 * Declares a ten-method remote interface and the Binder plumbing that carries its calls between
 * processes. Callers get an instance from Stub.asInterface: in the same process that is the
 * implementing Stub itself, otherwise a Proxy. The Proxy writes the interface token and the
 * arguments into a Parcel, sends them under a transaction code and unpacks the reply. On the
 * receiving side, Stub.onTransact checks the token, reads the arguments in the same order, calls
 * the concrete implementation and writes a no-exception marker plus any result. A process-wide
 * default implementation, settable once, takes over inside a Proxy when the remote side does not
 * handle a code, and Default supplies do-nothing bodies for that role.
 */
package com.tencent.estv.livesdk;

import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call through a Proxy crosses a process boundary,
 * where the transaction itself can fail or carry back an exception from the other side.
 */
public interface IPluginController
        extends android.os.IInterface
{
    public abstract void init(String param)
            throws RemoteException;

    public abstract void setHostCallback(IHostCallback callback)
            throws RemoteException;

    public abstract String available(String info)
            throws RemoteException;

    public abstract boolean available2()
            throws RemoteException;

    public abstract void firePlugin(String info, int source)
            throws RemoteException;

    public abstract boolean openPopWindow()
            throws RemoteException;

    /**
     * The start parameters travel as a single string; nothing in this file parses it, so its
     * format is settled entirely by the implementation behind the Stub.
     */
    public abstract boolean updateStartParams(String startParamsJson)
            throws RemoteException;

    public abstract boolean quitLive(String deviceType)
            throws RemoteException;

    /**
     * The three arguments travel in the order String, int, String, and both the Proxy and
     * onTransact depend on that exact order.
     */
    public abstract void invokeCallback(String callbackUUID, int code, String result)
            throws RemoteException;

    public abstract boolean openCommunity(String url)
            throws RemoteException;

    public static abstract class Stub
            extends android.os.Binder
            implements IPluginController
    {

        /**
         * The same string is written at the head of every request, checked by enforceInterface,
         * returned for INTERFACE_TRANSACTION, and used as the key under which the Stub registers
         * itself, so both ends must use it unchanged.
         */
        private static final java.lang.String DESCRIPTOR = "com.tencent.estv.livesdk.IPluginController";
        /**
         * Both peers must agree on every code, so renumbering breaks callers already built against
         * the old numbers.
         */
        static final int TRANSACTION_available = 3;
        static final int TRANSACTION_available2 = 4;
        static final int TRANSACTION_firePlugin = 5;
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_invokeCallback = 9;
        static final int TRANSACTION_openCommunity = 10;
        static final int TRANSACTION_openPopWindow = 6;
        static final int TRANSACTION_quitLive = 8;
        static final int TRANSACTION_setHostCallback = 2;
        static final int TRANSACTION_updateStartParams = 7;

        public static IPluginController asInterface(android.os.IBinder binder)
        {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before using it.
            if(binder == null)
                return null;
            // queryLocalInterface finds the object attached in the Stub constructor only when the
            // binder lives in this process; calls then go straight to the implementation with no
            // Parcels involved.
            android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if(localInterface != null && (localInterface instanceof IPluginController))
                return (IPluginController)localInterface;
            else
                return new Proxy(binder);
        }

        /**
         * Only the first non-null implementation is kept. Passing null while the slot is empty
         * returns false and leaves it empty, so a later call can still succeed. Any call after one
         * success throws, even one passing null or the same object.
         */
        public static boolean setDefaultImpl(IPluginController impl)
        {
            if(Proxy.sDefaultImpl == null)
            {
                if(impl != null)
                {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
            } else
            {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            return false;
        }

        public static IPluginController getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        /**
         * The Stub is itself the Binder, so it hands out itself; a Proxy instead returns the
         * remote binder it wraps.
         */
        public android.os.IBinder asBinder()
        {
            return this;
        }

        /**
         * Dispatches on the transaction code, and each branch reads arguments in exactly the order
         * the matching Proxy method wrote them. For example, a TRANSACTION_invokeCallback parcel
         * holds the token, then a String, an int and a String, and it is read back in that
         * sequence.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws RemoteException
        {
            switch(code)
            {
                default:
                    // Codes outside this set go to Binder's own handling. When that reports false,
                    // the calling Proxy sees transact return false and may switch to the default
                    // implementation.
                    return super.onTransact(code, data, reply, flags);

                // Lets a peer ask which interface this binder serves. No token check is done here
                // because the request carries no arguments.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_init:
                    // enforceInterface rejects a parcel whose leading token is not DESCRIPTOR
                    // before any argument is read, so a parcel meant for another interface is
                    // never parsed as if it were this one.
                    data.enforceInterface(DESCRIPTOR);
                    init(data.readString());
                    // The marker must precede any result because the Proxy calls readException
                    // first and only then reads the value.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setHostCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The incoming binder is wrapped as an IHostCallback so the implementation
                    // receives a typed callback whether the callback object is local or remote.
                    setHostCallback(com.tencent.estv.livesdk.IHostCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case TRANSACTION_available:
                    data.enforceInterface(DESCRIPTOR);
                    String result = available(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;

                case TRANSACTION_available2:
                    data.enforceInterface(DESCRIPTOR);
                    boolean ok = available2();
                    reply.writeNoException();
                    // Booleans cross the boundary as an int, 1 for true and 0 for false; the Proxy
                    // turns any nonzero value back into true.
                    reply.writeInt(ok ? 1 : 0);
                    return true;

                case TRANSACTION_firePlugin:
                    data.enforceInterface(DESCRIPTOR);
                    firePlugin(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_openPopWindow:
                    data.enforceInterface(DESCRIPTOR);
                    boolean openPopWindow = openPopWindow();
                    reply.writeNoException();
                    reply.writeInt(openPopWindow ? 1 : 0);
                    return true;

                case TRANSACTION_updateStartParams:
                    data.enforceInterface(DESCRIPTOR);
                    boolean updated = updateStartParams(data.readString());
                    reply.writeNoException();
                    reply.writeInt(updated ? 1 : 0);
                    return true;

                case TRANSACTION_quitLive:
                    data.enforceInterface(DESCRIPTOR);
                    boolean quit = quitLive(data.readString());
                    reply.writeNoException();
                    reply.writeInt(quit ? 1 : 0);
                    return true;

                case TRANSACTION_invokeCallback:
                    data.enforceInterface(DESCRIPTOR);
                    invokeCallback(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_openCommunity:
                    data.enforceInterface(DESCRIPTOR);
                    boolean opened = openCommunity(data.readString());
                    reply.writeNoException();
                    reply.writeInt(opened ? 1 : 0);
                    // The break reaches the same return true after the switch that the other
                    // branches return directly.
                    break;
            }
            return true;
        }

        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets asInterface in the same
            // process find the Stub and skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }
        private static class Proxy
                implements IPluginController
        {

            public void init(String param)
                    throws RemoteException
            {
                // Parcels come from a pool; recycling them in finally returns them even when
                // transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(param);
                    // The fallback runs only when transact returns false and a default
                    // implementation is set. When transact returns false and no default is set,
                    // the code falls through and reads the reply as usual.
                    if(!mRemote.transact(Stub.TRANSACTION_init, data, reply, 0) && IPluginController.Stub.getDefaultImpl() != null)
                    {
                        IPluginController.Stub.getDefaultImpl().init(param);
                        return;
                    }
                    // readException throws again, here, any exception the receiving side recorded
                    // in the reply in place of the no-exception marker.
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setHostCallback(IHostCallback callback)
                    throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, so asBinder is never called on
                    // null.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    if(!mRemote.transact(Stub.TRANSACTION_setHostCallback, data, reply, 0) && IPluginController.Stub.getDefaultImpl() != null)
                    {
                        IPluginController.Stub.getDefaultImpl().setHostCallback(callback);
                        return;
                    }
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String available(String info)
                    throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(info);
                    if(!mRemote.transact(Stub.TRANSACTION_available, data, reply, 0) && IPluginController.Stub.getDefaultImpl() != null)
                    {
                        return IPluginController.Stub.getDefaultImpl().available(info);
                    }
                    reply.readException();
                    // The reply is read in the order onTransact wrote it: the exception marker
                    // first, then the String result.
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean available2()
                    throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // result starts false and becomes true only for a nonzero int; a reply of 1
                    // gives true and 0 gives false.
                    boolean result = false;
                    if(!mRemote.transact(Stub.TRANSACTION_available2, data, reply, 0) && IPluginController.Stub.getDefaultImpl() != null)
                    {
                        return IPluginController.Stub.getDefaultImpl().available2();
                    }
                    reply.readException();
                    int value = reply.readInt();
                    if(value != 0)
                        result = true;
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void firePlugin(String info, int source)
                    throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(info);
                    // The String is written before the int to match onTransact, which reads the
                    // String first and the int second.
                    data.writeInt(source);
                    if(!mRemote.transact(Stub.TRANSACTION_firePlugin, data, reply, 0) && IPluginController.Stub.getDefaultImpl() != null)
                    {
                        IPluginController.Stub.getDefaultImpl().firePlugin(info, source);
                        return;
                    }
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean openPopWindow()
                    throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean result = false;
                    if(!mRemote.transact(Stub.TRANSACTION_openPopWindow, data, reply, 0) && IPluginController.Stub.getDefaultImpl() != null)
                    {
                        return IPluginController.Stub.getDefaultImpl().openPopWindow();
                    }
                    reply.readException();
                    int value = reply.readInt();
                    if(value != 0)
                        result = true;
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean updateStartParams(String startParamsJson)
                    throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The JSON text is written as a plain string; this method neither checks nor
                    // parses it.
                    data.writeString(startParamsJson);
                    boolean result = false;
                    if(!mRemote.transact(Stub.TRANSACTION_updateStartParams, data, reply, 0) && IPluginController.Stub.getDefaultImpl() != null)
                    {
                        return IPluginController.Stub.getDefaultImpl().updateStartParams(startParamsJson);
                    }
                    reply.readException();
                    int value = reply.readInt();
                    if(value != 0)
                        result = true;
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean quitLive(String deviceType)
                    throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceType);
                    boolean result = false;
                    if(!mRemote.transact(Stub.TRANSACTION_quitLive, data, reply, 0) && IPluginController.Stub.getDefaultImpl() != null)
                    {
                        return IPluginController.Stub.getDefaultImpl().quitLive(deviceType);
                    }
                    reply.readException();
                    int value = reply.readInt();
                    if(value != 0)
                        result = true;
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void invokeCallback(String callbackUUID, int code, String result)
                    throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Write order String, int, String must stay in step with the reads in
                    // onTransact's TRANSACTION_invokeCallback branch.
                    data.writeString(callbackUUID);
                    data.writeInt(code);
                    data.writeString(result);
                    if(!mRemote.transact(Stub.TRANSACTION_invokeCallback, data, reply, 0) && IPluginController.Stub.getDefaultImpl() != null)
                    {
                        IPluginController.Stub.getDefaultImpl().invokeCallback(callbackUUID, code, result);
                        return;
                    }
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean openCommunity(String url)
                    throws RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    boolean result = false;
                    // Like the other boolean methods, this one returns the default
                    // implementation's answer directly when it falls back, skipping the reply
                    // parcel.
                    if(!mRemote.transact(Stub.TRANSACTION_openCommunity, data, reply, 0) && IPluginController.Stub.getDefaultImpl() != null)
                    {
                        return IPluginController.Stub.getDefaultImpl().openCommunity(url);
                    }
                    reply.readException();
                    int value = reply.readInt();
                    if(value != 0)
                        result = true;
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the wrapped remote binder, not the proxy, so passing this object to another
             * call forwards the underlying binder itself.
             */
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * The binder that every transaction of this Proxy goes to; it is assigned once in the
             * constructor.
             */
            private android.os.IBinder mRemote;
            /**
             * Shared by every Proxy in the process and assigned only through Stub.setDefaultImpl,
             * so all proxies fall back to the same object.
             */
            public static IPluginController sDefaultImpl;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
        }

    }

    /**
     * Do-nothing implementation: void methods ignore their arguments, the String method returns
     * null and the boolean methods return false. It fits as the argument to setDefaultImpl or as a
     * base class that overrides only some methods.
     */
    public static class Default
            implements IPluginController
    {

        public void init(String param)
                throws RemoteException
        {
        }

        public void setHostCallback(IHostCallback callback)
                throws RemoteException
        {
        }

        public String available(String info)
                throws RemoteException
        {
            // A null result here matches what a caller must already handle, since the String read
            // from a reply may also be null.
            return null;
        }

        public boolean available2()
                throws RemoteException
        {
            return false;
        }

        public void firePlugin(String info, int source)
                throws RemoteException
        {
        }

        public boolean openPopWindow()
                throws RemoteException
        {
            return false;
        }

        public boolean updateStartParams(String startParamsJson)
                throws RemoteException
        {
            return false;
        }

        public boolean quitLive(String deviceType)
                throws RemoteException
        {
            return false;
        }

        public void invokeCallback(String callbackUUID, int code, String result)
                throws RemoteException
        {
        }

        public boolean openCommunity(String url)
                throws RemoteException
        {
            return false;
        }

        public android.os.IBinder asBinder()
        {
            // Default is not a Binder, so it has no binder to offer and returns null.
            return null;
        }

        public Default()
        {
        }
    }
}
