// Stand-in for Play Core's OnCompleteListener.
package com.google.android.play.core.tasks;

public interface a_2<T> {
    void a(f_2<T> task);
}
