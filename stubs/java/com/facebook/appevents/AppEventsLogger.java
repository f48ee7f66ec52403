// Stand-in for the Facebook SDK's app events logger: no network; each event is written to the
// device log under the tag "AppEventsLogger" as its name, value to sum and parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {}

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logEvent(String eventName, Bundle parameters) { log(eventName, null, parameters); }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) { log(eventName, valueToSum, parameters); }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        log("fb_mobile_purchase", amount.doubleValue(), parameters);
    }

    private static void log(String eventName, Double valueToSum, Bundle parameters) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : parameters.keySet()) values.put(key, parameters.get(key));
        Log.i(TAG, eventName + " " + (valueToSum == null ? "" : valueToSum + " ") + values);
    }
}
