/*
 * Builder that collects flow steps into one dispatcher and starts it on a pool thread. Steps run
 * in the order they were added. Passing several tasks to a single addFlow call groups them into
 * one step that runs them in parallel.
 */
package com.tencent.estv.host.flowTaskLib;

import java.util.Arrays;

public class FlowTaskExecutor<T> {
    private FlowTaskDispatcher<T> mDispatcher;

    public static <T> FlowTaskExecutor<T> create(T initData) {
        return new FlowTaskExecutor<>(initData);
    }

    private FlowTaskExecutor() {

    }

    private FlowTaskExecutor(T initData) {
        this.mDispatcher = new FlowTaskDispatcher<>(initData);
    }

    public FlowTaskExecutor<T> addFlow(FlowRecord record) {
        mDispatcher.addRecord(record);
        return this;
    }

    //多个task并行执行，每个task都必须调用dispatcher的next；也可通过dispatcher的interrupt直接返回结果
    public FlowTaskExecutor<T> addFlow(FlowTask<T>... flowTasks) {
        mDispatcher.addRecord(new FlowMultiTask<T>(Arrays.asList(flowTasks)));
        return this;
    }

    /**
     * Dispatch starts asynchronously. Calling execute a second time makes doDispatch throw on its
     * pool thread, because the dispatcher runs only once.
     */
    public void execute(final FlowTaskResult<T> flowTaskResult) {
        GeneralExecutor.executor().execute(new Runnable() {
            @Override
            public void run() {
                mDispatcher.doDispatch(flowTaskResult);
            }
        });
    }

    /**
     * With no result callback, results and errors are not delivered; errors are only logged.
     */
    public void execute() {
        execute(null);
    }
}
