/*
 * Checks that YXSApplication starts the dual-SIM SDK only in the app's main process. Robolectric
 * creates the application before each test, so the first test just checks the guid callback was
 * logged and a guid exists. The second test re-runs onCreate after making the current process look
 * like a different, named one.
 */
package com.jaltalio.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import dualsim.common.DualSimManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YXSApplicationTest {
    private static boolean loggedGuid() {
        // The SDK's guid callback logs under the "YXSApplication" tag with this prefix, so its
        // presence shows the SDK was started and finished fetching the guid.
        return ShadowLog.getLogsForTag("YXSApplication").stream().anyMatch(l -> l.msg.startsWith("getGuid-onfinished:"));
    }

    @Test
    public void mainProcessStartInitsDualSimSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YXSApplication);
        assertTrue(loggedGuid());
        assertFalse(DualSimManager.getSinglgInstance().getGuid().isEmpty());
    }

    @Test
    public void otherProcessSkipsDualSimSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // This process name is not the bare package name, so the application sees itself running
        // in another of the app's processes; the pid has to be the real one for the lookup to
        // match.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                "com.jaltalio.mic:estPlugin", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        // The logs from the automatic startup are cleared so that only the second onCreate's
        // output is checked.
        ShadowLog.clear();

        app.onCreate();

        assertFalse(loggedGuid());
        assertEquals(0, ShadowLog.getLogsForTag("YSXApplication").size());
    }
}
