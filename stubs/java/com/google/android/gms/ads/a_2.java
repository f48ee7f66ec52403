// Stand-in for the Google Mobile Ads SDK's ad error (shortened name a_2): a code and a message.
package com.google.android.gms.ads;

public class a_2 {
    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error code. */
    public int a() { return code; }

    /** The error message. */
    public String c() { return message; }
}
