package com.google.firebase.e;

/** Provides an instance. */
public interface a_2<T> {

  T get();
}
