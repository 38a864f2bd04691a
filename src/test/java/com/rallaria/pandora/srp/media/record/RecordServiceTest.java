/*
 * Runs the screen-recording services end to end under Robolectric, with fake capture, encoders and
 * microphone. Results arrive through RecordService's listener as "phase,code,result" strings, and
 * RecordStatus events are collected by id. Phase 1 answers a start and phase 2 answers a stop. A
 * recording starts with one start command and is stopped by a second. A start needs a capture
 * result intent holding the projection binder, a result code, an output folder, a video size and a
 * bit rate. Because recording runs on background threads, the tests sleep or poll with await
 * before checking.
 */
package com.rallaria.pandora.srp.media.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;

import com.rallaria.pandora.nsr.RecordService;
import com.rallaria.pandora.srp.ScreenRecordAssistant;
import com.rallaria.pandora.srp.event.EventCenter;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The tests play Android's part: a screen-capture result with a fake projection, H.264 and AAC
 * encoders that copy their input, a microphone that gives 1024 samples every 20 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
    /**
     * Copy-on-write lists, because the recording threads add to them while the test thread reads.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final EventCenter.EventListener eventListener = event -> events.add(event.id);
    /**
     * Counts microphone reads, the tests' measure of whether audio capture is running, paused or
     * never started.
     */
    private final AtomicInteger micReads = new AtomicInteger();
    private Application app;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "rec");
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Both encoders copy input to output with 4096-byte buffers, so the muxed file has data
        // without real encoding.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("video/avc", copy);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", copy);
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        // The video encoder has to be found through the codec list: High profile, level 4.1, up to
        // 1920x1080, taking surface input; without it the start fails, as the missing-encoder test
        // shows.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{high}).build()).build());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                micReads.incrementAndGet();
                try {
                    // Each read takes 20 ms and returns the full requested size, so the microphone
                    // delivers a steady stream; an interrupt ends it with 0 bytes.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        RecordService.setRecordListener((phase, code, result) -> results.add(phase + "," + code + "," + result));
        EventCenter.addListener("RecordStatus", eventListener);
    }

    @After
    public void tearDown() {
        // The listener is static, so it is cleared to keep later tests from writing into this
        // test's list.
        RecordService.setRecordListener(null);
    }

    private static Intent captureResult() {
        Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // The proxy plays the platform's IMediaProjection: asBinder returns this binder,
                // applyVirtualDisplayFlags hands back the flags it was given, other boolean
                // methods answer true, int methods 0 and everything else null.
                return (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                        (proxy, method, args) -> method.getName().equals("asBinder") ? this
                                : method.getName().equals("applyVirtualDisplayFlags") ? args[0]
                                : method.getReturnType() == boolean.class ? (Object) true
                                : method.getReturnType() == int.class ? (Object) 0 : null);
            }
        };
        Bundle extras = new Bundle();
        // The projection binder goes under the extra key the platform reads when turning a capture
        // result into a MediaProjection.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    private Intent startIntent(int resultCode) {
        // Every start command carries a 640x360 size at 1,000,000 bits per second, written under
        // dir.
        return captureResult().putExtra(RecordService.EXTRA_RESULT_CODE, resultCode)
                .putExtra(RecordService.EXTRA_VIDEO_FILE_PATH, dir.getPath())
                .putExtra(RecordService.EXTRA_VIDEO_FORMAT_WIDTH, 640).putExtra(RecordService.EXTRA_VIDEO_FORMAT_HEIGHT, 360)
                .putExtra(RecordService.EXTRA_VIDEO_BIT_RATE, 1000000);
    }

    private void setDefault(String key, Object value) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("psr_default_settings", Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value); else editor.putBoolean(key, (Boolean) value);
        // commit writes synchronously, so the setting is in place before the service reads it.
        editor.commit();
    }

    /** The last start command, past the intents that bound the service. */
    private Intent lastStarted() {
        // Binding the service also records intents; walking back from the newest finds the last
        // one carrying a result code, which is the start command.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        for (int i = started.size() - 1; ; i--) {
            if (started.get(i).hasExtra(RecordService.EXTRA_RESULT_CODE)) return started.get(i);
        }
    }

    /** Waits for the listener's result that starts with the prefix, past the first skipped ones. */
    private String await(String prefix, int skipped) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, so it gives up after about five seconds.
        for (int i = 0; i < 100; i++) {
            // Results before index skipped belong to earlier recordings and are not searched, so
            // an old stop result cannot satisfy a new wait.
            for (String result : results.subList(skipped, results.size())) {
                if (result.startsWith(prefix)) return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + prefix + " in " + results);
    }

    /** The game's capture result, as YXSMainActivity forwards it; the service is bound as Android would. */
    private ServiceController<ScreenRecordService> startThroughAssistant() {
        ServiceController<ScreenRecordService> controller = Robolectric.buildService(ScreenRecordService.class).create();
        // Registers the service's binder so that the assistant's bindService connects to this very
        // instance, as Android would.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class), controller.get().onBind(null));
        ScreenRecordAssistant.onActivityResult(ScreenRecordAssistant.REQUEST_CODE_SCREEN_CAPTURE, Activity.RESULT_OK, captureResult());
        // Idling delivers the bind and runs the start the assistant posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The start command the assistant sent is delivered by hand with start id 1.
        return controller.withIntent(lastStarted()).startCommand(0, 1);
    }

    /** Starts a recording with the start command, and stops it with a second one. */
    private void recordAndStop(Intent start) throws InterruptedException {
        int skipped = results.size();
        ServiceController<ScreenRecordService> controller = Robolectric.buildService(ScreenRecordService.class, start).create().startCommand(0, 1);
        // Lets the recording run for about 100 ms before the stop command.
        Thread.sleep(100);
        // A second start command, id 2, asks the running service to stop.
        controller.startCommand(0, 2);
        await("2,", skipped);
    }

    @Test
    public void captureResultRecordsUntilSecondResultStopsIt() throws Exception {
        // A minimum duration of 0 keeps even this short recording.
        setDefault("free_record_min_duration", 0);
        ServiceController<ScreenRecordService> controller = startThroughAssistant();
        // The start reports code 1002 with a JSON body that begins with the "rts" field.
        assertTrue(results.get(0).startsWith("1,1002,{\"rts\":"));
        Thread.sleep(300);

        // A second capture result through the assistant turns into a stop command.
        ScreenRecordAssistant.onActivityResult(ScreenRecordAssistant.REQUEST_CODE_SCREEN_CAPTURE, Activity.RESULT_OK, captureResult());
        controller.withIntent(lastStarted()).startCommand(0, 2);
        // The stop answer is "2,1000," followed by JSON whose type is 0 and whose dest names the
        // written file.
        JSONObject finished = new JSONObject(await("2,", 0).substring("2,1000,".length()));
        assertEquals(0, finished.getInt("type"));
        File file = new File(finished.getString("dest"));
        // Finished files go to the ScreenRecord folder in the external files area, whatever folder
        // the start command named.
        assertEquals(new File(app.getExternalFilesDir(null), "ScreenRecord"), file.getParentFile());
        assertTrue(file.length() > 0);
        assertEquals(List.of(1002, 1000), events);
    }

    @Test
    public void recordingShorterThanTheMinimumGivesMinus18() throws Exception {
        // With the default minimum, a recording of about 100 ms is too short.
        recordAndStop(startIntent(Activity.RESULT_OK));

        assertTrue(results.get(0).startsWith("1,1002,"));
        // The stop answers -18 with the 2000 ms minimum in its message, and event 1001 follows
        // 1002.
        assertEquals("2,-18,duration less than 2000ms", results.get(1));
        assertEquals(List.of(1002, 1001), events);
    }

    @Test
    public void refusedCaptureOrMissingEncoderGives1003EvenAfterASuccess() throws Exception {
        // A successful recording first, to show that an earlier success does not hide a later
        // failure.
        recordAndStop(startIntent(Activity.RESULT_OK));
        results.clear();

        Robolectric.buildService(ScreenRecordService.class, startIntent(Activity.RESULT_CANCELED)).create().startCommand(0, 1);
        // A refused capture answers at once, within startCommand, with 1003 and an empty message.
        assertEquals(List.of("1,1003,"), results);

        // With the codec list empty, no video encoder is found and the start fails with 1003 and
        // the codec error text.
        ShadowMediaCodecList.reset();
        Robolectric.buildService(ScreenRecordService.class, startIntent(Activity.RESULT_OK)).create().startCommand(0, 1);
        assertEquals("1,1003,Unable to find an appropriate codec for video/avc", results.get(1));
    }

    @Test
    public void audioThatCantStartRecordsVideoOnlyAndTells1004() throws Exception {
        setDefault("support_music_in_game", true);
        setDefault("free_record_min_duration", 0);
        // With the in-game music setting on, audio source 2 with engine type 2 cannot start: event
        // 1004 comes first, and video is still recorded and stopped normally.
        recordAndStop(startIntent(Activity.RESULT_OK).putExtra(RecordService.EXTRA_AUDIO_SOURCE, 2)
                .putExtra(RecordService.EXTRA_AUDIO_ENGINE_TYPE, 2));
        assertTrue(results.get(1).startsWith("2,1000,"));
        assertEquals(List.of(1004, 1002, 1000), events.subList(0, 3));

        // Request code 3 is the microphone request; denying it makes the next recording run
        // without audio as well.
        ScreenRecordAssistant.onRequestPermissionsResult(3, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        recordAndStop(startIntent(Activity.RESULT_OK));
        assertEquals(List.of(1004, 1002, 1000), events.subList(3, 6));
        // In neither recording was the microphone ever read.
        assertEquals(0, micReads.get());
    }

    @Test
    public void focusLossPausesTheRecordingAndRegainResumesIt() throws Exception {
        ServiceController<ScreenRecordService> controller = startThroughAssistant();
        Thread.sleep(200);
        // Reads have started, so audio capture is running.
        assertTrue(micReads.get() > 0);

        ScreenRecordAssistant.onRecorderTrigger(false);
        // The first wait lets a read already in progress finish before the count is taken.
        Thread.sleep(200);
        int paused = micReads.get();
        Thread.sleep(200);
        // No read in the next 200 ms shows that audio capture has paused.
        assertEquals(paused, micReads.get());

        ScreenRecordAssistant.onRecorderTrigger(true);
        Thread.sleep(200);
        assertTrue(micReads.get() > paused);
        // The recording is stopped directly on the service and waited for, so no thread is left
        // running past the test.
        controller.get().stopRecord();
        await("2,", 0);
    }

    @Test
    public void surfaceRecordingFailsWith1003WithoutTheGameEglSurface() throws Exception {
        // SurfaceRecordService starts like the others and answers 1002 at once.
        SurfaceRecordService service = Robolectric.buildService(SurfaceRecordService.class, startIntent(Activity.RESULT_OK))
                .create().startCommand(0, 1).get();
        assertTrue(results.get(0).startsWith("1,1002,"));

        // Each onPostRender call lets the service try to use the game's EGL surface; with none
        // here it fails with 1003, within 50 tries of 20 ms each.
        for (int i = 0; i < 50 && !results.contains("1,1003,"); i++) {
            service.onPostRender();
            Thread.sleep(20);
        }
        assertEquals("1,1003,", results.get(1));
        // The failed recording still ends, with -18, and the events run 1002, 1003, 1001.
        assertTrue(await("2,", 0).startsWith("2,-18,"));
        assertEquals(List.of(1002, 1003, 1001), events);
    }
}
