// Stand-in for the Google Mobile Ads SDK's paid value of an impression: the currency code, the
// precision and the value in micros.
package com.google.android.gms.ads;

public class AdValue {
    private final String currencyCode;
    private final int precisionType;
    private final long valueMicros;

    public AdValue(String currencyCode, int precisionType, long valueMicros) {
        this.currencyCode = currencyCode;
        this.precisionType = precisionType;
        this.valueMicros = valueMicros;
    }

    public String getCurrencyCode() { return currencyCode; }

    public int getPrecisionType() { return precisionType; }

    public long getValueMicros() { return valueMicros; }
}
