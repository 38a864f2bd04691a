// Stand-in for MSDK's WeChat entry screen (the MSDK and WeChat SDKs are not here): WeChat starts it
// with its answer; with no SDK to hand the answer to, it logs the intent and closes.
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BaseWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Log.i("BaseWXEntryActivity", "WeChat answer: " + intent);
        finish();
    }
}
