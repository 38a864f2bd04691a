/*
 * Makes sure one local resource file exists and is current, then reports it through a Callback.
 * start first seeds a missing file from the app's assets or from a host-supplied path, reads its
 * version, and compares that with the remote update config. A newer config starts an asynchronous
 * download, and its hash is checked before the local file is replaced. Subclasses supply the file
 * location, asset name, source path, version reader and config string. setCallback must be called
 * before start, or the results are dropped.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import android.content.Context;

import com.tencent.estv.http.HttpClient;
import com.tencent.estv.http.HttpFileCallback;
import com.tencent.estv.livesdk.pluginproc.bean.UpdateCfg;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public abstract class FileFetcher {
    public static final String TAG = "livesdk_FileDownloader";

    /**
     * Stays null until setCallback is called; every report checks it first.
     */
    private Callback mCallback;

    public interface Callback {
        void onSuccess(File file, long version);

        void onFail(String msg);
    }

    /**
     * resourceMode picks the seed source for a missing file: 1 copies the asset named by
     * fileName(), 2 copies fromGameFilePath(), and any other value copies nothing. A config
     * version above the local one starts a download. An empty config with an unknown local version
     * reports onFail. Every other case reports onSuccess with the local file: for example, local
     * version 3 and config ver 3 report version 3 with no download.
     */
    public void start(Context context, int resourceMode) {
        File file = localFile();
        if (!file.exists()) {
            L.d(TAG, "resourceMode = " + resourceMode);
            // 1: 从assets复制, 2: 从游戏提供的路径复制
            if (resourceMode == 1) {
                copyFromAssets(context, fileName(), file);
            } else if (resourceMode == 2) {
                copyFromPath(fromGameFilePath(), file);
            }
        }
        long version = getFileVersion(file);

        String cfg = updateCfg();
        if (StringUtils.isNotEmpty(cfg)) {
            UpdateCfg updateCfg = GsonUtils.fromJson(cfg, UpdateCfg.class);
            // The comparison is strict, so an equal version keeps the local file. The return stops
            // the local file from also being reported, because the download reports its own result
            // later.
            if (updateCfg.ver > version) {
                download(updateCfg);
                return;
            }
        } else {
            if (version == ESTUtil.VERSION_UNKNOWN) {
                if (null != mCallback) {
                    mCallback.onFail("PluginFile not found!");
                }
                return;
            }
        }
        if (null != mCallback) {
            mCallback.onSuccess(file, version);
        }
    }

    private void download(UpdateCfg updateCfg) {
        L.d(TAG, "download:" + updateCfg.toString());
        // The download lands under a random temp name, so the local file changes only after the
        // hash check passes.
        File tempFile = new File(FilePath.DIR_TMP, (UUID.randomUUID().toString()));
        HttpClient.getInstance().download(updateCfg.url, new HttpFileCallback() {
            @Override
            public void onSuccess(byte[] response) {
                FileUtils.byteArray2File(response, tempFile);
                String fileHash = FileUtils.getFileHash256ToString(tempFile);
                // The hash must equal the config's hash exactly (String.equals). On a mismatch the
                // local file stays as it was, and onFail carries the computed hash.
                if (updateCfg.hash.equals(fileHash)) {
                    FileUtils.copyFile(tempFile, localFile());
                    if (null != mCallback) {
                        mCallback.onSuccess(localFile(), updateCfg.ver);
                    }
                } else {
                    if (null != mCallback) {
                        mCallback.onFail("downloadPlugin，hash wrong:" + fileHash);
                    }
                }
            }

            @Override
            public void onFail(int code, String errorMsg) {
                if (null != mCallback) {
                    mCallback.onFail("downloadPlugin， code = " + code + ",errorMsg =" + errorMsg);
                }
            }
        });
    }

    private void copyFromAssets(Context context, String assetsName, File destFile) {
        L.d(TAG, String.format("copyFromAssets: assetsName = %s, destFile = %s", assetsName, destFile.getPath()));
        try {
            // An IOException, such as a missing asset, is only printed. start then carries on, and
            // the version check deals with the still-missing file.
            FileUtils.writeFileFromIS(destFile, context.getAssets().open(assetsName), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyFromPath(String srcFile, File destFile) {
        L.d(TAG, String.format("copyFromGame: srcFile = %s, destFile = %s", srcFile, destFile.getPath()));
        FileUtils.copyFile(new File(srcFile), destFile);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * 获取本地文件file
     */
    abstract File localFile();

    /**
     * Asset name used when resourceMode is 1.
     */
    abstract String fileName();

    abstract String fromGameFilePath();

    abstract long getFileVersion(File file);

    /**
     * 从auth信息中获取当前文件的更新配置（hash、url和version）
     *
     * @return String
     */
    abstract String updateCfg();
}
