// Stand-in for the Google Mobile Ads SDK's load error (shortened name n).
package com.google.android.gms.ads;

public class n extends a_2 {
    public n(int code, String message) { super(code, message); }
}
