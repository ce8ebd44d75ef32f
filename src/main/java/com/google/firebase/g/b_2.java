package com.google.firebase.g;

/** Factory of the user-agent component. */
final class b_2 implements com.google.firebase.components.g_2<g_2> {

  public static com.google.firebase.components.g_2<g_2> a() {
    return new b_2();
  }

  @Override
  public g_2 a(com.google.firebase.components.e_2 container) {
    return c_2.access$100(container);
  }
}
