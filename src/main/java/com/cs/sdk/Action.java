package com.cs.sdk;

/**
 * Typed result callback.
 */
public interface Action<T> {
    void onResult(T value);
}
