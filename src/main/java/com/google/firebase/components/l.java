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
public class l extends a_2 {

  /** Returned by {@link #d(Class)} when no component provides the requested interface. */
  private static final com.google.firebase.e.Provider<Set<Object>> e = k.a();

  /**
   * Every component is keyed to its own lazy provider. This key set drives indexing, dependency
   * checking and eager creation.
   */
  private final Map<d_2<?>, s<?>> a;
  /** Providers keyed by interface, for the components whose {@code g()} is set. */
  private final Map<Class<?>, s<?>> b;
  private final r d;

  /** Sets of providers keyed by interface, for the remaining components. */
  private final Map<Class<?>, s<Set<?>>> c;

  public l(
      Executor defaultExecutor,
      Iterable<ComponentRegistrar> registrars,
      d_2<?>... eagerComponents) {
    a = new HashMap<>();
    b = new HashMap<>();
    c = new HashMap<>();
    d = new r(defaultExecutor);

    List<d_2<?>> components = new ArrayList<>();
    // The first entry is built from the container's own r instance and offered under r and the two
    // com.google.firebase.d interfaces.
    components.add(
        d_2.a(d, r.class, com.google.firebase.d.Subscriber.class, com.google.firebase.d.Publisher.class));
    for (ComponentRegistrar registrar : registrars) {
      components.addAll(registrar.getComponents());
    }

    Collections.addAll(components, eagerComponents);

    // m.a sees the full list, including the eager components, before any provider is created.
    m.a(components);

    for (d_2<?> component : components) {
      // Providers are keyed by component, so a component that appears twice keeps only the last
      // provider.
      a.put(component, new s<>(i.a(this, component)));
    }

    // a() ends by calling c(), which throws t for an unmet required dependency, so a bad setup
    // fails here in the constructor.
    a();
    b();
  }

  /** Creates the instance of the given component through its factory. */
  static Object access$100(l container, d_2 component) {
    return component.b().a(new u(component, container));
  }

  /** Resolves every provider of the set and returns the results as an unmodifiable set. */
  static Set access$200(Set providers) {
    // A HashSet merges equal instances from different providers into one element, and its order is
    // undefined.
    Set instances = new HashSet<>();
    for (s provider : (Set<s>) providers) {
      instances.add(provider.get());
    }
    return Collections.unmodifiableSet(instances);
  }

  /** Indexes the components whose {@code g()} is set by each interface they provide. */
  private void a() {
    for (Map.Entry<d_2<?>, s<?>> entry : a.entrySet()) {
      d_2<?> component = entry.getKey();
      if (!component.g()) {
        continue;
      }

      s<?> provider = entry.getValue();
      for (Class<?> iface : component.c()) {
        // If two components provide the same interface, the one iterated later overwrites the
        // other. HashMap order decides which one wins.
        b.put(iface, provider);
      }
    }

    c();
  }

  /** Groups the remaining components into sets keyed by each interface they provide. */
  private void b() {
    Map<Class<?>, Set<s<?>>> lazySets = new HashMap<>();

    for (Map.Entry<d_2<?>, s<?>> entry : a.entrySet()) {
      d_2<?> component = entry.getKey();
      if (component.g()) {
        continue;
      }

      s<?> provider = entry.getValue();
      for (Class<?> iface : component.c()) {
        // An interface gets an entry only when some component provides it. Otherwise d(Class)
        // falls back to e.
        if (!lazySets.containsKey(iface)) {
          lazySets.put(iface, new HashSet<s<?>>());
        }
        Set<s<?>> providers = lazySets.get(iface);
        providers.add(provider);
      }
    }

    for (Map.Entry<Class<?>, Set<s<?>>> entry : lazySets.entrySet()) {
      Set<s<?>> providers = entry.getValue();
      c.put(entry.getKey(), new s<>(j.a(providers)));
    }
  }

  private void c() {
    for (d_2<?> component : a.keySet()) {
      for (n dependency : component.a()) {
        // Only dependencies with c() set are checked, and only against b, so an interface offered
        // only through sets still throws t.
        if (dependency.c() && !b.containsKey(dependency.a())) {
          throw new t(
              String.format(
                  "Unsatisfied dependency for component %s: %s",
                  component, dependency.a()));
        }
      }
    }
  }

  /**
   * Components with e() are always created, those with f() only when eagerInDefaultApp is true,
   * and d.a() runs after all of them.
   */
  public void a(boolean eagerInDefaultApp) {
    for (Map.Entry<d_2<?>, s<?>> entry : a.entrySet()) {
      d_2<?> component = entry.getKey();
      s<?> lazy = entry.getValue();
      if (component.e() || (component.f() && eagerInDefaultApp)) {
        // Creates the instance.
        lazy.get();
      }
    }
    d.a();
  }

  @Override
  public <T> com.google.firebase.e.Provider<T> c(Class<T> anInterface) {
    com.google.android.gms.common.internal.p.a(anInterface, "Null interface requested.");
    // Returns null when no component with g() set provides the interface.
    return (com.google.firebase.e.Provider<T>) b.get(anInterface);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> com.google.firebase.e.Provider<Set<T>> d(Class<T> anInterface) {
    s<Set<?>> provider = c.get(anInterface);

    if (null != provider) {
      return (s<Set<T>>) (s<?>) provider;
    }

    return (com.google.firebase.e.Provider<Set<T>>) (com.google.firebase.e.Provider<?>) e;
  }
}
