// Stand-in for the AdColony SDK's set-up: no network. configure names the zones that the
// stand-in's requests (b_2.r) fill; a request for another zone, or before configure, is not filled.
package com.adcolony.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
    static final Set<String> zones = new HashSet<>();

    public static boolean configure(Context activity, String appId, String... zoneIds) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        zones.addAll(Arrays.asList(zoneIds));
        return true;
    }
}
