// Replacement for fetch2's EnqueueAction (com.tonyodev.fetch2), which is not served here. The one
// action the app uses: a new request for a file takes the place of an earlier one and overwrites it.
package com.tonyodev.fetch2;

public enum EnqueueAction { REPLACE_EXISTING }
