/*
 * Provider whose get() returns Collections.emptySet(), a shared immutable empty set, on every
 * call.
 */
package com.google.firebase.components;

import java.util.Collections;
import java.util.Set;

/** Provider of the empty set. */
final class EmptySetProvider implements com.google.firebase.e.Provider<Set<Object>> {

  public static com.google.firebase.e.Provider<Set<Object>> create() {
    return new EmptySetProvider();
  }

  @Override
  public Set<Object> get() {
    return Collections.emptySet();
  }
}
