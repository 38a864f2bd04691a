/*
 * Holds the app's package-scoped permission names as constants, so code can refer to them without
 * repeating the literals.
 */
package com.jaltalio.mic;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jaltalio.mic.permission.C2D_MESSAGE";
        public static final String MESSAGE="com.jaltalio.mic.push.permission.MESSAGE";
        public static final String XGPUSH_RECEIVE="com.jaltalio.mic.permission.XGPUSH_RECEIVE";
    }
}
