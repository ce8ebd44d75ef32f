package com.google.firebase.components;

import com.google.firebase.d.Event;
import com.google.firebase.d.EventHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Event bus: hands each published event to the handlers of its type on their executor. Events
 * published before {@code enablePublishingAndFlushPending()} wait in a queue until then.
 */
class EventBus implements com.google.firebase.d.Subscriber, com.google.firebase.d.Publisher {
  private final Map<Class<?>, Map<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
  private final Executor defaultExecutor;

  EventBus(Executor defaultExecutor) {
    this.defaultExecutor = defaultExecutor;
  }

  static void deliver(Map.Entry entry, Event event) {
    ((EventHandler) entry.getKey()).handle(event);
  }

  @Override
  public synchronized <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    handlerMap.computeIfAbsent(type, x -> new HashMap<>()).put((EventHandler<Object>) handler, defaultExecutor);
  }

  @Override
  public void publish(Event<?> event) {
    List<Map.Entry<EventHandler<Object>, Executor>> entries;
    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
      entries = new ArrayList<>(handlerMap.getOrDefault(event.getType(), new HashMap<>()).entrySet());
    }
    for (Map.Entry<EventHandler<Object>, Executor> entry : entries) {
      entry.getValue().execute(q.of(entry, event));
    }
  }

  /** Publishes the queued events and from now on every event at once; called again, does nothing. */
  void enablePublishingAndFlushPending() {
    Queue<Event<?>> pending;
    synchronized (this) {
      pending = pendingEvents;
      pendingEvents = null;
    }
    if (pending == null) return;
    for (Event<?> event : pending) {
      publish(event);
    }
  }
}
