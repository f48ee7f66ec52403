/*
 * Stand-in for Adjust's attribution of the install.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String adid;
}
