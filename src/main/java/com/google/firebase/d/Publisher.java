package com.google.firebase.d;

/** Publishes events to their handlers. */
public interface Publisher {

  void publish(Event<?> event);
}
