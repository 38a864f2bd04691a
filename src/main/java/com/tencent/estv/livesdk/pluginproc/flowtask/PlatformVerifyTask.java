/*
 * Checks that the device runs Android 5.0 (API 21) or later and that its primary CPU ABI is a 32-
 * or 64-bit ARM one, then lets the flow continue. If either check fails, the flow stops with an
 * error naming the offending value.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.os.Build;
import android.util.Log;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台验证
 */

public class PlatformVerifyTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_PlatformTask";

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {

        final int sdk = android.os.Build.VERSION.SDK_INT;

        // 需要5.0以上
        if (sdk < Build.VERSION_CODES.LOLLIPOP) {

            Log.e(TAG, "Android版本过低，需要5.0以上");
            dispatcher.error("sdk version is too low: " + sdk);

        } else {

            List<String> supportAbi = new ArrayList<>();
            supportAbi.add("armeabi-v7a");
            supportAbi.add("arm64-v8a");

            // Only the primary ABI is compared, so a device whose primary ABI is x86 fails even if
            // it also lists an ARM ABI. For example, "arm64-v8a" passes and "x86_64" is reported
            // as unsupported.
            final String abi = android.os.Build.CPU_ABI;
            if (supportAbi.contains(abi)) {
                Log.d(TAG, "PlatformVerify成功: Android版本:" + sdk + " ,CPU架构:" + abi);
                dispatcher.next();
            } else {
                Log.e(TAG, "CPU支持架构不匹配，需要armeabi-v7a或者arm64-v8a");
                dispatcher.error("abi is not supported: " + abi);
            }
        }
    }


}
