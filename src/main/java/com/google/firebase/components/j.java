package com.google.firebase.components;

import java.util.Set;

/** Provider that resolves a set of providers into one set. */
final class j implements com.google.firebase.e.Provider<Set<?>> {
  private final Set<s<?>> a;

  private j(Set<s<?>> a) {
    this.a = a;
  }

  public static com.google.firebase.e.Provider<Set<?>> a(Set<s<?>> providers) {
    return new j(providers);
  }

  @Override
  public Set<?> get() {
    return l.access$200(a);
  }
}
