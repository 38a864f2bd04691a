package com.jaltalio.mic;

import android.support.v4.content.FileProvider;

/**
 * 自定义文件共享的 FileProvider
 */
public class AdvertiseFileProvider extends FileProvider {
}
