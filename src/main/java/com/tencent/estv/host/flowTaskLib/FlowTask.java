/*
 * A single sequential step. The flow moves on only when process, or work it starts, calls the
 * dispatcher's next.
 */
package com.tencent.estv.host.flowTaskLib;

public abstract class FlowTask<T> implements FlowRecord {
    public abstract void process(T initData, FlowTaskDispatcher<T> dispatcher);

    @Override
    public Type getTaskType() {
        return Type.FLOW_RECORD_TYPE_TASK;
    }
}
