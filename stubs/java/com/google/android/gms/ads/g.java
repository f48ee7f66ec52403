// Stand-in for the Google Mobile Ads SDK's ad request (shortened name g) and its builder (g.a_2).
package com.google.android.gms.ads;

public class g {
    public static class a_2 {
        /** Builds the request. */
        public g c() { return new g(); }
    }
}
