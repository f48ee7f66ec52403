// Stand-in for the AdColony SDK's interstitial listener (shortened name p).
package com.adcolony.sdk;

public abstract class p {
    public abstract void onRequestFilled(o ad);
    public void onRequestNotFilled(t zone) {}
    public void onExpiring(o ad) {}
    public void onOpened(o ad) {}
    public void onClosed(o ad) {}
    public void onClicked(o ad) {}
    public void onLeftApplication(o ad) {}
    public void onIAPEvent(o ad, String productId, int engagementType) {}
}
