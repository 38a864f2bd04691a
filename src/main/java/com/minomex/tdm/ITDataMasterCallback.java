/*
 * A single callback receives the upload's source id, event name, file name and result code.
 */
package com.minomex.tdm;

/**
 * Told the result of a file upload that was registered with COSFileUploadObserver.Add.
 */
public interface ITDataMasterCallback {
    void OnFileNotify(int srcID, String eventName, String fileName, int result);
}
