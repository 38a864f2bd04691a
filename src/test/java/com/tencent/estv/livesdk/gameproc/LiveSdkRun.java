/*
 * Stands in for the device and the Unity game in the live SDK tests. It provides a local
 * LiveServer keyed with SECRET, plugin and skin zips in the cache dir, in-process bindings for the
 * two plugin services, and an init that waits for the game's first message. Tests build one per
 * case. The constructor and every init call reset, which clears the SDK's static state so one
 * test's init cannot leak into the next. await is the shared way to let main-looper work and other
 * threads catch up before results are checked.
 */
package com.tencent.estv.livesdk.gameproc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.tencent.estv.host.PluginManagerWrap;
import com.tencent.estv.host.PluginProcessPPS;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.InitState;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.service.PluginProcessService;
import com.tencent.estv.livesdk.utils.CallFilter;
import com.tencent.estv.server.LiveServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Plays Android's and the game's part for the live SDK: server, zips, bindings, init. */
final class LiveSdkRun {
    /**
     * Shared by the server and params, so a test can break init by replacing it in the params
     * only.
     */
    static final String SECRET = "secret-key";
    final Application app = RuntimeEnvironment.getApplication();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final LiveServer server = new LiveServer(SECRET);
    /**
     * The paths params hands to the SDK as pluginPath and skinPath.
     */
    final File pluginZip = new File(app.getCacheDir(), "estv-plugin.zip");
    final File skinZip = new File(app.getCacheDir(), "est.skin");

    LiveSdkRun() throws Exception {
        reset();
        // Sets the estv.host.release property to the local server's url before any init runs.
        System.setProperty("estv.host.release", server.url());
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        // Moves the clock a minute ahead, well past the zero that reset writes into
        // mInitTimeStamp.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // As on a device, unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Binding intents for both plugin services then connect to in-process service instances.
        bind(PluginProcessService.class);
        bind(PluginProcessPPS.class);
        zip(pluginZip, "config.json", "{\"version\":1}");
        // build_time 100 here becomes skinVersion "100" after init.
        zip(skinZip, "app_config.json", "{\"build_time\":100,\"game_bundle_id\":\"com.jaltalio.mic\"}");
    }

    /** The SDK's singletons outlive a test here, not a process as on a device. */
    static void reset() {
        InitState.curState = InitState.UNINITIALIZED;
        ReflectionHelpers.setField(ESTPluginStarter.getInstance(), "mPluginController", null);
        ReflectionHelpers.setField(ESTPluginStarter.getInstance(), "mInitTimeStamp", 0L);
        ReflectionHelpers.setStaticField(PluginManagerWrap.class, "INSTANCE", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(CallFilter.class, "mTimeMap")).clear();
        ESTGameData.getInstance().initParam = null;
        InitData.getInstance().popupWinCfg = null;
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Creates the service and registers the binder its onBind returns for this intent's component.
     */
    private void bind(Class<? extends Service> service) {
        Intent intent = new Intent(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(service).create().get().onBind(intent));
    }

    static void zip(File file, String entry, String content) throws Exception {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
            zos.putNextEntry(new ZipEntry(entry));
            zos.write(content.getBytes("UTF-8"));
        }
    }

    /** The game's init params, with more "key":value pairs in extra. */
    String params(String extra) {
        // extra is placed before the closing brace, so it must start with a comma to keep the JSON
        // valid.
        return "{\"openId\":\"o1\",\"gameUid\":\"u1\",\"sdkAppId\":\"app1\",\"appId\":\"a1\",\"secretKey\":\"" + SECRET
                + "\",\"resourceMode\":2,\"pluginPath\":\"" + pluginZip + "\",\"skinPath\":\"" + skinZip
                + "\",\"gameCallObjName\":\"LiveObj\",\"gameCallObjMethod\":\"OnLive\"" + extra + "}";
    }

    /** Inits as a Unity game does and gives what the game hears back. */
    String init(String json) {
        return init(activity, json);
    }

    String init(Context context, String json) {
        // Resets first so each init starts uninitialized; the result is the payload, element 2, of
        // the first Unity message.
        reset();
        ESTPluginManager.init(context, json, 1);
        await(() -> !UnityPlayer.sentMessages.isEmpty());
        return UnityPlayer.sentMessages.get(0)[2];
    }

    /** Runs the main looper, with the clock, until done. */
    static void await(BooleanSupplier done) {
        // At most 500 rounds. Each round idles the main looper for 10 ms and sleeps 10 ms of real
        // time so work on other threads can post back, giving about five seconds before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
