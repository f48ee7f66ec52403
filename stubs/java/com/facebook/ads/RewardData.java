// Stand-in for the Audience Network SDK's reward data (user id and currency); with no server-side
// reward here, nothing reads it.
package com.facebook.ads;

public class RewardData {
    public RewardData(String userId, String currency) {}
}
