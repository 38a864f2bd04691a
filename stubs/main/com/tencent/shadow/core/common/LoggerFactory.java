// Stand-in for the Shadow plugin framework's LoggerFactory (outside code, not available here):
// the framework's loggers come from the factory the host sets; none set, they log nothing.
package com.tencent.shadow.core.common;

public final class LoggerFactory {
    private static volatile ILoggerFactory sFactory;

    public static void setILoggerFactory(ILoggerFactory factory) {
        sFactory = factory;
    }

    public static Logger getLogger(Class<?> clazz) {
        ILoggerFactory factory = sFactory;
        if (factory == null) {
            return msg -> { };
        }
        return factory.getLogger(clazz.getName());
    }
}
