// Stand-in for the Google Mobile Ads SDK's paid value of an impression (shortened name i): the
// network that served it, the precision and the value in micros.
package com.google.android.gms.ads;

public class i {
    private final String networkName;
    private final int precision;
    private final long valueMicros;

    public i(String networkName, int precision, long valueMicros) {
        this.networkName = networkName;
        this.precision = precision;
        this.valueMicros = valueMicros;
    }

    public String a() { return networkName; }

    public int b() { return precision; }

    public long c() { return valueMicros; }
}
