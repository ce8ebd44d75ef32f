/*
 * Fails fast on a dependency cycle by depth-first search: it first maps each interface to every
 * component providing it, then walks each component's dependencies through that map. A component
 * met again on the current path is a cycle. For example, if A requires B's interface and B
 * requires A's, visiting A puts A then B on the path, and reaching A again throws with path [A,
 * B].
 */
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Checks the graph of dependencies between components and fails on a cycle. */
final class CycleDetector {

  static void detect(List<Component<?>> components) {
    // A dependency leads to every component that provides its interface, single or in a set.
    Map<Class<?>, Set<Component<?>>> providers = new HashMap<>();
    for (Component<?> component : components) {
      for (Class<?> iface : component.getProvidedInterfaces()) {
        providers.computeIfAbsent(iface, x -> new HashSet<>()).add(component);
      }
    }
    // Shared by every start, so a component finished from an earlier start is not walked again.
    Set<Component<?>> done = new HashSet<>();
    for (Component<?> component : components) {
      // An insertion-ordered path makes the message list the cycle in visit order.
      visit(component, providers, new LinkedHashSet<>(), done);
    }
  }

  private static void visit(
      Component<?> component,
      Map<Class<?>, Set<Component<?>>> providers,
      Set<Component<?>> path,
      Set<Component<?>> done) {
    if (done.contains(component)) {
      return;
    }
    // add returns false only when the component is already on the current path.
    if (!path.add(component)) {
      throw new IllegalStateException("Dependency cycle among components: " + path);
    }
    for (Dependency dependency : component.getDependencies()) {
      // An interface with no provider adds no edge; a missing dependency is not reported here.
      for (Component<?> next : providers.getOrDefault(dependency.getInterface(), Collections.emptySet())) {
        visit(next, providers, path, done);
      }
    }
    // Leaving the path before marking done keeps a diamond, two routes to one component, from
    // being taken for a cycle.
    path.remove(component);
    done.add(component);
  }
}
