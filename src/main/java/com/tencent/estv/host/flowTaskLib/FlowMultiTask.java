/*
 * Groups several FlowTasks into one flow step. Each task runs on its own pool thread, and all of
 * them get the same input and dispatcher.
 */
package com.tencent.estv.host.flowTaskLib;

import java.util.List;

public class FlowMultiTask<T> implements FlowRecord {
    private final List<FlowTask<T>> mFlowRecords;

    public FlowMultiTask(List<FlowTask<T>> flowRecords) {
        mFlowRecords = flowRecords;
    }

    public List<FlowTask<T>> getFlowRecords() {
        return mFlowRecords;
    }

    @Override
    public Type getTaskType() {
        return Type.FLOW_RECORD_TYPE_MULTI_TASK;
    }

    /**
     * Every task must call the dispatcher's next once when done, because the dispatcher advances
     * only after counting down one call per task. An exception thrown by a task goes to the
     * dispatcher's error rather than escaping the pool thread.
     */
    void process(final T initData, final FlowTaskDispatcher<T> dispatcher) {
        for (final FlowTask<T> task : mFlowRecords) {
            GeneralExecutor.executor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.process(initData, dispatcher);
                    } catch (Exception e) {
                        dispatcher.error(e.getMessage());
                    }
                }
            });
        }
    }
}
