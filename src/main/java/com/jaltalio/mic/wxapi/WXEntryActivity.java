/*
 * Inherits all of its behaviour from BaseWXEntryActivity.
 */
package com.jaltalio.mic.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
