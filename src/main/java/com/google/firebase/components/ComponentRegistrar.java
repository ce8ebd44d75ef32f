package com.google.firebase.components;

import java.util.List;

/** Gives the components that a library offers. */
public interface ComponentRegistrar {

  List<Component<?>> getComponents();
}
