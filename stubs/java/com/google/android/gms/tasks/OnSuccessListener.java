// Stand-in for Google Play services' OnSuccessListener, the same listener as e_2 under its
// other name.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> extends e_2<TResult> {
}
