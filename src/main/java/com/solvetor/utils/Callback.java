package com.solvetor.utils;

/**
 * Receives the result of work that finishes later, often on another thread.
 */
public abstract class Callback<T> {

    public abstract void callback(T result);
}
