/*
 * Checks that PMShellCommandCaller.reconcileSecondaryDexFiles runs a package-manager shell command
 * by sending a shell-command transaction to the package manager's binder, with the command name
 * and the app's package as arguments.
 */
package com.tencent.estv.livesdk.utils;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.content.pm.IPackageManager;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PMShellCommandCallerTest {
    @Test
    public void reconcileSecondaryDexFilesRunsItsShellCommandOverThePackageManagerBinder() {
        // A one-slot array, so the anonymous binder can hand the arguments it read back to the
        // test.
        final String[][] args = new String[1][];
        // Plays the package manager's service, as a device has it.
        Binder packageService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The code is Binder's shell-command transaction code. Any other transaction is
                // refused by returning false.
                if (code != ('_' << 24 | 'C' << 16 | 'M' << 8 | 'D')) {
                    return false;
                }
                // A shell-command parcel starts with the in, out and err file descriptors, so they
                // must be read past before the argument array.
                data.readFileDescriptor();
                data.readFileDescriptor();
                data.readFileDescriptor();
                args[0] = data.createStringArray();
                reply.writeNoException();
                return true;
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // Puts the fake binder behind the package manager's IPackageManager, so calls the caller
        // makes through the app's package manager reach onTransact.
        ReflectionHelpers.setField(app.getPackageManager(), "mPM", IPackageManager.Stub.asInterface(packageService));

        new PMShellCommandCaller(app).reconcileSecondaryDexFiles();
        assertArrayEquals(new String[]{"reconcile-secondary-dex-files", "com.jaltalio.mic"}, args[0]);
    }
}
