/*
 * Component factory for UserAgentPublisher; each instance() call returns a new factory, and create
 * passes its container to c_2.create unchanged.
 */
package com.google.firebase.g;

/** Factory of the user-agent component. */
final class UserAgentFactory implements com.google.firebase.components.ComponentFactory<UserAgentPublisher> {

  public static com.google.firebase.components.ComponentFactory<UserAgentPublisher> instance() {
    return new UserAgentFactory();
  }

  @Override
  public UserAgentPublisher create(com.google.firebase.components.ComponentContainer container) {
    return c_2.create(container);
  }
}
