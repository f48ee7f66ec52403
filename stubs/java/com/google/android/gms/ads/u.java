// Stand-in for the Google Mobile Ads SDK's reward listener (shortened name u).
package com.google.android.gms.ads;

public interface u {
    void onUserEarnedReward(com.google.android.gms.ads.i0.b_2 rewardItem);
}
