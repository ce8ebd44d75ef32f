/*
 * One process-wide instance holding library versions; getRegisteredVersions copies the set under
 * the lock and returns that copy unmodifiable, so callers get a snapshot.
 */
package com.google.firebase.g;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The library versions held for the whole process, outside any container. */
public class GlobalLibraryVersionRegistrar {
  private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();
  private final Set<LibraryVersion> versions = new HashSet<>();

  public static GlobalLibraryVersionRegistrar getInstance() {
    return INSTANCE;
  }

  public synchronized Set<LibraryVersion> getRegisteredVersions() {
    return Collections.unmodifiableSet(new HashSet<>(versions));
  }
}
