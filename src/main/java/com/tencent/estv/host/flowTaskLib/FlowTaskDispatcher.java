/*
 * Runs the recorded steps one after another on a shared input, then posts the outcome to the main
 * thread. doDispatch starts the first step, and each later step starts only when next is called. A
 * single task needs one next call; a parallel group needs one per task, counted down in
 * mMultiCount. Past the last record, onResult receives the same input object that every task was
 * given.
 */
package com.tencent.estv.host.flowTaskLib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlowTaskDispatcher<T> {
    private final static String TAG = "livesdk_FlowTask";
    private final T mInitData;
    private final List<FlowRecord> mRecordList = new ArrayList<>();
    /**
     * -1 means not started, and doDispatch checks it so a dispatcher runs only once. doTask
     * pre-increments it, so the first record is index 0.
     */
    private int mRecordIndex = -1;
    private Handler mHandler;

    /**
     * next calls still expected from the running parallel group; zero when a single task is
     * running.
     */
    private int mMultiCount = 0;
    private FlowTaskResult<T> mTaskResult;

    public FlowTaskDispatcher(T initData) {
        this.mInitData = initData;
    }

    void addRecord(FlowRecord record) {
        mRecordList.add(record);
    }

    public synchronized void next() {
        // Example: a group of three sets this to 3. The first two next calls bring it to 1, and
        // the third brings it to 0 and starts the next step.
        if (mMultiCount > 0) {
            mMultiCount--;
        }

        if (mMultiCount == 0) {
            doTask();
        }
    }

    /**
     * Posts the data to onResult right away, without advancing the index or stopping tasks that
     * are still running.
     */
    public synchronized void interrupt(final T data) {
        if (mTaskResult != null) {
            postMainHandler(new Runnable() {
                @Override
                public void run() {
                    mTaskResult.onResult(data);
                }
            });
        }
    }

    public void error(final String error) {
        Log.e(TAG, "执行异常:" + error);
        if (mTaskResult != null) {
            postMainHandler(new Runnable() {
                @Override
                public void run() {
                    mTaskResult.onError(error);
                }
            });

        }
    }

    void doDispatch(FlowTaskResult<T> taskResult) {
        if (mRecordIndex != -1) {
            throw new IllegalStateException("The FlowTaskExecutor only start once");
        }

        Log.e(TAG, String.format("doDispatch，record数量: %d", mRecordList.size()));

        mTaskResult = taskResult;

        doTask();
    }

    private void doTask() {
        mRecordIndex++;

        if (mRecordIndex >= mRecordList.size()) {
            Log.e(TAG, "执行结束");
            if (mTaskResult != null) {
                postMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        mTaskResult.onResult(mInitData);
                    }
                });
            }
            return;
        }

        FlowRecord record = mRecordList.get(mRecordIndex);

        switch (record.getTaskType()) {
            case FLOW_RECORD_TYPE_TASK:
                FlowTask<T> task = (FlowTask<T>) record;
                task.process(mInitData, this);
                break;
            case FLOW_RECORD_TYPE_THREAD:
                break;
            case FLOW_RECORD_TYPE_MULTI_TASK:
                FlowMultiTask<T> multiTask = (FlowMultiTask<T>) record;
                // The count is set before the tasks start, so an early next from a pool thread
                // already sees the full count.
                mMultiCount = multiTask.getFlowRecords().size();
                multiTask.process(mInitData, this);
                break;
        }
    }

    /**
     * The Handler is created on first use and bound to the main looper, so every result callback
     * runs on the main thread.
     */
    private void postMainHandler(Runnable runnable) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        mHandler.post(runnable);
    }
}
