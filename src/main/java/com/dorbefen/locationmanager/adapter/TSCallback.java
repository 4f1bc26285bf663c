package com.dorbefen.locationmanager.adapter;

/**
 * Answer of an asynchronous request: its result, or its error.
 */
public interface TSCallback {
    void success(Object result);

    void error(Object error);
}
