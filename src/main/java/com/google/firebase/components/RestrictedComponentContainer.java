/*
 * Wraps another container for one component: the constructor sorts each declared dependency into
 * allowed single or set interfaces, and each lookup checks its interface against the matching set
 * before passing the request on unchanged. An undeclared interface throws
 * IllegalArgumentException. setOf, inherited, goes through setOfProvider and gets the same check.
 */
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

/** The container a factory sees: only the component's declared dependencies can be asked for. */
final class RestrictedComponentContainer extends AbstractComponentContainer {
  private final Set<Class<?>> allowedDirectInterfaces = new HashSet<>();
  private final Set<Class<?>> allowedSetInterfaces = new HashSet<>();
  private final ComponentContainer delegateContainer;

  RestrictedComponentContainer(Component<?> component, ComponentContainer container) {
    for (Dependency dependency : component.getDependencies()) {
      (dependency.isSet() ? allowedSetInterfaces : allowedDirectInterfaces).add(dependency.getInterface());
    }
    delegateContainer = container;
  }

  @Override
  public <T> com.google.firebase.e.Provider<T> getProvider(Class<T> anInterface) {
    // A set dependency does not allow a single lookup: Dependency.setOf(Foo.class) allows only
    // setOfProvider(Foo.class).
    if (!allowedDirectInterfaces.contains(anInterface)) {
      throw new IllegalArgumentException("Undeclared dependency: " + anInterface);
    }
    return delegateContainer.getProvider(anInterface);
  }

  @Override
  public <T> com.google.firebase.e.Provider<Set<T>> setOfProvider(Class<T> anInterface) {
    if (!allowedSetInterfaces.contains(anInterface)) {
      throw new IllegalArgumentException("Undeclared set dependency: " + anInterface);
    }
    return delegateContainer.setOfProvider(anInterface);
  }
}
