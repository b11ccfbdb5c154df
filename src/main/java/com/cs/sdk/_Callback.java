package com.cs.sdk;

/**
 * Untyped result callback; the caller casts the result.
 */
public interface _Callback {
    void OnResult(Object obj);
}
