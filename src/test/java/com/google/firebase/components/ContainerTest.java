/*
 * Exercises the object returned by the container helper: lookup by each declared interface and by
 * set, construction failures for missing or cyclic dependencies, eager creation depending on the
 * flag passed, and the user agent built from registered library versions.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.g.LibraryVersion;
import com.google.firebase.g.UserAgentPublisher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;

public class ContainerTest {

  interface A {}

  interface B {}

  /**
   * Wraps the arguments in one registrar; Runnable::run makes any task given to the first argument
   * run at once on the calling thread.
   */
  private static l container(Component<?>... components) {
    ComponentRegistrar registrar = () -> Arrays.asList(components);
    return new l(Runnable::run, Collections.singletonList(registrar));
  }

  @Test
  public void resolvesValuesByInterfaceAndSets() {
    l c = container(Component.of("v", String.class, CharSequence.class),
        Component.intoSet(1, Integer.class), Component.intoSet(2, Integer.class));
    assertEquals("v", c.getProvider(String.class).get());
    assertEquals("v", c.getProvider(CharSequence.class).get());
    // A type nobody provides gives a null provider, while setOf for the same type gives an empty
    // set rather than null.
    assertNull(c.getProvider(A.class));
    assertEquals(new HashSet<>(Arrays.asList(1, 2)), c.setOf(Integer.class));
    assertTrue(c.setOf(A.class).isEmpty());
  }

  @Test(expected = MissingDependencyException.class)
  public void missingRequiredDependencyFails() {
    // The exception comes while the helper builds the object, before any provider is asked for.
    container(Component.builder(A.class).add(Dependency.required(B.class)).factory(x -> new A() {}).build());
  }

  @Test(expected = IllegalStateException.class)
  public void cycleFails() {
    // A needs B and B needs the set of A, so the two form a loop even though one edge is a set
    // dependency.
    container(Component.builder(A.class).add(Dependency.required(B.class)).factory(x -> new A() {}).build(),
        Component.builder(B.class).add(Dependency.setOf(A.class)).factory(x -> new B() {}).build());
  }

  @Test
  public void eagerStartCreatesEagerComponentsThenPublishes() {
    List<String> made = new ArrayList<>();
    Component<?>[] components = {
      Component.builder(A.class).factory(x -> { made.add("always"); return new A() {}; }).alwaysEager().build(),
      Component.builder(B.class).factory(x -> { made.add("default"); return new B() {}; }).eagerInDefaultApp().build(),
      Component.builder(Runnable.class).factory(x -> { made.add("lazy"); return () -> {}; }).build()};
    // With false only the alwaysEager component is made; the eagerInDefaultApp and plain ones are
    // not.
    container(components).initializeEagerComponents(false);
    assertEquals(Arrays.asList("always"), made);
    made.clear();
    l c = container(components);
    c.getProvider(com.google.firebase.d.Subscriber.class).get()
        .subscribe(String.class, event -> made.add("event " + event.getPayload()));
    c.getProvider(com.google.firebase.d.Publisher.class).get().publish(new com.google.firebase.d.Event<>(String.class, "x"));
    assertEquals(Collections.emptyList(), made);
    // With true the default-app component is made too, and the event published earlier is
    // delivered only now, after both creations.
    c.initializeEagerComponents(true);
    assertEquals(new HashSet<>(Arrays.asList("always", "default", "event x")), new HashSet<>(made));
    assertEquals("event x", made.get(2));
    // A second call creates nothing new and does not deliver the event again, so the count stays
    // at three.
    c.initializeEagerComponents(true);
    assertEquals(3, made.size());
  }

  @Test
  public void userAgentJoinsRegisteredVersions() {
    l c = container(com.google.firebase.g.c_2.component(),
        Component.intoSet(new LibraryVersion("x", "1"), LibraryVersion.class), Component.intoSet(new LibraryVersion("y", "2"), LibraryVersion.class));
    String agent = c.getProvider(UserAgentPublisher.class).get().getUserAgent();
    // Each LibraryVersion appears as name/version, separated by spaces; the order is not checked,
    // so both sides are compared as sets.
    assertEquals(new HashSet<>(Arrays.asList("x/1", "y/2")), new HashSet<>(Arrays.asList(agent.split(" "))));
  }
}
