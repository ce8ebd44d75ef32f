package com.google.firebase.components;

/** A component's required dependency is provided by no single component. */
public class MissingDependencyException extends RuntimeException {

  public MissingDependencyException(String message) {
    super(message);
  }
}
