// Stand-in for the AdColony SDK's app options (shortened name k): the GDPR settings.
package com.adcolony.sdk;

public class k {
    String gdprConsent;
    boolean gdprRequired;

    /** Sets the GDPR consent string. */
    public k l(String consent) {
        gdprConsent = consent;
        return this;
    }

    /** Sets whether GDPR applies. */
    public k m(boolean required) {
        gdprRequired = required;
        return this;
    }
}
