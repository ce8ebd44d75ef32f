package com.google.firebase.d;

/** Publishes events to their handlers. */
public interface c_2 {

  void a(a_2<?> event);
}
