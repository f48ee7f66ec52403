// Stand-in for Play Core's Task: complete from the start; a listener added to it runs at once.
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /** The result; throws when the task failed. */
    public T getResult() {
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public boolean isSuccessful() { return exception == null; }
}
