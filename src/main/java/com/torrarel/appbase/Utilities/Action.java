package com.torrarel.appbase.Utilities;

/**
 * Single-method listener for an operation that produces no value.
 */
public interface Action {
    void Do();
}
