/*
 * Skin-file version of FileFetcher. Its local file is FilePath.FILE_SKIN, seeded from the asset
 * "est.skin" or from the host's skinPath. It reads the version with ESTUtil.getSkinVersion and
 * gets updates from the SKIN_UPDATE_CFG entry of the auth info.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;

import java.io.File;

public class SkinFileFetcher extends FileFetcher {

    @Override
    File localFile() {
        return FilePath.FILE_SKIN;
    }

    @Override
    String fromGameFilePath() {
        return InitData.getInstance().initParamBean.skinPath;
    }

    @Override
    String updateCfg() {
        return ESTUtil.getCfg(InitData.getInstance().authInfo, ConfigKey.SKIN_UPDATE_CFG);
    }

    @Override
    long getFileVersion(File file) {
        return ESTUtil.getSkinVersion(file);
    }

    @Override
    String fileName() {
        return "est.skin";
    }
}
