/*
 * Only the name matters for delivery, and EventCenter compares it with equals.
 */
package com.rallaria.pandora.srp.event;

/**
 * Names who tells an event, e.g. "RecordStatus"; listeners subscribe by this name.
 */
public class EventSource {
    public final String name;

    public EventSource(String name) {
        this.name = name;
    }
}
