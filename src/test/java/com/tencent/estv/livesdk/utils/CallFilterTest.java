/*
 * Tests CallFilter.isFilter, which returns true when the same name is called again within one
 * second of its previous call. Each name is tracked on its own, and Robolectric's clock is moved
 * forward by hand.
 */
package com.tencent.estv.livesdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CallFilterTest {
    @Test
    public void aRepeatWithinOneSecondOfTheLastCallIsFiltered() {
        assertFalse(CallFilter.isFilter("firePlugin"));
        assertTrue(CallFilter.isFilter("firePlugin"));
        // A different name is not filtered, even though firePlugin was just filtered.
        assertFalse(CallFilter.isFilter("openPopWindow"));

        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertTrue(CallFilter.isFilter("firePlugin"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // This call is 1200 ms after the first call but only 600 ms after the filtered one, and it
        // is still filtered: the one-second window starts from the last call, including a filtered
        // call.
        assertTrue(CallFilter.isFilter("firePlugin"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        // This call is exactly 1000 ms after the last call, so the name passes again.
        assertFalse(CallFilter.isFilter("firePlugin"));
    }
}
