// Stand-in for the AdColony SDK's reward listener (shortened name r).
package com.adcolony.sdk;

public interface r {
    void a(q reward);
}
