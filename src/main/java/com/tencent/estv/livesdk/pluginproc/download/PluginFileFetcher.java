/*
 * Plugin-zip version of FileFetcher. Its local file is FilePath.FILE_PLUGIN, seeded from the asset
 * "estv-plugin.zip" or from the host's pluginPath. It reads the version with
 * ESTUtil.getPluginVersion and gets updates from the PLUGIN_UPDATE_CFG entry of the auth info.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;

import java.io.File;

public class PluginFileFetcher extends FileFetcher {

    @Override
    File localFile() {
        return FilePath.FILE_PLUGIN;
    }

    @Override
    String fromGameFilePath() {
        return InitData.getInstance().initParamBean.pluginPath;
    }

    @Override
    String updateCfg() {
        return ESTUtil.getCfg(InitData.getInstance().authInfo, ConfigKey.PLUGIN_UPDATE_CFG);
    }

    @Override
    long getFileVersion(File file) {
        return ESTUtil.getPluginVersion(file);
    }

    @Override
    String fileName() {
        return "estv-plugin.zip";
    }
}
