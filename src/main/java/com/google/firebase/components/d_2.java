package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A component: the interfaces it provides, its dependencies, its factory, when it is created and
 * whether it is a single value ({@code g()}) or one element of a set.
 */
public final class d_2<T> {

  private final Set<Class<? super T>> a;
  private final Set<n> b;
  /** 0 lazy, 1 always eager, 2 eager in the default app. */
  private final int c;
  private final boolean d;
  private final g_2<T> e;

  private d_2(Set<Class<? super T>> a, Set<n> b, int c, boolean d, g_2<T> e) {
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
  }

  public static <T> b_2<T> a(Class<T> anInterface) {
    return new b_2<>(anInterface);
  }

  /** A single component whose instance is the given value. */
  public static <T> d_2<T> a(T value, Class<T> anInterface, Class<? super T>... others) {
    b_2<T> builder = a(anInterface);
    Collections.addAll(builder.a, others);
    return builder.a(container -> value).b();
  }

  /** A set component whose instance is the given value. */
  public static <T> d_2<T> b(T value, Class<T> anInterface) {
    b_2<T> builder = a(anInterface);
    builder.d = false;
    return builder.a(container -> value).b();
  }

  public Set<n> a() {
    return b;
  }

  public g_2<T> b() {
    return e;
  }

  public Set<Class<? super T>> c() {
    return a;
  }

  public boolean e() {
    return c == 1;
  }

  public boolean f() {
    return c == 2;
  }

  public boolean g() {
    return d;
  }

  @Override
  public String toString() {
    return "Component<" + a + ">";
  }

  /** Builds a single component. */
  public static class b_2<T> {
    private final Set<Class<? super T>> a = new HashSet<>();
    private final Set<n> b = new HashSet<>();
    private int c;
    private boolean d = true;
    private g_2<T> e;

    private b_2(Class<T> anInterface) {
      a.add(anInterface);
    }

    public b_2<T> a(n dependency) {
      b.add(dependency);
      return this;
    }

    public b_2<T> a(g_2<T> factory) {
      e = factory;
      return this;
    }

    public d_2<T> b() {
      return new d_2<>(a, b, c, d, e);
    }

    /** Always created by the eager start. */
    public b_2<T> c() {
      c = 1;
      return this;
    }

    /** Created by the eager start of the default app. */
    public b_2<T> d() {
      c = 2;
      return this;
    }
  }
}
