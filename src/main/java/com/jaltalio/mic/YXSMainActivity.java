/*
 * Unity host activity. Its onCreate wires up voice, push, JNI, notch, screenshot, advertising and
 * wifi helpers, and the lifecycle methods forward to those helpers. Public methods serve the Unity
 * side and report results back with UnitySendMessage to "ApplicationObject". The permission flow
 * is: CheckPermission maps a type number to a permission name, and RequestPermission asks for it
 * using that type as the request code. onRequestPermissionsResult then records each permission as
 * asked in preferences and sends the outcome to Unity. That stored flag lets CheckPermission tell
 * a first-time denial apart from "don't ask again". hasInit keeps the screenshot listener idle
 * until onCreate has finished.
 */
package com.jaltalio.mic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.jaltalio.mic.jni.JNIInterface;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.msdk.api.MSDKSensitive;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tkframe.utils.ImagePicker;
import com.tencent.tkframe.utils.MainAcitvityCallback;
import com.tencent.tkframe.utils.TKFrameUtil;
import com.unity3d.player.UnityPlayer;
import com.rallaria.pandora.srp.ScreenRecordAssistant;

public class YXSMainActivity extends MsdkMainActivity {
    private final int PermissionRequestCode = 100;
    private MsdkBaseInfo info = new MsdkBaseInfo();
    /**
     * Set true only as the last step of onCreate. onResume and onPause check it before touching
     * shotListener.
     */
    private boolean hasInit = false;
    /**
     * Holds the launch intent's data URI until one getXGStartParam call consumes it.
     */
    private String mXGParam = null;
    /**
     * Created in onCreate. initAdvertisement and showAdByPosId do nothing while it is null.
     */
    private AdvertiseService adService = null;
    protected ScreenShotListener shotListener = null;
	private JNIInterface mJNIInterface;

    /**
     * The ids are set in the constructor, so info is complete before onCreate passes it to
     * AdvertiseService.
     */
    public YXSMainActivity() {
        info.qqAppId = "YOUR_QQ_APP_ID";
        info.wxAppId = "YOUR_WX_APP_ID";
        info.msdkKey = "YOUR_MSDK_KEY";
        info.offerId = "YOUR_OFFER_ID";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        QbSdk.forceSysWebView();
        GCloudVoiceEngine.getInstance().init(this.getApplicationContext(), this);

        // JELLY_BEAN_MR2 is API 18, so GrayService is started only on API 17 and below.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent;
            intent=new Intent(this,GrayService.class);
            startService(intent);
        }

        XGPushConfig.enablePullUpOtherApp(getApplicationContext(), false);   //设置信鸽推送ROM通道关闭拉活
        // XGPushUtil reads this static context, so this call must come before any GetAndroidToken
        // call.
        XGPushUtil.SetContext(getApplicationContext());

        // The JNIInterface singleton gets both the activity and the application context;
        // NotchScreenAdapter below is given the same pair.
        mJNIInterface = JNIInterface.GetInstance();
        mJNIInterface.SetActivity(this);
        mJNIInterface.SetContext(getApplicationContext());
        NotchScreenAdapter.SetContext(getApplicationContext());
        NotchScreenAdapter.SetActivity(this);
        NotchScreenAdapter.CheckNotchScreenAboveAPI28(this);
        // Created here but only started and stopped in onResume and onPause.
        shotListener = ScreenShotListener.newInstance(this);
        MSDKSensitive.setCouldCollectSensitiveInfo(true);

        if(adService == null)
            adService = new AdvertiseService(info);

        TKFrameUtil.RegisterWifiReceiver();
        MainAcitvityCallback.onCreate(this);

        // If any step above throws, hasInit stays false and the screenshot listener is never
        // started.
        hasInit = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainAcitvityCallback.onResume(this);

        if(hasInit == true) {
            if (shotListener != null)
                shotListener.startListener();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Together with onWindowFocusChanged, this tells the recorder when the activity is visible
        // (true) or has lost focus (false).
        ScreenRecordAssistant.onRecorderTrigger(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainAcitvityCallback.onPause(this);
        if(hasInit == true) {
            if (shotListener != null)
                shotListener.stopListener();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ScreenRecordAssistant.onRecorderTrigger(hasFocus);
    }

    @Override
    public void onDestroy() {
        // Undoes the RegisterWifiReceiver call from onCreate, before the base class tears the
        // activity down.
        TKFrameUtil.UnRegisterWifiReceiver();
        MainAcitvityCallback.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both helpers, whatever the requestCode.
        ScreenRecordAssistant.onActivityResult(requestCode, resultCode, data);
        ImagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // RequestPermission(1) also uses code 1: only TKFrameUtil's pending request takes it.
        if(requestCode == TKFrameUtil.MY_PERMISSIONS_REQUEST && TKFrameUtil.sRequestingPermission) { //TKFrameUtil的请求权限回调
            // Clearing the flag first means a later result with the same code takes the Unity
            // branch.
            TKFrameUtil.sRequestingPermission = false;

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        } else {
            //code;permission1|permission2|...|permissionN;result1|result2|...|resultN  (result: PERMISSION_GRANTED 0; PERMISSION_DENIED -1)
            for(String permission : permissions){
                // Stores that each permission has now been asked. After a denial,
                // getIsPermissionFirstReqed then returns false, so CheckPermission can report 2.
                setIsPermissionFirstReqed(permission, true);
            }

            // Example: requestCode 3, permissions [RECORD_AUDIO] and grantResults [-1] give
            // "3;android.permission.RECORD_AUDIO;-1". Two permissions give "3;A|B;0|-1". Empty
            // arrays, as when the request is interrupted, give just "3".
            String permissionMessage = "" + requestCode;

            if(permissions.length > 0) {
                permissionMessage += ";";
                for(int i = 0; i < permissions.length; i++) {
                    permissionMessage += permissions[i];

                    if(i != permissions.length - 1)
                        permissionMessage += "|";
                }
            }

            if(grantResults.length > 0) {
                permissionMessage += ";";
                for(int i = 0; i < grantResults.length; i++) {
                    permissionMessage += grantResults[i];

                    if(i != grantResults.length - 1)
                        permissionMessage += "|";
                }
            }

            UnityPlayer.UnitySendMessage("ApplicationObject", "onRequestPermissionsResult", permissionMessage);

            // The screen-record helper sees permission results only on this branch, not for
            // TKFrameUtil's pending request.
            ScreenRecordAssistant.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The string is passed unchanged as the "photoPath" extra; PhotoActivity has to read it under
     * that key.
     */
    public void startPhotoActivity(String jsonParams) {
        Intent intent = new Intent(this, PhotoActivity.class);
        intent.putExtra("photoPath", jsonParams);
        startActivity(intent);
    }

    public void initAdvertisement(int advCompId, String QQOpenId) {
        if (adService != null) {
            adService.initAdvertisement(advCompId, QQOpenId, this);
        }
    }

    public void showAdByPosId(int advCompId, String posId) {
        if (adService != null) {
            adService.showAdByPosId(advCompId, posId, this);
        }
    }

    public void getAdvertiseEncryptInfo(String openid, String openkey, String pf) {
        // This local info hides the MsdkBaseInfo field. The encrypted string goes straight back to
        // Unity as "HandleLoginStatusEncrypt".
        String info = AdvertiseService.encryptUserData(openid, openkey, pf);
        UnityPlayer.UnitySendMessage("ApplicationObject", "HandleLoginStatusEncrypt", info);
    }

    /**
     * Writes to the preferences of UnityPlayer.currentActivity, not necessarily this instance,
     * under a key such as "IsPermissionFirstReqed_android.permission.CAMERA". apply writes in the
     * background, and any exception, such as a null current activity, is swallowed.
     */
    public void setIsPermissionFirstReqed(String permission, boolean value) {
        try {
            String prefixKey = "IsPermissionFirstReqed_";
            String key = prefixKey + permission;

            SharedPreferences preferences = UnityPlayer.currentActivity.getPreferences(Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getIsPermissionFirstReqed(String permission) {
        try {
            String prefixKey = "IsPermissionFirstReqed_";
            String key = prefixKey + permission;
            Activity activity = UnityPlayer.currentActivity;
            SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
            // A stored true means the permission was asked before, so the value is negated; a
            // missing key reads as false and so counts as a first request.
            boolean isFirstReq = !preferences.getBoolean(key, false);

            Log.d("YXSMainActivity", "getIsPermissionFirstReqed, key: " + key + ", isFirstReq: " + isFirstReq);

            return isFirstReq;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the permission is treated as never asked, so CheckPermission returns 0
            // rather than 2.
            return  true;
        }
    }

    @SuppressLint("NewApi")
    public int CheckPermission(int permissionType) {//result: PERMISSION_GRANTED 1; PERMISSION_DENIED 0; PERMISSION_DENIED_DONT_ASK_AGAIN 2
        int result = PackageManager.PERMISSION_DENIED;

        try {
            String permissionName = GetPermissionNameByPermissionType(permissionType);
            // checkSelfPermission on the activity is used from API 23 (M) up, and
            // PermissionChecker below that.
            int permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? checkSelfPermission(permissionName) : PermissionChecker.checkSelfPermission(this, permissionName);

            if (permission == PackageManager.PERMISSION_GRANTED) {
                result = 1;
            } else {
                boolean isFirstReq = getIsPermissionFirstReqed(permissionName);

                // 0 means the permission may be requested again: either a rationale should be
                // shown or it was never asked. 2 means it was asked before and no rationale is
                // offered, for example when the user chose "don't ask again"; only the settings
                // screen can change it then.
                result = (shouldShowRequestPermissionRationale(permissionName) || isFirstReq) ? 0 : 2;

                Log.d("YXSMainActivity", "CheckPermission: " + permissionName + ", result: " + result + ", Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including an unknown type whose name is empty, is reported to the
            // caller as granted.
            result = 1;// PERMISSION_GRANTED
        }
        return result;
    }

    @SuppressLint("NewApi")
    public int GetSDKVersion() {
        // Stays 1 only if reading the SDK level throws.
        int version = 1;
        try {
            Log.d("YXSMainActivity", "GetSDKVersion Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
            version = android.os.Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @SuppressLint("NewApi")
    public void RequestPermission(int permissionType) {
        try {
            String permissionName = GetPermissionNameByPermissionType(permissionType);
            Log.d("YXSMainActivity", "RequestPermission: " + permissionName + ", permissionType: " + permissionType);
            // permissionType doubles as the request code, so a CAMERA request (type 6) comes back
            // to onRequestPermissionsResult, and on to Unity, as code 6.
            requestPermissions(new String[] { permissionName }, permissionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OpenAppPermissionUI() {
        Log.d("YXSMainActivity", "OpenAppPermissionUI, open permission setting UI");

        try {
            Intent appPermIntent = new Intent();

            // Opens this package's app details page. This is the route left when CheckPermission
            // reports 2.
            appPermIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appPermIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(appPermIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toastShowTest(String str, int platform){
        // Appends the platform number after the fixed label, for example str "ok" and platform 2
        // show "ok平台：2".
        Toast.makeText(getApplicationContext(), str + "平台：" + platform, Toast.LENGTH_LONG).show();
    }

    public void sendMessageToUnity(String param){
        try	{
            UnityPlayer.UnitySendMessage("ApplicationObject", "HandleAdvTestNotify", param);
        } catch	(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Only devices that report this manufacturer and the posture-sensor system feature
            // send new sizes. The dp sizes become pixels and are sent as "WxH": 360x780 dp at
            // density 3 gives "1080x2340".
            if (IsHonorFoldableDevice()){
                int displayWidth = DpToPx(this.getApplicationContext(), newConfig.screenWidthDp);
                int displayHeight = DpToPx(this.getApplicationContext(), newConfig.screenHeightDp);
                UnityPlayer.UnitySendMessage("ApplicationObject", "CheckScreenDpChanged", "" + displayWidth + "x" + displayHeight);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private boolean IsHonorFoldableDevice(){
        if ("HONOR".equalsIgnoreCase(android.os.Build.MANUFACTURER)){
            PackageManager packageManager = getPackageManager();
            return packageManager != null && packageManager.hasSystemFeature("com.hihonor.hardware.sensor.posture");
        }
        return false;
    }

    /**
     * True only when the manufacturer, device and one of the two model strings all match, compared
     * without regard to case.
     */
    private boolean IsSpecifiedDevice() {
        if ("HONOR".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return "HNMGI".equalsIgnoreCase(android.os.Build.DEVICE)
                    && ("DIA-AN00".equalsIgnoreCase(android.os.Build.MODEL) || "MGI-AN00".equalsIgnoreCase(android.os.Build.MODEL));
        }
        return false;
    }

    private int DpToPx(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 100 dp at density 2.625 is
        // 262.5, which becomes 263.
        return  (int) (dp * scale + 0.5f);
    }

    public String getXGStartParam(){
        String xgParam = "";

        // Moves the launch URI into mXGParam and replaces the intent data with Uri.EMPTY, so a
        // later call does not return the same URI again.
        if(getIntent().getData() != null) {
            String data =getIntent().getData().toString();
            if(data != null) {
                mXGParam = data;
                getIntent().setData(Uri.EMPTY);
            }
        }

        // The value is cleared once read, so each launch parameter is returned by one call only;
        // otherwise the result is an empty string.
        if(mXGParam != null) {
            xgParam = mXGParam;
            mXGParam = null;
        }

        Log.d("YXSMainActivity", "xgParam:"  + xgParam );

        return  xgParam;
    }

    public static void ProcessKill(){
        // Ends this process at once; no lifecycle callbacks such as onDestroy run after it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Maps types 1 to 6 to permission names in the order listed; any other value gives an empty
     * name, which the permission methods then pass on.
     */
    private String GetPermissionNameByPermissionType(int permissionType) {
        return permissionType == 1 ? Manifest.permission.READ_PHONE_STATE :
                permissionType == 2 ? Manifest.permission.ACCESS_COARSE_LOCATION :
                        permissionType == 3 ? Manifest.permission.RECORD_AUDIO :
                                permissionType == 4 ? Manifest.permission.WRITE_EXTERNAL_STORAGE :
                                        permissionType == 5 ? Manifest.permission.READ_EXTERNAL_STORAGE :
                                                permissionType == 6 ? Manifest.permission.CAMERA : "";
    }
}
