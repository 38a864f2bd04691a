/*
 * Each getLogger call builds a new anonymous Logger that captures name; only info is overridden,
 * and it writes at Log.i level.
 */
package com.tencent.estv.host.utils;

import android.util.Log;

import com.tencent.shadow.core.common.ILoggerFactory;
import com.tencent.shadow.core.common.Logger;

/**
 * Shadow's loggers on android.util.Log, tagged with the logger's name.
 */
public class AndroidLogLoggerFactory implements ILoggerFactory {

    @Override
    public Logger getLogger(final String name) {
        return new Logger() {
            @Override
            public void info(String msg) {
                Log.i(name, msg);
            }
        };
    }
}
