/*
 * Supplies empty bodies for the loading-view, completion and error callbacks, so an abstract
 * subclass can override only the events it needs.
 */
package com.tencent.estv.host.callback;

import android.view.View;

import com.tencent.shadow.dynamic.host.EnterCallback;

abstract public class BaseEnterCallback implements EnterCallback {

    @Override
    public void onShowLoadingView(View view) {

    }

    @Override
    public void onCloseLoadingView() {

    }

    @Override
    public void onEnterComplete() {

    }

    @Override
    public void onEnterError(String error) {

    }
}
