package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A component: the interfaces it provides, its dependencies, its factory, when it is created and
 * whether it is a single value ({@code isValue()}) or one element of a set.
 */
public final class Component<T> {

  private final Set<Class<? super T>> providedInterfaces;
  private final Set<Dependency> dependencies;
  /** 0 lazy, 1 always eager, 2 eager in the default app. */
  private final int instantiation;
  private final boolean isValue;
  private final ComponentFactory<T> factory;

  private Component(
      Set<Class<? super T>> providedInterfaces,
      Set<Dependency> dependencies,
      int instantiation,
      boolean isValue,
      ComponentFactory<T> factory) {
    this.providedInterfaces = providedInterfaces;
    this.dependencies = dependencies;
    this.instantiation = instantiation;
    this.isValue = isValue;
    this.factory = factory;
  }

  public static <T> Builder<T> builder(Class<T> anInterface) {
    return new Builder<>(anInterface);
  }

  /** A single component whose instance is the given value. */
  public static <T> Component<T> of(T value, Class<T> anInterface, Class<? super T>... others) {
    Builder<T> builder = builder(anInterface);
    Collections.addAll(builder.providedInterfaces, others);
    return builder.factory(container -> value).build();
  }

  /** A set component whose instance is the given value. */
  public static <T> Component<T> intoSet(T value, Class<T> anInterface) {
    Builder<T> builder = builder(anInterface);
    builder.isValue = false;
    return builder.factory(container -> value).build();
  }

  public Set<Dependency> getDependencies() {
    return dependencies;
  }

  public ComponentFactory<T> getFactory() {
    return factory;
  }

  public Set<Class<? super T>> getProvidedInterfaces() {
    return providedInterfaces;
  }

  public boolean isAlwaysEager() {
    return instantiation == 1;
  }

  public boolean isEagerInDefaultApp() {
    return instantiation == 2;
  }

  public boolean isValue() {
    return isValue;
  }

  @Override
  public String toString() {
    return "Component<" + providedInterfaces + ">";
  }

  /** Builds a single component. */
  public static class Builder<T> {
    private final Set<Class<? super T>> providedInterfaces = new HashSet<>();
    private final Set<Dependency> dependencies = new HashSet<>();
    private int instantiation;
    private boolean isValue = true;
    private ComponentFactory<T> factory;

    private Builder(Class<T> anInterface) {
      providedInterfaces.add(anInterface);
    }

    public Builder<T> add(Dependency dependency) {
      dependencies.add(dependency);
      return this;
    }

    public Builder<T> factory(ComponentFactory<T> factory) {
      this.factory = factory;
      return this;
    }

    public Component<T> build() {
      return new Component<>(providedInterfaces, dependencies, instantiation, isValue, factory);
    }

    /** Always created by the eager start. */
    public Builder<T> alwaysEager() {
      instantiation = 1;
      return this;
    }

    /** Created by the eager start of the default app. */
    public Builder<T> eagerInDefaultApp() {
      instantiation = 2;
      return this;
    }
  }
}
