/*
 * Generic callback that delivers a single result value once asynchronous work finishes.
 */
package com.solvetor.gamebase.httpcomms;

public interface ASyncCompletionListener<T> {
    void completed(T val);
}
