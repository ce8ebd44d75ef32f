package com.google.firebase.components;

/** A dependency on an interface: either one required instance or a set. */
public final class n {

  private final Class<?> a;
  private final boolean b;

  private n(Class<?> a, boolean b) {
    this.a = a;
    this.b = b;
  }

  /** A required single instance. */
  public static n a(Class<?> anInterface) {
    return new n(anInterface, false);
  }

  /** The set of instances, possibly empty. */
  public static n b(Class<?> anInterface) {
    return new n(anInterface, true);
  }

  public Class<?> a() {
    return a;
  }

  public boolean b() {
    return b;
  }

  public boolean c() {
    return !b;
  }
}
