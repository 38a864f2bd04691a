/*
 * Tests NotchScreenAdapter's notch detection and height reporting under Robolectric. The adapter
 * caches detection and heights in static fields, so setUp and notchOn reset those fields by
 * reflection and overwrite Build.BRAND to reach brand-specific paths. One test covers vendor hints
 * and the heights with no cutout. The other delivers a display cutout through the attach listener
 * the adapter registers.
 */
package com.jaltalio.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchScreenAdapterTest {
    @Before
    public void setUp() {
        NotchScreenAdapter.SetContext(RuntimeEnvironment.getApplication());
        // Resetting both heights to -1 keeps a value cached by an earlier test out of this one.
        ReflectionHelpers.setStaticField(NotchScreenAdapter.class, "mNotchScreenAreaHeight", -1);
        ReflectionHelpers.setStaticField(NotchScreenAdapter.class, "mNotchHeightAPI27", -1);
    }

    private static boolean notchOn(String brand) {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        // Clearing these makes isNotchScreen detect again for the new brand rather than return a
        // cached answer.
        ReflectionHelpers.setStaticField(NotchScreenAdapter.class, "mDeviceInfo", "");
        ReflectionHelpers.setStaticField(NotchScreenAdapter.class, "mIsNotchScreen", -1);
        return NotchScreenAdapter.isNotchScreen();
    }

    private static int statusBarHeight() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The framework's status_bar_height dimen, looked up by name in the android package, in
        // pixels.
        return res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
    }

    @Test
    public void notchPerBrandAndHeights() {
        // The first brand depends on a package-manager system feature: false before the feature is
        // declared, true after.
        assertFalse(notchOn("OPPO"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(notchOn("OPPO"));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // The feature and the property override stay in effect for the rest of this test.
        assertTrue(notchOn("Redmi"));
        assertFalse(notchOn("HONOR"));

        assertTrue(statusBarHeight() > 0);
        // With no cutout delivered, both getters fall back to the status bar height; the positive
        // check above keeps this from passing on zeros.
        assertEquals(statusBarHeight(), NotchScreenAdapter.GetNotchHeigth());
        assertEquals(statusBarHeight(), NotchScreenAdapter.getNotchScreenAreaHeight());
    }

    @Test
    public void cutoutOnAttachSetsShortEdgesAndNotchHeight() {
        notchOn("generic");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        NotchScreenAdapter.SetActivity(activity);
        // This registers an attach listener on the decor view, which the loop below calls
        // directly.
        NotchScreenAdapter.CheckNotchScreenAboveAPI28(activity);
        WindowInsets insets = new WindowInsets.Builder().setDisplayCutout(new DisplayCutout(
                Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 60 + statusBarHeight()), null, null)).build();
        View attached = new View(activity) {
            @Override public WindowInsets getRootWindowInsets() { return insets; }
        };
        // The listeners sit in the decor view's private mListenerInfo, so they are read by
        // reflection and called with a view whose getRootWindowInsets returns the cutout.
        Object info = ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mListenerInfo");
        List<View.OnAttachStateChangeListener> listeners = ReflectionHelpers.getField(info, "mOnAttachStateChangeListeners");

        for (View.OnAttachStateChangeListener listener : listeners) {
            listener.onViewAttachedToWindow(attached);
        }

        assertTrue(NotchScreenAdapter.isNotchScreen());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The cutout's height, not its width (280).
        assertEquals(60 + statusBarHeight(), NotchScreenAdapter.GetNotchHeigth());
        assertEquals(60 + statusBarHeight(), NotchScreenAdapter.GetNotchHeigth());
    }
}
