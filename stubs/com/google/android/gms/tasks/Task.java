/**
 * Stand-in for Play services' Task (not served): an already completed task holding a result or
 * the exception it failed with; listeners are called at once.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public T getResult() {
        if (exception != null)
            throw new RuntimeException(exception);
        return result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Called at once here; Play services posts it to the main thread.
        listener.onComplete(this);
        return this;
    }
}
