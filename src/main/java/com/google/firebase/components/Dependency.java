package com.google.firebase.components;

/** A dependency on an interface: either one required instance or a set. */
public final class Dependency {

  private final Class<?> anInterface;
  private final boolean isSet;

  private Dependency(Class<?> anInterface, boolean isSet) {
    this.anInterface = anInterface;
    this.isSet = isSet;
  }

  /** A required single instance. */
  public static Dependency required(Class<?> anInterface) {
    return new Dependency(anInterface, false);
  }

  /** The set of instances, possibly empty. */
  public static Dependency setOf(Class<?> anInterface) {
    return new Dependency(anInterface, true);
  }

  public Class<?> getInterface() {
    return anInterface;
  }

  public boolean isSet() {
    return isSet;
  }

  public boolean isRequired() {
    return !isSet;
  }
}
