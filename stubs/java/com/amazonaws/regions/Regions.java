/*
 * Stand-in for the AWS SDK's regions, those the app names.
 */
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1, EU_WEST_1
}
