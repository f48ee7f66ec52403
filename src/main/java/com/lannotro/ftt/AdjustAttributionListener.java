/*
 * Forwards an Adjust attribution change to the analytics sink, when one is set, and to native code
 * as the install source.
 */
package com.lannotro.ftt;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

class AdjustAttributionListener implements OnAttributionChangedListener {

    AdjustAttributionListener(final FTTAdjustTracker tracker) {
    }

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        final FTTAnalyticsManager manager = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();

        // Campaign and ad group are joined with "::", so campaign "spring" and group "a" give
        // "spring::a".
        final String campaign = attribution.campaign + "::" + attribution.adgroup;

        if (manager.analyticsSink != null) {
            manager.analyticsSink.recordInstallSource(attribution.trackerName, attribution.network, campaign, attribution.adid);
        }

        FTTJNI.InstallSourceCB(attribution.trackerName, campaign);
    }

}
