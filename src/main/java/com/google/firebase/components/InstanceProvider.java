/*
 * Holds one container and one component and passes both to l.createInstance on each get(); nothing
 * is kept between calls, so each get() repeats that call.
 */
package com.google.firebase.components;

/** Provider that creates a component's instance through the container. */
final class InstanceProvider<T> implements com.google.firebase.e.Provider<T> {
  private final l container;
  private final Component<T> component;

  private InstanceProvider(l container, Component<T> component) {
    this.container = container;
    this.component = component;
  }

  public static <T> com.google.firebase.e.Provider<T> of(l container, Component<T> component) {
    return new InstanceProvider<>(container, component);
  }

  @Override
  public T get() {
    return (T) l.createInstance(container, component);
  }
}
