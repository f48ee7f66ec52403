// Stand-in for Google Play services' Task: a result or failure that completes once and then runs
// its listeners and continuations, each on the thread that completes the task or, when it is
// already complete, on the thread that adds it.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class g<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    void finish(TResult result, Exception exception) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            this.result = result;
            this.exception = exception;
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run) r.run();
    }

    private g<TResult> whenComplete(Runnable r) {
        synchronized (this) {
            if (!complete) {
                pending.add(r);
                return this;
            }
        }
        r.run();
        return this;
    }

    /** Whether the task completed with a result. */
    public synchronized boolean s() { return complete && exception == null; }

    /** The result; throws when the task has failed or is not complete. */
    public synchronized TResult o() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /** The result, throwing the failure itself when it is of the given type. */
    public synchronized <X extends Throwable> TResult p(Class<X> type) throws X {
        if (type.isInstance(exception)) throw type.cast(exception);
        return o();
    }

    public g<TResult> b(Activity activity, c_2<TResult> listener) { return c(listener); }

    public g<TResult> c(final c_2<TResult> listener) {
        return whenComplete(new Runnable() {
            public void run() { listener.a(g.this); }
        });
    }

    public g<TResult> e(final OnFailureListener listener) {
        return whenComplete(new Runnable() {
            public void run() { if (exception != null) listener.onFailure(exception); }
        });
    }

    public g<TResult> h(final e_2<? super TResult> listener) {
        return whenComplete(new Runnable() {
            public void run() { if (exception == null) listener.onSuccess(result); }
        });
    }

    public g<TResult> j(OnSuccessListener<? super TResult> listener) { return h(listener); }

    public g<TResult> g(Activity activity, OnSuccessListener<? super TResult> listener) { return h(listener); }

    /** Continues with the task that the continuation returns; a null task gives a null result. */
    public <R> g<R> l(final a_2<TResult, g<R>> continuation) {
        final g<R> next = new g<>();
        whenComplete(new Runnable() {
            public void run() {
                g<R> then;
                try {
                    then = continuation.then(g.this);
                } catch (Exception e) {
                    next.finish(null, e);
                    return;
                }
                if (then == null) {
                    next.finish(null, null);
                    return;
                }
                then.c(new c_2<R>() {
                    public void a(g<R> task) { next.finish(task.result, task.exception); }
                });
            }
        });
        return next;
    }
}
