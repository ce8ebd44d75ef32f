package com.google.firebase.components;

/** A component's required dependency is provided by no single component. */
public class t extends RuntimeException {

  public t(String message) {
    super(message);
  }
}
