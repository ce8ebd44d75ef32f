package com.google.firebase.components;

import java.util.Map;

/**
 * A runnable that hands a map entry and an event on to {@code r}.
 */
final class q implements Runnable {
    private final Map.Entry b;
    private final com.google.firebase.d.Event c;

    private q(Map.Entry b, com.google.firebase.d.Event c) {
        this.b = b;
        this.c = c;
    }

    /**
     * The entry and event are captured now, and r.access$100 gets them only when run() is called.
     */
    public static Runnable a(Map.Entry entry, com.google.firebase.d.Event event) {
        return new q(entry, event);
    }

    @Override
    public void run() {
        r.access$100(b, c);
    }
}
