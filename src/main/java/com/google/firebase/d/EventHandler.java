package com.google.firebase.d;

/** Handles the events of one type. */
public interface EventHandler<T> {

  void handle(Event<T> event);
}
