// Replacement for fetch2's Error (com.tonyodev.fetch2), which is not served here: why a download failed.
package com.tonyodev.fetch2;

public enum Error { REQUEST_NOT_SUCCESSFUL, UNKNOWN }
