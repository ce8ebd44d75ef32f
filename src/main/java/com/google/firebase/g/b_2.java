package com.google.firebase.g;

/** Factory of the user-agent component. */
final class b_2 implements com.google.firebase.components.ComponentFactory<g_2> {

  public static com.google.firebase.components.ComponentFactory<g_2> a() {
    return new b_2();
  }

  @Override
  public g_2 create(com.google.firebase.components.ComponentContainer container) {
    return c_2.access$100(container);
  }
}
