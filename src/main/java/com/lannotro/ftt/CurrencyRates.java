/*
 * Fixed table that maps three-letter currency codes to float factors, looked up through
 * getUsdRate.
 */
package com.lannotro.ftt;

import java.util.Map;
import java.util.TreeMap;

class CurrencyRates
{
    /**
     * A TreeMap with natural String ordering: lookups are case-sensitive, and a null code throws
     * NullPointerException.
     */
    private static Map<String, Float> rates = new TreeMap<String,Float>();
    static
    {
        rates.put("AED", 0.952380952f);
        rates.put("EUR",       0.833333333f);
        rates.put("AUD", 0.909090909f);
        rates.put("BGL",       0.833333333f);
        rates.put("BHD", 0.952380952f);
        rates.put("CNY", 0.980392157f);
        rates.put("CZK", 0.826446240f);
        rates.put("DKK",       0.800000000f);
        rates.put("GBP",       0.833333333f);
        rates.put("HRK",       0.800000000f);
        rates.put("HUF", 0.787401575f);
        rates.put("INR", 0.847457627f);
        rates.put("KRW", 0.909090909f);
        rates.put("NOK",       0.800000000f);
        rates.put("NZD", 0.869565250f);
        rates.put("PLN", 0.813008100f);
        rates.put("RON", 0.840336100f);
        rates.put("RUB",       0.833333333f);
        rates.put("SAR", 0.952380952f);
        rates.put("SEK",       0.800000000f);
        rates.put("TRY", 0.847457627f);
        rates.put("TWD", 0.925925900f);
        rates.put("ZAR", 0.869565250f);
        rates.put("MYR", 0.943396300f);
        rates.put("CSD",       0.833333333f);
        rates.put("SGD", 0.934579400f);
        rates.put("BRL",       0.800000000f);
        rates.put("IDR",       0.833333333f);
        rates.put("COP",       0.840336100f);
        rates.put("CLP", 0.840336100f);
        rates.put("XAF", 0.838574400f);
        rates.put("ZWD", 0.873362500f);

    }
    /**
     * Returns the table factor, or 1.0 for a code that is not listed, so a caller that multiplies
     * by it leaves unknown currencies unchanged. For example, "GBP" gives 0.833333333f, while
     * "gbp" and "USD" give 1.0f.
     */
    public static float getUsdRate(String currency)
    {
        Float rate = rates.get(currency);
        return (rate != null) ? rate.floatValue() : 1.0f;
    }
}
