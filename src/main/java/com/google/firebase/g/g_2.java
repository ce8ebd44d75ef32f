package com.google.firebase.g;

/** Gives the user-agent string. */
public interface g_2 {

  String a();
}
