package com.google.firebase.components;

/** Lazy provider: asks the wrapped provider once, on the first get(), and keeps the instance. */
class s<T> implements com.google.firebase.e.Provider<T> {
  private com.google.firebase.e.Provider<T> a;
  private T b;

  s(com.google.firebase.e.Provider<T> a) {
    this.a = a;
  }

  @Override
  public synchronized T get() {
    if (a != null) {
      b = a.get();
      a = null;
    }
    return b;
  }
}
