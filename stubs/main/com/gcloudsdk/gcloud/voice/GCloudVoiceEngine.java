// Stand-in for the GCloud voice engine (the engine and its native library are not here): init
// keeps the context and activity, and answers 0 (success) once both are given.
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine sInstance = new GCloudVoiceEngine();
    private Context mContext;
    private Activity mActivity;

    public static GCloudVoiceEngine getInstance() {
        return sInstance;
    }

    public int init(Context context, Activity activity) {
        if (context == null || activity == null) {
            return -1;
        }
        mContext = context;
        mActivity = activity;
        Log.i("GCloudVoiceEngine", "init for " + mActivity.getClass().getSimpleName());
        return 0;
    }
}
