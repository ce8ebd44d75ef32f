package com.google.firebase.g;

/** Gives the user-agent string. */
public interface UserAgentPublisher {

  String getUserAgent();
}
