/*
 * Maps integer ids to server environments and reads each one's host when it is requested.
 */
package com.tencent.estv.livesdk;

/**
 * The server environments the SDK can talk to. No host is named here: each one comes from the
 * Java system property "estv.host.release" or "estv.host.test" (for example
 * "http://127.0.0.1:8080"), so a run points the SDK at the server it wants.
 */
public enum Environment {
    RELEASE(0),
    TEST(1);

    public final int ID;

    Environment(int id) {
        ID = id;
    }

    /**
     * An unknown id gives RELEASE.
     */
    public static Environment getEnv(int id) {
        for (Environment environment : values()) {
            if (environment.ID == id) {
                return environment;
            }
        }
        return RELEASE;
    }

    public String getHttpIP() {
        // The key comes from the lower-cased constant name, so TEST reads estv.host.test;
        // Locale.ROOT keeps that lowering the same in every locale, and an unset property gives an
        // empty string.
        return System.getProperty("estv.host." + name().toLowerCase(java.util.Locale.ROOT), "");
    }
}
