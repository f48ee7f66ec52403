// Stand-in for Google Play services' TaskCompletionSource: completes the task it hands out.
package com.google.android.gms.tasks;

public class h<TResult> {
    private final g<TResult> task = new g<>();

    public g<TResult> a() { return task; }

    public void c(TResult result) { task.finish(result, null); }

    public void b(Exception e) { task.finish(null, e); }
}
