// Stand-in for the Tangram ad SDK's rewarded video ads (the ad SDK and its ad server are not
// here). Preload keeps one ad for the position and reports it; show plays a kept ad through its
// callbacks (start, shown, reward, close) and uses it up. Errors go to the callbacks: the SDK not
// inited, no position, or no ad kept for the position.
package com.qq.e.tg.rewardAD;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.tg.tangram.TangramAdManager;

import java.util.HashSet;
import java.util.Set;

public class TangramRewardAdManager {
    private static final int ERROR_TYPE_PARAMS = 1;
    private static final int ERROR_TYPE_NO_AD = 2;
    private static final int SHOW_TYPE_VIDEO = 1;
    private static final Set<String> sPreloaded = new HashSet<>();

    public static class PosParams {
        private String mPosId;
        private boolean mShowProgressBySdk;
        private LoadAdParams mLoadAdParams;

        public void setPosId(String posId) {
            mPosId = posId;
        }

        public void setShowProgressBySdk(boolean showProgressBySdk) {
            mShowProgressBySdk = showProgressBySdk;
        }

        public void setLoadAdParams(LoadAdParams loadAdParams) {
            mLoadAdParams = loadAdParams;
        }
    }

    public interface TangramRewardAdPreloadCallback {
        void onAdDataLoadSuccess(String channel, String[] posIds);

        void onPreloadError(String channel, int errorType, int errorCode, String errorMsg);

        void onPreloadSuccess(String channel, int adCount);
    }

    public interface TangramRewardAdCallback {
        void onAdShown();

        void onClick();

        void onAdClose();

        void onReward();

        void onCancel();

        void onError(int errorType, int errorCode, String msg);

        void onReward(RewardResult rewardResult);

        void onStartShow(int type);
    }

    private static String check(String appId, PosParams posParams) {
        if (!TangramAdManager.getInstance().isInited()) {
            return "TangramAdManager not inited";
        }
        if (TextUtils.isEmpty(appId) || posParams == null || TextUtils.isEmpty(posParams.mPosId)) {
            return "no app id or position";
        }
        return null;
    }

    /**
     * Unlike the real SDK, which fetches ads from its server, this only records the position id
     * and reports one ad at once.
     */
    public static void preloadAd(Activity activity, String appId, PosParams posParams, TangramRewardAdPreloadCallback callback) {
        String error = check(appId, posParams);
        if (error != null) {
            callback.onPreloadError(appId, ERROR_TYPE_PARAMS, 4001, error);
            return;
        }
        synchronized (sPreloaded) {
            sPreloaded.add(posParams.mPosId);
        }
        callback.onAdDataLoadSuccess(appId, new String[]{posParams.mPosId});
        callback.onPreloadSuccess(appId, 1);
    }

    /**
     * Nothing plays, unlike the real SDK's video screen: start, shown, both rewards and close fire
     * at once, and the recorded id is used up.
     */
    public static void showAd(Activity activity, String appId, PosParams posParams, TangramRewardAdCallback callback) {
        String error = check(appId, posParams);
        if (error != null) {
            callback.onError(ERROR_TYPE_PARAMS, 4001, error);
            return;
        }
        boolean kept;
        synchronized (sPreloaded) {
            kept = sPreloaded.remove(posParams.mPosId);
        }
        if (!kept) {
            callback.onError(ERROR_TYPE_NO_AD, 5004, "no ad preloaded for " + posParams.mPosId);
            return;
        }
        callback.onStartShow(SHOW_TYPE_VIDEO);
        callback.onAdShown();
        callback.onReward();
        callback.onReward(new RewardResult(posParams.mPosId));
        callback.onAdClose();
    }
}
