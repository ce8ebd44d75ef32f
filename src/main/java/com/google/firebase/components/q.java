package com.google.firebase.components;

import java.util.Map;

/**
 * A runnable that hands a map entry and an event on to {@code EventBus}.
 */
final class q implements Runnable {
    private final Map.Entry handlerEntry;
    private final com.google.firebase.d.Event event;

    private q(Map.Entry handlerEntry, com.google.firebase.d.Event event) {
        this.handlerEntry = handlerEntry;
        this.event = event;
    }

    /**
     * The entry and event are captured now, and EventBus.deliver gets them only when run() is called.
     */
    public static Runnable of(Map.Entry entry, com.google.firebase.d.Event event) {
        return new q(entry, event);
    }

    @Override
    public void run() {
        EventBus.deliver(handlerEntry, event);
    }
}
