package com.google.firebase.components;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Checks the graph of dependencies between components and fails on a cycle. */
final class m {

  static void a(List<d_2<?>> components) {
    // A dependency leads to every component that provides its interface, single or in a set.
    Map<Class<?>, Set<d_2<?>>> providers = new HashMap<>();
    for (d_2<?> component : components) {
      for (Class<?> iface : component.c()) {
        providers.computeIfAbsent(iface, x -> new HashSet<>()).add(component);
      }
    }
    Set<d_2<?>> done = new HashSet<>();
    for (d_2<?> component : components) {
      a(component, providers, new LinkedHashSet<>(), done);
    }
  }

  private static void a(
      d_2<?> component, Map<Class<?>, Set<d_2<?>>> providers, Set<d_2<?>> path, Set<d_2<?>> done) {
    if (done.contains(component)) {
      return;
    }
    if (!path.add(component)) {
      throw new IllegalStateException("Dependency cycle among components: " + path);
    }
    for (n dependency : component.a()) {
      for (d_2<?> next : providers.getOrDefault(dependency.a(), Collections.emptySet())) {
        a(next, providers, path, done);
      }
    }
    path.remove(component);
    done.add(component);
  }
}
