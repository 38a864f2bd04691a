// Stand-in for the Shadow plugin framework's logger (outside code, not available here).
package com.tencent.shadow.core.common;

public interface Logger {
    void info(String msg);
}
