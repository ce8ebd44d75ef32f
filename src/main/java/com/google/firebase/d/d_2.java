package com.google.firebase.d;

/** Subscribes a handler to the events of a type. */
public interface d_2 {

  <T> void a(Class<T> type, b_2<? super T> handler);
}
