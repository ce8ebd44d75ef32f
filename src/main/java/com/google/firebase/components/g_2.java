package com.google.firebase.components;

/** Creates a component's instance from the container it is given. */
public interface g_2<T> {

  T a(e_2 container);
}
