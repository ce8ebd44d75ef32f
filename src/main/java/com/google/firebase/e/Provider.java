package com.google.firebase.e;

/** Provides an instance. */
public interface Provider<T> {

  T get();
}
