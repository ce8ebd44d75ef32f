package com.google.firebase.components;

import com.google.firebase.d.a_2;
import com.google.firebase.d.b_2;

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
class r implements com.google.firebase.d.d_2, com.google.firebase.d.c_2 {
  private final Map<Class<?>, Map<b_2<Object>, Executor>> a = new HashMap<>();
  private Queue<a_2<?>> b = new ArrayDeque<>();
  private final Executor c;

  r(Executor c) {
    this.c = c;
  }

  static void access$100(Map.Entry entry, a_2 event) {
    ((b_2) entry.getKey()).a(event);
  }

  @Override
  public synchronized <T> void a(Class<T> type, b_2<? super T> handler) {
    a.computeIfAbsent(type, x -> new HashMap<>()).put((b_2<Object>) handler, c);
  }

  @Override
  public void a(a_2<?> event) {
    List<Map.Entry<b_2<Object>, Executor>> entries;
    synchronized (this) {
      if (b != null) {
        b.add(event);
        return;
      }
      entries = new ArrayList<>(a.getOrDefault(event.a(), new HashMap<>()).entrySet());
    }
    for (Map.Entry<b_2<Object>, Executor> entry : entries) {
      entry.getValue().execute(q.a(entry, event));
    }
  }

  /** Publishes the queued events and from now on every event at once; called again, does nothing. */
  void a() {
    Queue<a_2<?>> pending;
    synchronized (this) {
      pending = b;
      b = null;
    }
    if (pending == null) return;
    for (a_2<?> event : pending) {
      a(event);
    }
  }
}
