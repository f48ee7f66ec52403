// Stand-in for Play Core's review manager factory.
package com.google.android.play.core.review;

import android.content.Context;

public final class e_2 {
    private e_2() {}

    public static c_2 a(Context context) { return new c_2(); }
}
