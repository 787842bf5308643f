package com.mitara.music.service;

/**
 * Receives the result of an asynchronous call.
 */
public interface Callback<T> {
    void call(T result);
}
