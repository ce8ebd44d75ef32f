package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.g.e_2;
import com.google.firebase.g.g_2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;

public class ContainerTest {

  interface A {}

  interface B {}

  private static l container(d_2<?>... components) {
    ComponentRegistrar registrar = () -> Arrays.asList(components);
    return new l(Runnable::run, Collections.singletonList(registrar));
  }

  @Test
  public void resolvesValuesByInterfaceAndSets() {
    l c = container(d_2.a("v", String.class, CharSequence.class),
        d_2.b(1, Integer.class), d_2.b(2, Integer.class));
    assertEquals("v", c.c(String.class).get());
    assertEquals("v", c.c(CharSequence.class).get());
    assertNull(c.c(A.class));
    assertEquals(new HashSet<>(Arrays.asList(1, 2)), c.b(Integer.class));
    assertTrue(c.b(A.class).isEmpty());
  }

  @Test(expected = t.class)
  public void missingRequiredDependencyFails() {
    container(d_2.a(A.class).a(n.a(B.class)).a(x -> new A() {}).b());
  }

  @Test(expected = IllegalStateException.class)
  public void cycleFails() {
    container(d_2.a(A.class).a(n.a(B.class)).a(x -> new A() {}).b(),
        d_2.a(B.class).a(n.b(A.class)).a(x -> new B() {}).b());
  }

  @Test
  public void eagerStartCreatesEagerComponentsThenPublishes() {
    List<String> made = new ArrayList<>();
    d_2<?>[] components = {
      d_2.a(A.class).a(x -> { made.add("always"); return new A() {}; }).c().b(),
      d_2.a(B.class).a(x -> { made.add("default"); return new B() {}; }).d().b(),
      d_2.a(Runnable.class).a(x -> { made.add("lazy"); return () -> {}; }).b()};
    container(components).a(false);
    assertEquals(Arrays.asList("always"), made);
    made.clear();
    l c = container(components);
    c.c(com.google.firebase.d.Subscriber.class).get()
        .subscribe(String.class, event -> made.add("event " + event.getPayload()));
    c.c(com.google.firebase.d.Publisher.class).get().publish(new com.google.firebase.d.Event<>(String.class, "x"));
    assertEquals(Collections.emptyList(), made);
    c.a(true);
    assertEquals(new HashSet<>(Arrays.asList("always", "default", "event x")), new HashSet<>(made));
    assertEquals("event x", made.get(2));
    c.a(true);
    assertEquals(3, made.size());
  }

  @Test
  public void userAgentJoinsRegisteredVersions() {
    l c = container(com.google.firebase.g.c_2.b(),
        d_2.b(new e_2("x", "1"), e_2.class), d_2.b(new e_2("y", "2"), e_2.class));
    String agent = c.c(g_2.class).get().a();
    assertEquals(new HashSet<>(Arrays.asList("x/1", "y/2")), new HashSet<>(Arrays.asList(agent.split(" "))));
  }
}
