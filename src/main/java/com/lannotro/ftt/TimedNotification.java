package com.lannotro.ftt;

/**
 * Plain data holder with no behaviour. Fields default to 0, null and false.
 */
class ConfigEntry {
    int code;
    String message;
    String title;
    int count;
    int level;
    boolean enabled;
}
