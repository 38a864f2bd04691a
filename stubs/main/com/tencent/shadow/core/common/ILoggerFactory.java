// Stand-in for the Shadow plugin framework's logger factory type (outside code, not available here).
package com.tencent.shadow.core.common;

public interface ILoggerFactory {
    Logger getLogger(String name);
}
