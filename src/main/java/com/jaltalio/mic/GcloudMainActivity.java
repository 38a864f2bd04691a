/*
 * Unity host activity that loads the GCloud native plugins once, when the class is loaded. Every
 * lifecycle callback, activity result and permission result is passed to the GCloudAppLifecycle
 * singleton after the superclass call. In onCreate, two observers are registered by class name
 * before GCloudAppLifecycle.onCreate runs, so they are in place for that first event. The dynamic
 * permission request runs between those two steps.
 */
package com.jaltalio.mic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GcloudMainActivity extends UnityPlayerActivity {
    /**
     * Loads a native library through PluginUtils.loadLibrary, found by reflection and invoked with
     * the class object as receiver, which only works for a static method. If the class or method
     * is missing, or the call throws, it falls back to System.loadLibrary. That fallback only
     * catches Exception, so an UnsatisfiedLinkError for a missing library still propagates out of
     * the static initializer.
     */
    public static void loadPluginByReflection(String pluginName) {
        try {
            Class<?> cls = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method loadLibrary = cls.getDeclaredMethod("loadLibrary", String.class);
            loadLibrary.invoke(cls, pluginName);
        } catch(Exception ex) {
            ex.printStackTrace();

            try {
                System.loadLibrary(pluginName);
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }
    // 类加载时加载各插件库
    static {
        // Runs once per class load, before any instance exists, so these libraries are loaded in
        // this order before onCreate.
        loadPluginByReflection("PluginCrosCurl");
        loadPluginByReflection("MinoMex");
        loadPluginByReflection("GPM");
        loadPluginByReflection("GVoice");

        loadPluginByReflection("HttpDnsPlugin");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("tersafe");
        loadPluginByReflection("tgpa");
    }
    //requestCode是整数，代表申请动态权限的返回标志（用于在onRequestPermissionsResult中区分）
    private final int PermissionRequestCode = 100;

    //本函数用于申请权限
    private void RequestPermission(Activity activity, List<String> permissions, int requestCode) {
        //activity是Unity的当前activity
        //permissions是权限字符串数组
        //requestCode是整数，代表申请动态权限的返回标志（用于在onRequestPermissionsResult中区分）
        if (activity == null || permissions == null) {
            return;
        }
        // Collects only the non-null entries that are not yet granted; if all are granted or null,
        // or the list is empty, no request is sent.
        List<String> needAsk = new ArrayList<>();
        for (int i = 0; i < permissions.size(); ++i) {
            String permission = permissions.get(i);
            if (permission == null) {
                continue;
            }
            int hasPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                needAsk.add(permission);
            }
        }
        if(needAsk.size() > 0) {
            // The request code comes back in onRequestPermissionsResult, which passes it on to
            // GCloudAppLifecycle.
            ActivityCompat.requestPermissions(activity, needAsk.toArray(new String[needAsk.size()]), requestCode);
        }

    }

    //在onCreate中调用该方法申请权限
    private void GCloudSDKRequestDynamicPermissions(){

        List<String> permissions = new ArrayList<>();

        RequestPermission(this, permissions, PermissionRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //登记GCloudAppLifecycle
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        GCloudAppLifecycle.Instance.addObserverByName("com.minomex.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudSDKRequestDynamicPermissions();
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);
    }


    //将生命周期管理类纳入onStart和onResume之中，保证声明周期的完整性。
    @Override
    public void onStart() {
        super.onStart();
        GCloudAppLifecycle.Instance.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GCloudAppLifecycle.Instance.onResume();
    }

    //其余生命周期回调中，直接向生命周期管理类透传。
    @Override
    protected void onPause() {
        super.onPause();
        GCloudAppLifecycle.Instance.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
