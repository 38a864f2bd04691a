/*
 * Holds a downloadable file's update config: FileFetcher parses it from JSON, compares ver with
 * the local version, and checks downloads against hash.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

public class UpdateCfg {
    public String hash;
    public String url;
    public long ver;

    @Override
    public String toString() {
        return "UpdateCfg{" +
                "hash='" + hash + '\'' +
                ", url='" + url + '\'' +
                ", ver=" + ver +
                '}';
    }
}
