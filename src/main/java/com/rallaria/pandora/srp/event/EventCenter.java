/*
 * Keeps a static list of source names paired with listeners. notify builds an Event and calls, in
 * the order they were added, each listener whose name equals the source's name. A listener added
 * twice is called twice, and there is no way to remove one.
 */
package com.rallaria.pandora.srp.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells each event to the listeners of its source's name, on the thread that tells it.
 */
public class EventCenter {
    public interface EventListener {
        void onEvent(Event event);
    }

    private static final class Subscription {
        final String sourceName;
        final EventListener listener;

        Subscription(String sourceName, EventListener listener) {
            this.sourceName = sourceName;
            this.listener = listener;
        }
    }

    /**
     * The copy-on-write list lets listeners be added while notify iterates; a running loop sees
     * the list as it was when the loop began.
     */
    private static final List<Subscription> sSubscriptions = new CopyOnWriteArrayList<Subscription>();

    public static void addListener(String sourceName, EventListener listener) {
        sSubscriptions.add(new Subscription(sourceName, listener));
    }

    public static void notify(EventSource source, int id, Event.EventRank rank, Object... params) {
        Event event = new Event(source, id, rank, params);
        for (Subscription subscription : sSubscriptions) {
            if (subscription.sourceName.equals(source.name)) {
                subscription.listener.onEvent(event);
            }
        }
    }
}
