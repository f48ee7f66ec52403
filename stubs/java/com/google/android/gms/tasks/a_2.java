// Stand-in for Google Play services' Continuation: what runs when a task completes.
package com.google.android.gms.tasks;

public interface a_2<TResult, TContinuationResult> {
    TContinuationResult then(g<TResult> task) throws Exception;
}
