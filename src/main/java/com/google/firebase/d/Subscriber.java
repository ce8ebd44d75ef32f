package com.google.firebase.d;

/** Subscribes a handler to the events of a type. */
public interface Subscriber {

  <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
