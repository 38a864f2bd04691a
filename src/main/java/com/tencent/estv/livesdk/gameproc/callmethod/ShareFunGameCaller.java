/*
 * Parses a JSON share request and hands it to either a QQ SDK reached by reflection or the WeChat
 * open SDK, then reports back through callback. call gets the Activity from ESTPluginStarter,
 * copies the JSON fields into instance fields, and then runs sendToQQ or sendToWeixin, which read
 * those fields, so the fields must be filled before either send method runs. Type 1 picks QQ and
 * type 2 picks WeChat. Scene 1 picks Qzone or the WeChat timeline, and scene 2 picks a QQ chat or
 * a WeChat session. Once parsing succeeds the callback reports 0, because both send methods catch
 * their own exceptions.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFunGameCaller extends BaseGameCaller {
    /**
     * Both send methods return without sharing unless this is 1 or 2, and they branch on it the
     * same way.
     */
    private int scene;
    private String appid;
    private String title;
    private String summary;
    private String targetUrl;
    private String imageUrl;

    public ShareFunGameCaller(String callbackUUID, IPluginController pluginController) {
        super(callbackUUID, pluginController);
    }

    @Override
    public void call(String params, byte[] extParams) {
        try {
            Context context = ESTPluginStarter.getInstance().getContext();
            // A context that is not an Activity ends the call with no callback at all.
            if (!(context instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) context;
            JSONObject jsonParams = new JSONObject(params);
            // getInt and getString throw JSONException when a key is missing or has the wrong
            // type, so all seven keys are required; the catch below reports -1.
            int shareType = jsonParams.getInt("type");
            scene = jsonParams.getInt("scene");
            appid = jsonParams.getString("appId");
            title = jsonParams.getString("title");
            summary = jsonParams.getString("desc");
            targetUrl = jsonParams.getString("url");
            imageUrl = jsonParams.getString("imgUrl");
            // Any type other than 1 or 2 shares nothing but still reaches callback(0, "").
            if (shareType == 1) {
                sendToQQ(activity);
            } else if (shareType == 2) {
                sendToWeixin(activity);
            }
            callback(0, "");
        } catch (JSONException e) {
            callback(-1, "exception:" + e.getMessage());
        }
    }

    private void sendToQQ(final Activity activity) {
        try {
            if (scene != 1 && scene != 2) {
                return;
            }
            Bundle bundle = new Bundle();
            // Qzone (scene 1) takes the image as a string list, which is empty when imageUrl is
            // empty; the QQ branch puts imageUrl as a single string.
            if (scene == 1) {
                ArrayList<String> imageUrls = new ArrayList<String>();
                if (!TextUtils.isEmpty(imageUrl)) {
                    imageUrls.add(imageUrl);
                }
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                bundle.putString("summary", summary);
                bundle.putString("targetUrl", targetUrl);
                bundle.putStringArrayList("imageUrl", imageUrls);
            } else {
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                bundle.putString("summary", summary);
                bundle.putString("targetUrl", targetUrl);
                bundle.putString("imageUrl", imageUrl);
            }
            // If the QQ SDK classes are absent at runtime, the reflective lookups throw, the catch
            // below swallows the error, and nothing is shared.
            Class<?> claTencent = Class.forName("com.tencent.tauth.Tencent");
            Method methCreateInstance = claTencent.getDeclaredMethod("createInstance", String.class, Context.class);
            final Object tencent = methCreateInstance.invoke(null, appid, activity);
            if (null == tencent) {
                return;
            }
            Class<?> claIUiListener = Class.forName("com.tencent.tauth.IUiListener");
            // The listener proxy returns null for every method, so share results and cancellations
            // are ignored.
            Object uiListener = Proxy.newProxyInstance(claIUiListener.getClassLoader(), new Class<?>[] { claIUiListener }, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    return null;
                }
            });
            if (scene == 1) {
                Method methShareToQzone = claTencent.getDeclaredMethod("shareToQzone", Activity.class, Bundle.class, claIUiListener);
                methShareToQzone.invoke(tencent, activity, bundle, uiListener);
            } else {
                Method methShareToQQ = claTencent.getDeclaredMethod("shareToQQ", Activity.class, Bundle.class, claIUiListener);
                methShareToQQ.invoke(tencent, activity, bundle, uiListener);
            }
        } catch (Exception e) {

        }
    }

    private void sendToWeixin(final Activity activity) {
        try {
            if (scene != 1 && scene != 2) {
                return;
            }
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = targetUrl;
            final WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.mediaObject = wxWebpageObject;
            wxMediaMessage.title = title;
            wxMediaMessage.description = summary;
            // thumbData stays null unless the image download below succeeds; the share goes ahead
            // either way.
            wxMediaMessage.thumbData = null;
            // Get image data from url
            if (null != imageUrl && imageUrl.toLowerCase().trim().startsWith("http")) {
                try {
                    java.net.URL picUrl = new java.net.URL(imageUrl);
                    java.net.HttpURLConnection conn = (java.net.HttpURLConnection) picUrl.openConnection();
                    // Both the connect and the read are capped at 2000 ms, and the download runs
                    // on the calling thread before anything is posted to the UI thread.
                    conn.setConnectTimeout(2000);
                    conn.setReadTimeout(2000);
                    InputStream is = conn.getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The decoded bitmap is re-encoded as PNG, so the bytes sent as the thumbnail
                    // are not the downloaded file. Any exception in this block leaves thumbData
                    // null.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageData = baos.toByteArray();
                    baos.close();
                    bmp.recycle();
                    wxMediaMessage.thumbData = imageData;
                } catch (Exception e) {

                }
            }
            // The request is built and sent on the Activity's UI thread, and it captures
            // wxMediaMessage and the scene and appid fields.
            activity.runOnUiThread(new Runnable() {
                 public void run() {
                     SendMessageToWX.Req req = new SendMessageToWX.Req();
                     req.transaction = "msdkwebpage";
                     req.message = wxMediaMessage;
                     // Only scenes 1 and 2 get this far, so 1 maps to the timeline and 2 to a chat
                     // session.
                     if (1 == scene) {
                         req.scene = SendMessageToWX.Req.WXSceneTimeline;
                     } else {
                         req.scene = SendMessageToWX.Req.WXSceneSession;
                     }
                     // A fresh IWXAPI is created and registered with appid on every share before
                     // sendReq.
                     IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, appid, false);
                     wxapi.registerApp(appid);
                     wxapi.sendReq(req);
                 }
             });
        } catch (Exception e) {
            
        }
    }
}
