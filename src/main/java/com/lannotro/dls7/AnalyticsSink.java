/*
 * Gives this package its own subclass of AnalyticsEventRecorder, adding nothing.
 */
package com.lannotro.dls7;

import com.lannotro.ftt.AnalyticsEventRecorder;

public class AnalyticsSink extends AnalyticsEventRecorder {
}
