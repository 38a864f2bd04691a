// Stand-in for the Shadow plugin framework's EnterCallback (outside code, not available here).
package com.tencent.shadow.dynamic.host;

import android.view.View;

public interface EnterCallback {
    void onShowLoadingView(View view);

    void onCloseLoadingView();

    void onEnterComplete();

    void onEnterError(String error);
}
