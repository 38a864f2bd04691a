// Stand-in for the QQ open SDK's UI listener type (outside code, not available here).
package com.tencent.tauth;

public interface IUiListener {
}
