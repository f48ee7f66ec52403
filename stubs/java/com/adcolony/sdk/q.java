// Stand-in for the AdColony SDK's reward (shortened name q).
package com.adcolony.sdk;

public class q {
}
