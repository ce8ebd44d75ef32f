package com.google.firebase.components;

/** Lazy provider: asks the wrapped provider once, on the first get(), and keeps the instance. */
class Lazy<T> implements com.google.firebase.e.Provider<T> {
  private com.google.firebase.e.Provider<T> provider;
  private T instance;

  Lazy(com.google.firebase.e.Provider<T> provider) {
    this.provider = provider;
  }

  @Override
  public synchronized T get() {
    if (provider != null) {
      instance = provider.get();
      provider = null;
    }
    return instance;
  }
}
