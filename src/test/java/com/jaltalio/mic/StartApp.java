/*
 * Starts the app's own launcher activity under Robolectric and prints what happened, for running
 * by hand rather than as an assertion. The launcher is found through the package manager's launch
 * intent, driven through create, start and resume, then paused, stopped and destroyed. Everything
 * it sent to Unity and everything it logged is printed.
 */
package com.jaltalio.mic;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app under Robolectric (README, "Start"); not a test: surefire's default includes leave it out. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The launcher's class comes from the manifest's launch intent rather than being named
        // here, so it follows whichever activity the manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.jaltalio.mic");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("launcher " + launcher.getName() + ": created, started, resumed");
        System.out.println("sent to Unity: " + UnityPlayer.sentMessages.size() + " messages");
        for (String[] message : UnityPlayer.sentMessages) {
            System.out.println("  " + String.join(" | ", message));
        }
        // The messages sent to Unity are printed before teardown; the log is printed after it, so
        // it includes the lines written while pausing and destroying.
        controller.pause().stop().destroy();
        System.out.println("paused and destroyed; the app's log:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("  " + item.tag + ": " + item.msg);
        }
    }
}
