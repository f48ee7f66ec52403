// Stand-in for Google Play services' Tasks: tasks that are already complete.
package com.google.android.gms.tasks;

public final class j {
    private j() {}

    public static <TResult> g<TResult> e(TResult result) {
        h<TResult> source = new h<>();
        source.c(result);
        return source.a();
    }

    public static <TResult> g<TResult> d(Exception e) {
        h<TResult> source = new h<>();
        source.b(e);
        return source.a();
    }
}
