/*
 * Callback through which asynchronous community calls deliver either a result or an exception.
 */
package com.drarinex.community.interfaces;

/** Result of a background call: error is null on success. */
public interface OnCompleteListener<T> {
    void onComplete(T result, Exception error);
}
