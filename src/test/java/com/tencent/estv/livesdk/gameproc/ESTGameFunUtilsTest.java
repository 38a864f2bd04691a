/*
 * Drives calls between the game and the plugin through the real SDK under Robolectric, with
 * LiveSdkRun supplying the server, service bindings and init. Replies from PluginDataHolder are
 * flattened into a "code text" string so each case compares one value. Started activities are read
 * back from the shadow application. Plugin-service disconnects are faked by invoking the
 * ServiceConnection that ESTPluginStarter keeps in its mServiceConnection field. Each test starts
 * with a fresh LiveSdkRun, whose reset clears the SDK's singletons, and stops its server
 * afterwards.
 */
package com.tencent.estv.livesdk.gameproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ESTGameFunUtilsTest {
    /**
     * The message init and each re-init send to the game when they succeed.
     */
    private static final String SUCCESS = "{\"type\":\"3\",\"data\":\"1\"}";
    private LiveSdkRun run;
    private String reply;

    @Before
    public void setUp() throws Exception {
        run = new LiveSdkRun();
    }

    @After
    public void tearDown() {
        run.server.stop();
    }

    /** Calls the game process as the plugin does and gives its reply as "code json". */
    private String call(String method, String json) {
        // Cleared first, so the wait ends on this call's reply and not on one left over from an
        // earlier call.
        reply = null;
        PluginDataHolder.getInstance().callGameProcess(method, json, (result, text) -> reply = result + " " + text);
        LiveSdkRun.await(() -> reply != null);
        return reply;
    }

    private Intent started() {
        Intent intent = shadowOf(run.app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private ServiceConnection disconnect() {
        // Fires the current connection's disconnect and returns the field afterwards; null means
        // no new connection was set up, non-null means the starter bound again.
        ServiceConnection connection = ReflectionHelpers.getField(ESTPluginStarter.getInstance(), "mServiceConnection");
        connection.onServiceDisconnected(new ComponentName(run.app, "x"));
        return ReflectionHelpers.getField(ESTPluginStarter.getInstance(), "mServiceConnection");
    }

    @Test
    public void callGameFacadeReachesTheEngineAndRestartsThePluginOnRequest() {
        run.init(run.params(""));
        // Message 0 is the init result; the facade's own json is passed to the game as message 1,
        // and the plugin restart then sends SUCCESS as message 2.
        ESTPluginManager.callGameFacade("{\"type\":\"1\",\"data\":\"1\"}");
        assertEquals("{\"type\":\"1\",\"data\":\"1\"}", UnityPlayer.sentMessages.get(1)[2]);
        LiveSdkRun.await(() -> UnityPlayer.sentMessages.size() == 3);
        assertEquals(SUCCESS, UnityPlayer.sentMessages.get(2)[2]);

        // Only engine type 1 leads to Unity messages here, so these four calls leave the count at
        // three.
        for (int engineType : new int[]{2, 3, 4, 5}) {
            ESTGameData.getInstance().init(run.params(""), engineType);
            ESTPluginManager.callGameFacade("{\"type\":\"2\"}");
        }
        assertEquals(3, UnityPlayer.sentMessages.size());
    }

    @Test
    public void aDisconnectReInitsAtMostFiveTimesAndNeverWithinTenSeconds() {
        run.init(run.params(""));
        // Each round first moves the clock 11 seconds past the last init. The first five
        // disconnects rebind and the sixth does not. Idling lets each re-init post its result, so
        // 1 init plus 5 re-inits give 6 messages.
        for (int i = 0; i < 6; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
            assertEquals(i < 5, disconnect() != null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(6, UnityPlayer.sentMessages.size());

        run.init(run.params(""));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        assertNotNull(disconnect());
        shadowOf(Looper.getMainLooper()).idle();
        // The clock has not moved since the rebind, so this disconnect falls within ten seconds
        // and gets no new connection; a later reInit call also leaves the field null.
        assertNull(disconnect());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        ESTPluginStarter.getInstance().reInit();
        assertNull(ReflectionHelpers.getField(ESTPluginStarter.getInstance(), "mServiceConnection"));
    }

    @Test
    public void pluginCallsReachTheGameAndTheirRepliesComeBack() {
        run.init(run.params(""));
        // The reply url gains openid, platid and pf; slashes come back as "\/" because org.json
        // escapes them when it writes a string.
        assertEquals("0 {\"url\":\"http:\\/\\/m.test\\/?a=1&openid=&platid=0&pf=\"}", call("GetMSDKUrl", "{\"url\":\"http://m.test/?a=1\"}"));
        assertEquals("-1 result empty", call("GetMSDKUrl", "{\"url\":\"\"}"));
        // An empty url is reported as an empty result, while a missing key surfaces the JSON
        // exception's own message.
        assertEquals("-1 exception:No value for url", call("GetMSDKUrl", "{}"));

        String share = "{\"scene\":2,\"appId\":\"wx1\",\"title\":\"T\",\"desc\":\"D\",\"url\":\"http://s.test/\",\"imgUrl\":\"\",\"type\":";
        // Types 1 and 2 start activities in different packages, carrying the link as EXTRA_TEXT
        // for one and appId as an extra for the other; both reply code 0 with empty text.
        assertEquals("0 ", call("shareFun", share + "1}"));
        Intent qq = started();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("http://s.test/", qq.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("0 ", call("shareFun", share + "2}"));
        Intent wx = started();
        assertEquals("com.tencent.mm", wx.getPackage());
        assertEquals("wx1", wx.getStringExtra("appId"));
        assertEquals("-1 exception:No value for type", call("shareFun", share.replace(",\"type\":", "}")));

        assertEquals("0 success", call("OpenMSDKWebView", "{\"url\":\"http://w.test/\"}"));
        assertEquals("http://w.test/", started().getDataString());

        // With an Activity but no billing service, the pay still replies code 0 and carries the
        // failure inside its JSON as type -1.
        assertEquals("0 {\"type\":-1,\"tips\":\"支付出错\",\"result\":\"unpaid: no billing service\"}", call("MidasPay", "{\"num\":6}"));
        assertEquals("0 ", call("OpenBcSDK", "{\"method_type\":\"init\"}"));
        assertEquals("0 ", call("OpenBcSDK", "{\"method_type\":\"showPanel\"}"));

        // callGameEngine answers before returning, so reply is read without waiting.
        reply = null;
        PluginDataHolder.getInstance().callGameEngine("{\"type\":\"2\"}", (result, text) -> reply = result + " " + text);
        assertEquals("0 success", reply);
        // A game caller that throws turns the reply into "-1 fail" instead of propagating the
        // exception.
        ESTGameData.getInstance().gameCaller = message -> {
            throw new IllegalStateException("game broke");
        };
        PluginDataHolder.getInstance().callGameEngine("{\"type\":\"2\"}", (result, text) -> reply = result + " " + text);
        assertEquals("-1 fail", reply);
    }

    @Test
    public void withoutAnActivityPayFailsAndAShareTimesOut() {
        // Inits with the Application rather than the Activity.
        run.init(run.app, run.params(""));
        assertEquals("-1 context is not activity", call("MidasPay", "{\"num\":6}"));
        PluginDataHolder.getInstance().callGameProcess("shareFun", "{}", (result, text) -> reply = result + " " + text);
        // Cleared after the call so the earlier MidasPay reply does not count. The shareFun reply
        // comes only from its timeout, which falls between 4 and 5 seconds of looper time.
        reply = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(reply);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("-2 time out", reply);
    }
}
