package com.google.firebase.components;

import java.util.Set;

/** A container of components, asked by interface. */
public interface e_2 {

  /** The instances of every set component that provides the interface. */
  <T> Set<T> b(Class<T> anInterface);

  /** The provider of the single component that provides the interface, or null. */
  <T> com.google.firebase.e.Provider<T> c(Class<T> anInterface);

  /** The provider of the set of instances that provide the interface. */
  <T> com.google.firebase.e.Provider<Set<T>> d(Class<T> anInterface);
}
