// Stand-in for GCloud's activity lifecycle dispatcher (the GCloud SDK is not here): it keeps the
// observer names it is given and logs each lifecycle call it would hand on to them.
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final List<String> mObservers = new ArrayList<>();

    public void addObserverByName(String className) {
        if (!mObservers.contains(className)) {
            mObservers.add(className);
        }
    }

    /**
     * Only logs; the named observers are never loaded or called, while GCloud's dispatcher hands
     * each lifecycle call on to the observers it was given by name.
     */
    private void dispatch(String event) {
        Log.d("GCloudAppLifecycle", event + " -> " + mObservers);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        dispatch("onCreate " + activity.getClass().getSimpleName());
    }

    public void onStart() {
        dispatch("onStart");
    }

    public void onResume() {
        dispatch("onResume");
    }

    public void onPause() {
        dispatch("onPause");
    }

    public void onStop() {
        dispatch("onStop");
    }

    public void onDestroy() {
        dispatch("onDestroy");
    }

    public void onRestart() {
        dispatch("onRestart");
    }

    public void onNewIntent(Intent intent) {
        dispatch("onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch("onRequestPermissionsResult " + requestCode);
    }
}
