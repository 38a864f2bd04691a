/*
 * Keeps a process-wide set of pending file uploads, each a source ID, event name and file name,
 * with an optional callback. Add stores an entry and, if no worker is running, starts a thread
 * that polls the native TDMGetUploadFileByCOSResult for JSON results. Each result is matched to a
 * pending entry, which is removed, and its callback is invoked. The set and the mIsRunning flag
 * are shared with the worker, and each change to them is made under the class lock.
 */
package com.minomex.tdm.bridge;

import com.minomex.tdm.ITDataMasterCallback;
import com.minomex.tdm.system.TDMLog;

import java.util.HashSet;

import org.json.JSONObject;

public class COSFileUploadObserver {
    private static COSFileUploadObserver mInstance = null;
    private Thread mThread = null;
    private volatile boolean mIsRunning = false;  //if the mThread is running

    /**
     * COSFileData does not override equals or hashCode, so the HashSet keeps entries by identity;
     * two Adds with the same three values store two entries, and each result removes only one.
     */
    private class COSFileData {
        public int mSrcID = -1;
        public String mEventName;
        public String mFileName;
        public ITDataMasterCallback mCallback = null;

        COSFileData(int srcID, String eventName, String fileName, ITDataMasterCallback callback) {
            // On bad parameters the fields keep their defaults; mSrcID stays -1, and Add does not
            // keep this entry.
            if (srcID <= 0 || eventName == null || eventName.isEmpty() || fileName == null || fileName.isEmpty()) {
                TDMLog.Error("TDM", "fail, param is empty");
                return;
            }
            this.mSrcID = srcID;
            this.mEventName = eventName;
            this.mFileName = fileName;
            this.mCallback = callback;
        }

        /**
         * Fails for any invalid argument, which matches the constructor's rules, so entries left
         * with default fields are never matched.
         */
        public boolean Equals(int srcID, String eventName, String fileName) {
            return srcID > 0 && eventName != null && !eventName.isEmpty() && fileName != null && !fileName.isEmpty() && this.mSrcID == srcID && this.mEventName.equals(eventName) && this.mFileName.equals(fileName);
        }

        public boolean HasCallBack() {
            return mCallback != null;
        }
    }

    private HashSet<COSFileData> mObserverSet = new HashSet<COSFileData>();

    private COSFileUploadObserver() {
    }

    public static COSFileUploadObserver getInstance() {
        if (null == mInstance) {
            synchronized (COSFileUploadObserver.class) {
                if (null == mInstance) {
                    mInstance = new COSFileUploadObserver();
                }
            }
        }
        return mInstance;
    }

    /**
     * The cap allows the set to grow to 1001 entries: at size 1000 the check passes and the entry
     * is added, and at 1001 a later Add is dropped with an error.
     */
    public void Add(int srcID, String eventName, String fileName, ITDataMasterCallback callBack) {
        synchronized (COSFileUploadObserver.class) {
            if (this.mObserverSet.size() > 1000) {
                TDMLog.Error("TDM", "file list more than 1000 times");
                return;
            }
        }

        COSFileData data = new COSFileData(srcID, eventName, fileName, callBack);
        if (data.mSrcID == -1) {
            return;
        }
        synchronized (COSFileUploadObserver.class) {
            this.mObserverSet.add(data);
        }

        if (!mIsRunning)// If the child thread is not running, open the child thread
        {
            // mIsRunning is checked again under the lock, so two Adds that both saw false start
            // only one thread.
            synchronized (COSFileUploadObserver.class) {
                if (!mIsRunning) {
                    mIsRunning = true;
                    mThread = new Thread() {
                        @Override
                        public void run() {
                            DoRun();
                        }
                    };
                    mThread.setName("TDM_File_Observer");
                    mThread.start();
                }
            }
        }

    }

    private void DoRun() {
        int noCallbackTime = 60;   //keep polling about 60 seconds after the last result while the list is empty
        int executeCount = 0;

        //Run while results are pending or the idle time has not run out
        while (this.mObserverSet.size() > 0 || noCallbackTime > 0) {
            try {
                String jsonString = TDMGetUploadFileByCOSResult();
                if (jsonString == null || jsonString.isEmpty()) {
                    // An empty poll counts down the idle time and breaks the run of results. With
                    // an empty set, 60 empty polls about one second apart end the loop; while
                    // entries are pending, the count may go below zero and the loop keeps going.
                    noCallbackTime--;
                    executeCount = 0;
                    Thread.sleep(1000);
                    continue;
                }

                NotifyUploadJsonResult(jsonString);

                executeCount++;//Count results handled in a row
                noCallbackTime = 60;

                if (executeCount % 1000 == 0) //Every 1000 results in a row let the thread sleep 1 second
                {
                    Thread.sleep(1000);
                    executeCount = 0;
                }
            } catch (Exception exp) {
                // The error is logged and polling continues with the next iteration.
                TDMLog.Error("TDM", "dorun error -> " + exp.getMessage());
            }
        }

        //Nothing pending any more, the thread stops
        boolean pending;
        synchronized (COSFileUploadObserver.class) {
            // Decided under the same lock Add uses to store an entry: an entry added since the
            // loop ended keeps this thread polling, and a later Add starts a new thread.
            pending = !this.mObserverSet.isEmpty();
            mIsRunning = pending;
        }
        if (pending) {
            DoRun();
        }
    }

    /**
     * A missing key or a non-integer value makes getInt or getString throw, and the result is then
     * reported as -1.
     */
    private int NotifyUploadJsonResult(String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            int srcID = jsonObject.getInt("tdm_srcID");
            int result = jsonObject.getInt("tdm_result");
            String eventName = jsonObject.getString("tdm_eventName");
            String fileName = jsonObject.getString("tdm_fileName");

            return NotifyUploadResult(srcID, eventName, fileName, result);
        } catch (Exception exp) {
            TDMLog.Error("TDM", "read json error, " + exp.getMessage());
            return -1;
        }
    }

    /**
     * Returns 0 when a matching entry was found and removed, whether or not it had a callback, and
     * -1 otherwise. If the callback throws, the entry is already removed and -1 is returned.
     */
    public int NotifyUploadResult(int srcID, String eventName, String fileName, int result) {
        try {
            if (srcID <= 0 || eventName == null || eventName.isEmpty() || fileName == null || fileName.isEmpty()) {
                TDMLog.Warning("TDM", "callback param is empty");
                return -1;
            }

            COSFileData data = PopCOSFileData(srcID, eventName, fileName);
            if (data == null) {
                return -1;
            }

            if (data.HasCallBack()) {
                data.mCallback.OnFileNotify(srcID, eventName, fileName, result);
            }

            return 0;
        } catch (Exception e) {
            TDMLog.Error("TDM", "callback error");
            return -1;
        }
    }

    /**
     * Searching and removing under one lock means a result cannot remove the same entry twice.
     * Among entries with equal values, whichever the set's iteration reaches first is taken.
     */
    private COSFileData PopCOSFileData(int srcID, String eventName, String fileName) {
        COSFileData targetData = null;
        synchronized (COSFileUploadObserver.class) {
            for (COSFileData data : this.mObserverSet) {
                if (data.Equals(srcID, eventName, fileName)) {
                    targetData = data;
                    break;
                }
            }

            if (targetData != null) {
                this.mObserverSet.remove(targetData);
            }
        }

        return targetData;
    }

    /**
     * Implemented in native code; DoRun treats a null or empty string as meaning that no result is
     * ready yet.
     */
    private native String TDMGetUploadFileByCOSResult();

}
