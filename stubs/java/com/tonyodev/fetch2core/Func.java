// Replacement for fetch2core's Func (com.tonyodev.fetch2core), which is not served here: a result callback.
package com.tonyodev.fetch2core;

public interface Func<T> {
    void call(T result);
}
