/*
 * A plain holder. EventCenter builds one per notify and hands the same object, with its params
 * array as given, to every matching listener.
 */
package com.rallaria.pandora.srp.event;

/**
 * One event told through EventCenter: who told it, its id (for "RecordStatus" the record status,
 * e.g. 1000 finished with the file path as params[0]) and its extra values.
 */
public class Event {
    public enum EventRank {
        NORMAL
    }

    public final EventSource source;
    public final int id;
    public final EventRank rank;
    public final Object[] params;

    public Event(EventSource source, int id, EventRank rank, Object[] params) {
        this.source = source;
        this.id = id;
        this.rank = rank;
        this.params = params;
    }
}
