package com.google.firebase.components;

/** Provider that creates a component's instance through the container. */
final class i<T> implements com.google.firebase.e.Provider<T> {
  private final l a;
  private final d_2<T> b;

  private i(l a, d_2<T> b) {
    this.a = a;
    this.b = b;
  }

  public static <T> com.google.firebase.e.Provider<T> a(l container, d_2<T> component) {
    return new i<>(container, component);
  }

  @Override
  public T get() {
    return (T) l.access$100(a, b);
  }
}
