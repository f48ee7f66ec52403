// Stand-in for Google Play services' Task: a result or failure that completes once and then runs
// its listeners and continuations, each on the thread that completes the task or, when it is
// already complete, on the thread that adds it.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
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

    private Task<TResult> whenComplete(Runnable r) {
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
    public synchronized boolean isSuccessful() { return complete && exception == null; }

    /** The result; throws when the task has failed or is not complete. */
    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /** The result, throwing the failure itself when it is of the given type. */
    public synchronized <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) throw type.cast(exception);
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) { return addOnCompleteListener(listener); }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenComplete(new Runnable() {
            public void run() { listener.onComplete(Task.this); }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenComplete(new Runnable() {
            public void run() { if (exception != null) listener.onFailure(exception); }
        });
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenComplete(new Runnable() {
            public void run() { if (exception == null) listener.onSuccess(result); }
        });
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) { return addOnSuccessListener(listener); }

    /** Continues with the task that the continuation returns; a null task gives a null result. */
    public <R> Task<R> continueWithTask(final Continuation<TResult, Task<R>> continuation) {
        final Task<R> next = new Task<>();
        whenComplete(new Runnable() {
            public void run() {
                Task<R> then;
                try {
                    then = continuation.then(Task.this);
                } catch (Exception e) {
                    next.finish(null, e);
                    return;
                }
                if (then == null) {
                    next.finish(null, null);
                    return;
                }
                then.addOnCompleteListener(new OnCompleteListener<R>() {
                    public void onComplete(Task<R> task) { next.finish(task.result, task.exception); }
                });
            }
        });
        return next;
    }
}
