// Stand-in for the AdColony SDK's zone (shortened name t).
package com.adcolony.sdk;

public class t {
    private final String zoneId;

    t(String zoneId) { this.zoneId = zoneId; }

    /** The zone id. */
    public String f() { return zoneId; }
}
