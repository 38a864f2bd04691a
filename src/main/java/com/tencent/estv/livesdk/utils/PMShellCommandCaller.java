/*
 * Sends a package-manager shell command from inside the app as a raw Binder transaction. The
 * constructor reads the hidden mPM field of the Context's PackageManager by reflection and keeps
 * its binder. execCmd packs the standard streams, the arguments, an empty shell callback and a
 * ResultReceiver into a Parcel, then transacts with the shell-command code.
 * reconcileSecondaryDexFiles is the one command sent, and it names this app's own package.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ResultReceiver;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

public class PMShellCommandCaller {
    /**
     * Packs the characters '_', 'C', 'M', 'D' one per byte into an int, the transaction code
     * Binder reserves for shell commands.
     */
    private static final int SHELL_COMMAND_TRANSACTION = ('_' << 24) | ('C' << 16) | ('M' << 8) | 'D';
    private Context mContext;
    private IBinder mPmBinder;

    public PMShellCommandCaller(Context mContext) {
        this.mContext = mContext;
        maybeInit();
    }

    private void maybeInit() {
        // If the field is missing or is not an IInterface, mPmBinder stays null, and later
        // commands fail inside execCmd's Throwable catch, which only prints the error.
        if (mContext != null && mPmBinder == null) {
            Object mPM = safeGetFieldVal(mContext.getPackageManager(), "mPM");
            if (mPM instanceof IInterface) {
                IBinder asBinder = ((IInterface) mPM).asBinder();
                if (asBinder != null) {
                    mPmBinder = asBinder;
                }
            }
        }
    }

    public void reconcileSecondaryDexFiles() {
        String[] args = new String[]{
                "reconcile-secondary-dex-files", mContext.getPackageName()
        };
        execCmd(args);
    }

    private void execCmd(String[] args) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        // The receiving side reads in this order: three descriptors, the argument array, a shell
        // callback (null here), then the result receiver.
        data.writeFileDescriptor(FileDescriptor.in);
        data.writeFileDescriptor(FileDescriptor.out);
        data.writeFileDescriptor(FileDescriptor.err);
        data.writeStringArray(args);
        data.writeStrongBinder(null);
        new ResultReceiver(null).writeToParcel(data, 0);

        try {
            mPmBinder.transact(SHELL_COMMAND_TRANSACTION, data, reply, 0);
            reply.readException();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private Object safeGetFieldVal(Object from, String name) {
        Object v = null;
        try {
            Field declaredField = from.getClass().getDeclaredField(name);
            declaredField.setAccessible(true);
            v = declaredField.get(from);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}
