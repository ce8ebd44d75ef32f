/*
 * An immutable name and version pair; ComponentStartup offers one as a set component built from
 * the package name and version name.
 */
package com.google.firebase.g;

/** A library's name and version. */
public final class LibraryVersion {
  private final String libraryName;
  private final String version;

  public LibraryVersion(String libraryName, String version) {
    this.libraryName = libraryName;
    this.version = version;
  }

  public String getLibraryName() {
    return libraryName;
  }

  public String getVersion() {
    return version;
  }
}
