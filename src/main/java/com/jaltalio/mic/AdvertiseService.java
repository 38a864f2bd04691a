/*
 * Bridges the Tangram rewarded-video ad SDK and the Unity game. initAdvertisement initialises the
 * ad manager and preloads an ad, and showAdByPosId plays one. Every SDK callback is relayed to the
 * Unity object ApplicationObject as a "code|text" string through UnitySendMessage. Both flows
 * build the same login parameters from the MsdkBaseInfo held since construction, picking QQ or
 * WeChat app ids by the type argument. encryptUserData is a separate static helper that
 * DES-encrypts a string and returns it Base64-encoded with a one-byte prefix.
 */
package com.jaltalio.mic;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.tg.rewardAD.RewardResult;
import com.qq.e.tg.rewardAD.TangramRewardAdManager;
import com.qq.e.tg.tangram.TangramAdManager;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AdvertiseService {
    /**
     * Supplies qqAppId and wxAppId for the login params; both ad methods dereference it without a
     * null check, so it must be non-null before either runs.
     */
    private MsdkBaseInfo info;

    //msdk初始化后传入
    public AdvertiseService(MsdkBaseInfo msdkBaseInfo) {
        info = msdkBaseInfo;
    }

    /**
     * Returns null when str, key or iv is empty, or when any crypto step throws, since the
     * exception is printed and swallowed. Key and iv bytes come from getBytes with the platform
     * default charset. DESKeySpec uses the first 8 key bytes and throws if there are fewer. CBC
     * needs an 8-byte iv, otherwise init throws and null is returned.
     */
    public static String encryptUserData(String str, String key, String iv) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(key)) {
            return null;
        }
        byte[] desBytes = null;
        if (TextUtils.isEmpty(iv)) {
            return null;
        }
        try {
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv_SPEC = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv_SPEC);
            // PKCS5 padding always adds 1 to 8 bytes, so a 5-byte input gives 8 cipher bytes and
            // an 8-byte input gives 16.
            desBytes = cipher.doFinal(str.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String encrypyUserData = null;
        if (desBytes != null) {
            // Puts the byte 0x01 before the ciphertext, so 16 cipher bytes become a 17-byte
            // buffer, which NO_WRAP Base64 turns into one 24-character string with no newlines.
            byte[] encry_result = new byte[desBytes.length + 1];
            encry_result[0] = 0x01;
            System.arraycopy(desBytes, 0, encry_result, 1, desBytes.length);
            encrypyUserData = Base64.encodeToString(encry_result, Base64.NO_WRAP);
        }
        return encrypyUserData;
    }

    /**
     * 初始化广告
     */
    public void initAdvertisement(int type, String openId, Activity activity) {

        // The ad manager is initialised before the FileProvider class name is set and the preload
        // starts; that class-name string must match AdvertiseFileProvider's package and name, and
        // renaming the class does not update it.
        TangramAdManager.getInstance().init(activity, getShowPosIds(), null);

        //设置自定义 FileProvider 子类的类名
        GlobalSetting.setCustomFileProviderClassName("com.jaltalio.mic.AdvertiseFileProvider");
        final TangramRewardAdManager.PosParams posParams = new TangramRewardAdManager.PosParams();
        LoadAdParams params = new LoadAdParams();
        // Type 1 selects QQ login with info.qqAppId; any other value, including 0 or negatives,
        // falls through to WeChat with info.wxAppId.
        if (type == 1) {
            params.setLoginType(LoginType.QQ);
            params.setLoginAppId(info.qqAppId);
        } else {
            params.setLoginType(LoginType.WeiXin);
            params.setLoginAppId(info.wxAppId);
        }
        params.setLoginOpenid(openId);
        posParams.setPosId(getShowPosIds());
        posParams.setShowProgressBySdk(true);
        posParams.setLoadAdParams(params);
        // The preload result arrives asynchronously in the callback built below, which relays it
        // to Unity.
        TangramRewardAdManager.preloadAd(activity, "YOUR_TANGRAM_APP_ID", posParams, getTangramRewardPreloadCallback(activity));
    }

    private String[] getPreloadPosIds() {
        String posIds = "9051086448200946";
        return new String[]{posIds};
    }

    /**
     * Messages to HandlePreloadAdNotify start with 2 when ad data has loaded, 1 on preload success
     * with the ad count appended, and 0 on error. The error and success handlers run on the
     * activity's UI thread through runOnUiThread.
     */
    private TangramRewardAdManager.TangramRewardAdPreloadCallback getTangramRewardPreloadCallback(final Activity activity) {
        return new TangramRewardAdManager.TangramRewardAdPreloadCallback() {
            @Override
            public void onAdDataLoadSuccess(String channel, String[] posIds) {
                try {
                    // Each UnitySendMessage call is wrapped so that a failure in the Unity bridge
                    // is printed rather than thrown back into the SDK callback.
                    UnityPlayer.UnitySendMessage("ApplicationObject", "HandlePreloadAdNotify", "2|" + "onAdDataLoadSuccess\ufffd\ufffd\u05aa\ufffd\ufffd\ufffd\ufffd\u0276\ufffd\u0635\ufffd");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPreloadError(String channel, final int errorType, final int errorCode, final String errorMsg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // errorType, errorCode and errorMsg are joined into one text, which is
                        // both shown in the Toast and appended after the 0| prefix for Unity.
                        String error = "\ufffd\ufffd\ufffd\u0524\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\u0723\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd==" + errorType + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd==" + errorCode + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2==" + errorMsg;
                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                        try {
                            UnityPlayer.UnitySendMessage("ApplicationObject", "HandlePreloadAdNotify", "0|" + "\u02a7\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd" + error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onPreloadSuccess(String channel, final int adCount) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UnityPlayer.UnitySendMessage("ApplicationObject", "HandlePreloadAdNotify", "1|" + "\ufffd\ufffd\ufffd\u0524\ufffd\ufffd\ufffd\u0633\u0279\ufffd\ufffd\ufffd \u0524\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ==" + adCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    /**
     * 开始播放
     */
    public void showAdByPosId(int type, String openId, final Activity activity) {
        // The position id is always the fixed value from getShowPosIds, not a caller argument;
        // login parameters are built as in initAdvertisement, with type 1 meaning QQ.
        String posIds = getShowPosIds();

        TangramRewardAdManager.PosParams posParams = new TangramRewardAdManager.PosParams();
        LoadAdParams params = new LoadAdParams();
        if (type == 1) {
            params.setLoginType(LoginType.QQ);
            params.setLoginAppId(info.qqAppId);
        } else {
            params.setLoginType(LoginType.WeiXin);
            params.setLoginAppId(info.wxAppId);
        }
        params.setLoginOpenid(openId);
        posParams.setPosId(posIds);
        posParams.setShowProgressBySdk(true);
        posParams.setLoadAdParams(params);
        // Show callbacks map to HandleShowAdNotify codes as follows: 0 for onStartShow, 2 for
        // shown, 1 for reward, 4 for close, 3 for cancel and -1 for error. onClick and the
        // RewardResult overload of onReward send nothing.
        TangramRewardAdManager.showAd(activity, "YOUR_TANGRAM_APP_ID", posParams, new TangramRewardAdManager.TangramRewardAdCallback() {
            @Override
            public void onAdShown() {
                try {
                    UnityPlayer.UnitySendMessage("ApplicationObject", "HandleShowAdNotify", "2|" + "onAdShown\ufffd\ufffd\u02be\ufffd\ufffd\ufffd\u0579\u02be");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onClick() {
            }

            @Override
            public void onAdClose() {
                try {
                    UnityPlayer.UnitySendMessage("ApplicationObject", "HandleShowAdNotify", "4|" + "onAdClose\ufffd\ufffd\u02be\ufffd\ufffd\u6c7b\ufffd\u0631\ufffd\u0579\u02be");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReward() {
                // This Toast runs directly on the thread that delivers onReward, without
                // runOnUiThread.
                Toast.makeText(activity, "\ufffd\ufffd\u03f2\ufffd\ufffd\u00fd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
                try {
                    UnityPlayer.UnitySendMessage("ApplicationObject", "HandleShowAdNotify", "1|" + "OnReward\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6f71\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                try {
                    UnityPlayer.UnitySendMessage("ApplicationObject", "HandleShowAdNotify", "3|" + "onCancel\ufffd\ufffd\u02be\ufffd\ufffd\u6c7b\u0221\ufffd\ufffd\u0579\u02be");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final int errorType, final int errorCode, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Locale.getDefault() only affects how the two integers are formatted; the
                        // same text feeds both the Toast and the -1| message.
                        String error = String.format(Locale.getDefault(), "onError, error type: %d, error code: %d, error msg: %s", errorType, errorCode, msg);
                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                        try {
                            UnityPlayer.UnitySendMessage("ApplicationObject", "HandleShowAdNotify", "-1|" + "onError\u02a7\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd" + error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onReward(RewardResult rewardResult) {

            }

            @Override
            public void onStartShow(int type) {
                try {
                    UnityPlayer.UnitySendMessage("ApplicationObject", "HandleShowAdNotify", "0|" + "onStartShow\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6fea\u02bc\u0579\u02be");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The one hard-coded position id used by init, preload and show, so changing it here changes
     * all three.
     */
    private String getShowPosIds() {
        return "9051086448200946";
    }

}
