// Stand-in for Google Play services' OnCompleteListener.
package com.google.android.gms.tasks;

public interface c_2<TResult> {
    void a(g<TResult> task);
}
