/*
 * Checks that WXEntryActivity, started with a WeChat answer (command type 1), handles it and
 * finishes itself within create, start and resume.
 */
package com.jaltalio.mic.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void startsAndHandsOnWeChatAnswer() {
        Intent answer = new Intent().putExtra("_wxapi_command_type", 1);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).create().start().resume().get();
        assertTrue(activity.isFinishing());
    }
}
