/*
 * Marks a flow step and reports its kind, which the dispatcher switches on.
 */
package com.tencent.estv.host.flowTaskLib;

public interface FlowRecord {
    enum Type {
        FLOW_RECORD_TYPE_TASK,
        FLOW_RECORD_TYPE_THREAD,
        FLOW_RECORD_TYPE_MULTI_TASK
    }

    Type getTaskType();
}
