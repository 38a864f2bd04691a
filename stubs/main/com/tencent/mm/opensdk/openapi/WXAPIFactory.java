// Stand-in for the WeChat open SDK's factory (outside code, not available here). Its API hands a
// share to the WeChat app by an ACTION_SEND Intent for package com.tencent.mm: the web page url as
// text, the title as subject, and the app id, scene, transaction and description as extras.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    /**
     * checkSignature is ignored here; the WeChat SDK uses it to choose whether to verify the
     * WeChat app's signature before sending to it.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mRegisteredAppId;

            @Override
            public boolean registerApp(String id) {
                mRegisteredAppId = id;
                return id != null;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (mRegisteredAppId == null || req.message == null) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm").setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, req.message.mediaObject.webpageUrl)
                        .putExtra(Intent.EXTRA_SUBJECT, req.message.title)
                        .putExtra("description", req.message.description)
                        .putExtra("appId", mRegisteredAppId)
                        .putExtra("scene", req.scene)
                        .putExtra("transaction", req.transaction);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
