package com.google.firebase.d;

/** An event: its type and its payload. */
public class a_2<T> {
  private final Class<T> a;
  private final T b;

  public a_2(Class<T> a, T b) {
    this.a = a;
    this.b = b;
  }

  public Class<T> a() {
    return a;
  }

  public T b() {
    return b;
  }
}
