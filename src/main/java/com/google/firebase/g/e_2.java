package com.google.firebase.g;

/** A library's name and version. */
public final class e_2 {
  private final String a;
  private final String b;

  public e_2(String a, String b) {
    this.a = a;
    this.b = b;
  }

  public String a() {
    return a;
  }

  public String b() {
    return b;
  }
}
