package com.google.firebase.components;

import java.util.Set;

/** Provider that resolves a set of providers into one set. */
final class SetProvider implements com.google.firebase.e.Provider<Set<?>> {
  private final Set<Lazy<?>> providers;

  private SetProvider(Set<Lazy<?>> providers) {
    this.providers = providers;
  }

  public static com.google.firebase.e.Provider<Set<?>> of(Set<Lazy<?>> providers) {
    return new SetProvider(providers);
  }

  @Override
  public Set<?> get() {
    return l.resolveSet(providers);
  }
}
