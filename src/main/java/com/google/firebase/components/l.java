package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Container that wraps every component in a lazy provider and indexes these providers by the
 * interfaces the components provide.
 */
public class l extends AbstractComponentContainer {

  /** Returned by {@link #setOfProvider(Class)} when no component provides the requested interface. */
  private static final com.google.firebase.e.Provider<Set<Object>> EMPTY_PROVIDER = EmptySetProvider.create();

  /**
   * Every component is keyed to its own lazy provider. This key set drives indexing, dependency
   * checking and eager creation.
   */
  private final Map<Component<?>, Lazy<?>> components;
  /** Providers keyed by interface, for the components whose {@code isValue()} is set. */
  private final Map<Class<?>, Lazy<?>> lazyInstanceMap;
  private final EventBus eventBus;

  /** Sets of providers keyed by interface, for the remaining components. */
  private final Map<Class<?>, Lazy<Set<?>>> lazySetMap;

  public l(
      Executor defaultExecutor,
      Iterable<ComponentRegistrar> registrars,
      Component<?>... eagerComponents) {
    components = new HashMap<>();
    lazyInstanceMap = new HashMap<>();
    lazySetMap = new HashMap<>();
    eventBus = new EventBus(defaultExecutor);

    List<Component<?>> components = new ArrayList<>();
    // The first entry is built from the container's own EventBus instance and offered under
    // EventBus and the two com.google.firebase.d interfaces.
    components.add(
        Component.of(eventBus, EventBus.class, com.google.firebase.d.Subscriber.class, com.google.firebase.d.Publisher.class));
    for (ComponentRegistrar registrar : registrars) {
      components.addAll(registrar.getComponents());
    }

    Collections.addAll(components, eagerComponents);

    // CycleDetector.detect sees the full list, including the eager components, before any provider is created.
    CycleDetector.detect(components);

    for (Component<?> component : components) {
      // Providers are keyed by component, so a component that appears twice keeps only the last
      // provider.
      this.components.put(component, new Lazy<>(InstanceProvider.of(this, component)));
    }

    // processInstanceComponents() ends by calling validateDependencies(), which throws
    // MissingDependencyException for an unmet required dependency, so a bad setup fails here in
    // the constructor.
    processInstanceComponents();
    processSetComponents();
  }

  /** Creates the instance of the given component through its factory. */
  static Object createInstance(l container, Component component) {
    return component.getFactory().create(new RestrictedComponentContainer(component, container));
  }

  /** Resolves every provider of the set and returns the results as an unmodifiable set. */
  static Set resolveSet(Set providers) {
    // A HashSet merges equal instances from different providers into one element, and its order is
    // undefined.
    Set instances = new HashSet<>();
    for (Lazy provider : (Set<Lazy>) providers) {
      instances.add(provider.get());
    }
    return Collections.unmodifiableSet(instances);
  }

  /** Indexes the components whose {@code isValue()} is set by each interface they provide. */
  private void processInstanceComponents() {
    for (Map.Entry<Component<?>, Lazy<?>> entry : components.entrySet()) {
      Component<?> component = entry.getKey();
      if (!component.isValue()) {
        continue;
      }

      Lazy<?> provider = entry.getValue();
      for (Class<?> iface : component.getProvidedInterfaces()) {
        // If two components provide the same interface, the one iterated later overwrites the
        // other. HashMap order decides which one wins.
        lazyInstanceMap.put(iface, provider);
      }
    }

    validateDependencies();
  }

  /** Groups the remaining components into sets keyed by each interface they provide. */
  private void processSetComponents() {
    Map<Class<?>, Set<Lazy<?>>> lazySets = new HashMap<>();

    for (Map.Entry<Component<?>, Lazy<?>> entry : components.entrySet()) {
      Component<?> component = entry.getKey();
      if (component.isValue()) {
        continue;
      }

      Lazy<?> provider = entry.getValue();
      for (Class<?> iface : component.getProvidedInterfaces()) {
        // An interface gets an entry only when some component provides it. Otherwise setOfProvider(Class)
        // falls back to EMPTY_PROVIDER.
        if (!lazySets.containsKey(iface)) {
          lazySets.put(iface, new HashSet<Lazy<?>>());
        }
        Set<Lazy<?>> providers = lazySets.get(iface);
        providers.add(provider);
      }
    }

    for (Map.Entry<Class<?>, Set<Lazy<?>>> entry : lazySets.entrySet()) {
      Set<Lazy<?>> providers = entry.getValue();
      lazySetMap.put(entry.getKey(), new Lazy<>(SetProvider.of(providers)));
    }
  }

  private void validateDependencies() {
    for (Component<?> component : components.keySet()) {
      for (Dependency dependency : component.getDependencies()) {
        // Only dependencies with isRequired() set are checked, and only against lazyInstanceMap,
        // so an interface offered only through sets still throws MissingDependencyException.
        if (dependency.isRequired() && !lazyInstanceMap.containsKey(dependency.getInterface())) {
          throw new MissingDependencyException(
              String.format(
                  "Unsatisfied dependency for component %s: %s",
                  component, dependency.getInterface()));
        }
      }
    }
  }

  /**
   * Components with isAlwaysEager() are always created, those with isEagerInDefaultApp() only
   * when eagerInDefaultApp is true, and eventBus.enablePublishingAndFlushPending() runs after all
   * of them.
   */
  public void initializeEagerComponents(boolean eagerInDefaultApp) {
    for (Map.Entry<Component<?>, Lazy<?>> entry : components.entrySet()) {
      Component<?> component = entry.getKey();
      Lazy<?> lazy = entry.getValue();
      if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && eagerInDefaultApp)) {
        // Creates the instance.
        lazy.get();
      }
    }
    eventBus.enablePublishingAndFlushPending();
  }

  @Override
  public <T> com.google.firebase.e.Provider<T> getProvider(Class<T> anInterface) {
    com.google.android.gms.common.internal.Preconditions.checkNotNull(anInterface, "Null interface requested.");
    // Returns null when no component with isValue() set provides the interface.
    return (com.google.firebase.e.Provider<T>) lazyInstanceMap.get(anInterface);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> com.google.firebase.e.Provider<Set<T>> setOfProvider(Class<T> anInterface) {
    Lazy<Set<?>> provider = lazySetMap.get(anInterface);

    if (null != provider) {
      return (Lazy<Set<T>>) (Lazy<?>) provider;
    }

    return (com.google.firebase.e.Provider<Set<T>>) (com.google.firebase.e.Provider<?>) EMPTY_PROVIDER;
  }
}
