package com.google.firebase.components;

import java.util.List;

/** Gives the components that a library offers. */
public interface h_2 {

  List<d_2<?>> getComponents();
}
