package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

/** The container a factory sees: only the component's declared dependencies can be asked for. */
final class u extends a_2 {
  private final Set<Class<?>> a = new HashSet<>();
  private final Set<Class<?>> b = new HashSet<>();
  private final e_2 c;

  u(d_2<?> component, e_2 container) {
    for (n dependency : component.a()) {
      (dependency.b() ? b : a).add(dependency.a());
    }
    c = container;
  }

  @Override
  public <T> com.google.firebase.e.Provider<T> c(Class<T> anInterface) {
    if (!a.contains(anInterface)) {
      throw new IllegalArgumentException("Undeclared dependency: " + anInterface);
    }
    return c.c(anInterface);
  }

  @Override
  public <T> com.google.firebase.e.Provider<Set<T>> d(Class<T> anInterface) {
    if (!b.contains(anInterface)) {
      throw new IllegalArgumentException("Undeclared set dependency: " + anInterface);
    }
    return c.d(anInterface);
  }
}
