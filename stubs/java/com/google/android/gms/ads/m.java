// Stand-in for the Google Mobile Ads SDK's full-screen content callback (shortened name m).
package com.google.android.gms.ads;

public abstract class m {
    /** The ad was dismissed. */
    public void a() {}

    /** The ad failed to show. */
    public void b(a_2 adError) {}

    /** The ad showed. */
    public void c() {}
}
