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
 * published before {@code a()} wait in a queue until then.
 */
class r implements com.google.firebase.d.Subscriber, com.google.firebase.d.Publisher {
  private final Map<Class<?>, Map<EventHandler<Object>, Executor>> a = new HashMap<>();
  private Queue<Event<?>> b = new ArrayDeque<>();
  private final Executor c;

  r(Executor c) {
    this.c = c;
  }

  static void access$100(Map.Entry entry, Event event) {
    ((EventHandler) entry.getKey()).handle(event);
  }

  @Override
  public synchronized <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    a.computeIfAbsent(type, x -> new HashMap<>()).put((EventHandler<Object>) handler, c);
  }

  @Override
  public void publish(Event<?> event) {
    List<Map.Entry<EventHandler<Object>, Executor>> entries;
    synchronized (this) {
      if (b != null) {
        b.add(event);
        return;
      }
      entries = new ArrayList<>(a.getOrDefault(event.getType(), new HashMap<>()).entrySet());
    }
    for (Map.Entry<EventHandler<Object>, Executor> entry : entries) {
      entry.getValue().execute(q.a(entry, event));
    }
  }

  /** Publishes the queued events and from now on every event at once; called again, does nothing. */
  void a() {
    Queue<Event<?>> pending;
    synchronized (this) {
      pending = b;
      b = null;
    }
    if (pending == null) return;
    for (Event<?> event : pending) {
      publish(event);
    }
  }
}
