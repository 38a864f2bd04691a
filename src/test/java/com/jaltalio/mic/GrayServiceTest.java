/*
 * Runs both services through Robolectric and checks what one onStartCommand call does to each.
 */
package com.jaltalio.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrayServiceTest {
    @Test
    public void startCommands() {
        GrayService gray = Robolectric.buildService(GrayService.class).create().get();
        // The outer service, given a null intent, returns START_NOT_STICKY without posting a
        // foreground notification or stopping itself.
        assertEquals(Service.START_NOT_STICKY, gray.onStartCommand(null, 0, 1));
        assertNull(shadowOf(gray).getLastForegroundNotification());
        assertFalse(shadowOf(gray).isStoppedBySelf());

        GrayService.GrayInnerService inner = Robolectric.buildService(GrayService.GrayInnerService.class).create().get();
        // The inner service posts foreground notification 1001, then leaves the foreground state
        // and stops itself within the same call.
        inner.onStartCommand(null, 0, 1);
        assertEquals(1001, shadowOf(inner).getLastForegroundNotificationId());
        assertTrue(shadowOf(inner).isForegroundStopped());
        assertTrue(shadowOf(inner).isStoppedBySelf());
    }
}
