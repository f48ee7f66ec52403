// Stand-in for the Google Mobile Ads SDK's paid value of an impression (shortened name i).
package com.google.android.gms.ads;

public class i {
    private final String currencyCode;
    private final int precision;
    private final long valueMicros;

    public i(String currencyCode, int precision, long valueMicros) {
        this.currencyCode = currencyCode;
        this.precision = precision;
        this.valueMicros = valueMicros;
    }

    public String a() { return currencyCode; }

    public int b() { return precision; }

    public long c() { return valueMicros; }
}
