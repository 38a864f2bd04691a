/*
 * Covers ESTPluginManager from the game's side: the full init flow, availability and product
 * checks, plugin updates, starting plugin activities, and quitting. Each test inits through
 * LiveSdkRun against its local LiveServer, first changing the server's config, tab list or popup
 * config to pick a branch. It then reads state back from PluginDataHolder,
 * UnityPlayer.sentMessages or the activities the shadow application records. tearDown clears the
 * static LoadPluginCallback one test sets, so it cannot see plugin loads in later tests.
 */
package com.tencent.estv.livesdk.gameproc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;

import com.tencent.estv.host.flowTaskLib.FlowTaskExecutor;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.tencent.estv.host.manager.LoadPluginCallback;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.flowtask.PlatformVerifyTask;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.server.LiveServer;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ESTPluginManagerTest {
    /**
     * The init result reported to the game on success; data "0" marks a failure.
     */
    private static final String SUCCESS = "{\"type\":\"3\",\"data\":\"1\"}";
    /**
     * Two products for the availability checks: p1 is switched on, while p2 is switched off but
     * has an H5 page whose url already carries a query.
     */
    private static final String TABS = "{\"product_tab_list\":[{\"product_id\":\"p1\",\"product_switch\":1},"
            + "{\"product_id\":\"p2\",\"product_switch\":0,\"h5_switch\":1,\"h5_url\":\"http://h5.test/box?x=1\"}]}";
    private LiveSdkRun run;

    @Before
    public void setUp() throws Exception {
        run = new LiveSdkRun();
    }

    @After
    public void tearDown() {
        run.server.stop();
        LoadPluginCallback.setCallback(null);
    }

    @Test
    public void initRunsTheWholeFlowAndTellsTheGame() {
        // An array, so the anonymous callback can hand the plugin's class loader back to the test.
        final ClassLoader[] loaded = new ClassLoader[1];
        LoadPluginCallback.setCallback(new LoadPluginCallback.Callback() {
            @Override
            public void beforeLoadPlugin(String partKey) {
            }

            @Override
            public void afterLoadPlugin(String partKey, ApplicationInfo appInfo, ClassLoader classLoader, Resources resources) {
                loaded[0] = classLoader;
            }
        });
        assertEquals(SUCCESS, run.init(run.params("")));
        // The first Unity message goes to the object and method named by gameCallObjName and
        // gameCallObjMethod in the params.
        assertArrayEquals(new String[]{"LiveObj", "OnLive", SUCCESS}, UnityPlayer.sentMessages.get(0));
        PluginDataHolder holder = PluginDataHolder.getInstance();
        assertEquals("o1", holder.initParam.openId);
        // pluginVersion "1" comes from version in the plugin zip's config.json, and skinVersion
        // "100" from build_time in the skin zip.
        assertEquals("1", holder.commonInfo.pluginVersion);
        assertEquals("100", holder.commonInfo.skinVersion);
        assertEquals(run.server.url(), holder.commonInfo.httpHost);
        assertNotNull(holder.authBean.auth_token);
        // The loader handed to afterLoadPlugin reads resources out of the loaded plugin zip.
        assertNotNull(loaded[0].getResource("config.json"));
    }

    @Test
    public void aWrongSecretKeyOrNoParamsFailInit() {
        // The secret is replaced in the params only, so it no longer matches the one the server
        // was built with.
        assertEquals("{\"type\":\"3\",\"data\":\"0\"}", run.init(run.params("").replace(LiveSdkRun.SECRET, "wrong")));
        assertEquals("{\"type\":\"3\",\"data\":\"0\"}", run.init(""));
    }

    @Test
    public void android5PassesThePlatformCheck() {
        int sdk = Build.VERSION.SDK_INT;
        // API level 21 is Android 5.0. The old value is restored before the assertion, so a
        // failing check cannot leave the changed value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        final String[] result = new String[1];
        // Runs only the platform step, with the InitData singleton as the flow's data.
        FlowTaskExecutor.create(InitData.getInstance()).addFlow(new PlatformVerifyTask()).execute(new FlowTaskResult<InitData>() {
            @Override
            public void onResult(InitData data) {
                result[0] = "next";
            }

            @Override
            public void onError(String error) {
                result[0] = error;
            }
        });
        LiveSdkRun.await(() -> result[0] != null);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertEquals("next", result[0]);
    }

    @Test
    public void aNewerPluginReplacesTheLocalOneOnlyWithItsHash() throws Exception {
        File newer = new File(run.app.getCacheDir(), "newer.zip");
        LiveSdkRun.zip(newer, "config.json", "{\"version\":2}");
        byte[] bytes = Files.readAllBytes(newer.toPath());
        String url = run.server.addFile("estv-plugin.zip", bytes);
        // Version 2 is offered with a hash that does not match the bytes, so the update is not
        // taken and the plugin stays at version 1.
        run.server.config.put("android_plugin_update_cfg", "{\"ver\":2,\"hash\":\"00\",\"url\":\"" + url + "\"}");
        assertEquals(SUCCESS, run.init(run.params("")));
        assertEquals("1", PluginDataHolder.getInstance().commonInfo.pluginVersion);

        // With the real SHA-256 of the served zip, the update is taken: the reported version
        // becomes 2 and the local plugin file hashes to the same value.
        String hash = LiveServer.sha256(bytes);
        run.server.config.put("android_plugin_update_cfg", "{\"ver\":2,\"hash\":\"" + hash + "\",\"url\":\"" + url + "\"}");
        assertEquals(SUCCESS, run.init(run.params("")));
        assertEquals("2", PluginDataHolder.getInstance().commonInfo.pluginVersion);
        assertEquals(hash, FileUtils.getFileHash256ToString(FilePath.FILE_PLUGIN));
    }

    @Test
    public void availableFollowsInitTheProductSwitchesAndAntiAddiction() {
        // Before any init, every product is unavailable (type 3).
        assertEquals("{\"type\":\"3\"}", ESTPluginManager.available("p1"));
        run.server.tabList = TABS;
        assertEquals(SUCCESS, run.init(run.params("")));
        assertEquals("{\"type\":\"1\"}", ESTPluginManager.available("p1"));
        // p2 answers with its H5 url plus appId, productId, sdkAppId, platid, openid and roleid,
        // joined with "&" because the url already has a query; roleid carries the gameUid u1.
        assertEquals("{\"type\":\"2\",\"data\":\"http://h5.test/box?x=1&appId=a1&productId=p2&sdkAppId=app1&platid=1&openid=o1&roleid=u1\"}",
                ESTPluginManager.available("p2"));
        // A product missing from the tab list is unavailable, the same as before init.
        assertEquals("{\"type\":\"3\"}", ESTPluginManager.available("zz"));
        assertTrue(ESTPluginManager.available2());

        // Turning anti_addiction_switch on makes even p1 unavailable, and available2 false, after
        // the next init.
        run.server.config.put("anti_addiction_switch", "1");
        assertEquals(SUCCESS, run.init(run.params("")));
        assertEquals("{\"type\":\"3\"}", ESTPluginManager.available("p1"));
        assertFalse(ESTPluginManager.available2());
    }

    @Test
    public void pluginActivitiesStartThroughShadow() {
        // Turns H5 off for p2 and switches the popup window on in the server config.
        run.server.tabList = TABS.replace("\"h5_switch\":1", "\"h5_switch\":0");
        run.server.config.put("popup_win_switch", "1");
        assertEquals(SUCCESS, run.init(run.params("")));
        // firePlugin passes its source number to the home activity as KEY_SOURCE.
        assertTrue(ESTPluginManager.firePlugin("p1", 5));
        assertEquals(5, nextStarted("com.tencent.estv.home.ESTVHomeActivity").getIntExtra("KEY_SOURCE", 0));
        assertTrue(ESTPluginManager.openCommunity("https://c.test/x"));
        assertEquals("https://c.test/x", nextStarted("com.tencent.estv.home.ESTVHomeActivity").getStringExtra("KEY_OPEN_URL"));
        // With the switch on but no popup config yet, the popup window does not open.
        assertFalse(ESTPluginManager.openPopWindow());

        run.server.popupCfg = "{\"room\":\"r1\"}";
        assertEquals(SUCCESS, run.init(run.params("")));
        ConnectivityManager cm = run.app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is removed for one call only and then put back, so the same init can show
        // both outcomes.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ESTPluginManager.openPopWindow());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The clock moves 2 seconds past the refused call before the retry, which this test needs
        // in order to succeed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(ESTPluginManager.openPopWindow());
        nextStarted("com.tencent.estv.LivePopActivity");
    }

    @Test
    public void startParamsReachThePluginAndQuittingStopsReInit() {
        assertEquals(SUCCESS, run.init(run.params("")));
        // New start params replace the openId the plugin holds.
        ESTPluginManager.updateStartParams(run.activity, "{\"openId\":\"o2\"}");
        assertEquals("o2", PluginDataHolder.getInstance().initParam.openId);

        assertTrue(ESTPluginManager.quitLiveSdk(run.activity, ""));
        // Quitting kills the current process, which the shadow only records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ServiceConnection connection = ReflectionHelpers.getField(ESTPluginStarter.getInstance(), "mServiceConnection");
        // After quitting, a disconnect does not bind again, and the products read as they did
        // before init.
        connection.onServiceDisconnected(new ComponentName(run.app, "x"));
        assertNull(ReflectionHelpers.getField(ESTPluginStarter.getInstance(), "mServiceConnection"));
        assertEquals("{\"type\":\"3\"}", ESTPluginManager.available("p1"));
    }

    private Intent nextStarted(String activity) {
        final Intent[] started = new Intent[1];
        // Polls because the activity may start only after work posted to the main looper runs; the
        // assignment inside the lambda keeps the intent that ended the wait.
        LiveSdkRun.await(() -> (started[0] = shadowOf(run.app).getNextStartedActivity()) != null);
        assertEquals(activity, started[0].getComponent().getClassName());
        return started[0];
    }
}
