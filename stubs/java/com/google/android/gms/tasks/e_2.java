// Stand-in for Google Play services' success listener, as the task's h() takes it.
package com.google.android.gms.tasks;

public interface e_2<TResult> {
    void onSuccess(TResult result);
}
