package com.google.firebase.components;

import java.util.Set;

/** Container base: a set is read through its set provider. */
public abstract class a_2 implements e_2 {

  @Override
  public <T> Set<T> b(Class<T> anInterface) {
    return d(anInterface).get();
  }
}
