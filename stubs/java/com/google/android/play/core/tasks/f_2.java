// Stand-in for Play Core's Task: complete from the start; a listener added to it runs at once.
package com.google.android.play.core.tasks;

public class f_2<T> {
    private final T result;
    private final Exception exception;

    public f_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Adds a completion listener. */
    public f_2<T> a(a_2<T> listener) {
        listener.a(this);
        return this;
    }

    /** The result; throws when the task failed. */
    public T e() {
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /** Whether the task succeeded. */
    public boolean g() { return exception == null; }
}
