package com.google.firebase.components;

import java.util.Set;

/** A container of components, asked by interface. */
public interface ComponentContainer {

  /** The instances of every set component that provides the interface. */
  <T> Set<T> setOf(Class<T> anInterface);

  /** The provider of the single component that provides the interface, or null. */
  <T> com.google.firebase.e.Provider<T> getProvider(Class<T> anInterface);

  /** The provider of the set of instances that provide the interface. */
  <T> com.google.firebase.e.Provider<Set<T>> setOfProvider(Class<T> anInterface);
}
