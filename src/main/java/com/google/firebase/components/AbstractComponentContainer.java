package com.google.firebase.components;

import java.util.Set;

/** Container base: a set is read through its set provider. */
public abstract class AbstractComponentContainer implements ComponentContainer {

  @Override
  public <T> Set<T> setOf(Class<T> anInterface) {
    return setOfProvider(anInterface).get();
  }
}
