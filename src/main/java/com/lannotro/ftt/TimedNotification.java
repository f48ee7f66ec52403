package com.lannotro.ftt;

/**
 * Plain data holder with no behaviour. Fields default to 0, null and false.
 */
class TimedNotification {
    int time;
    String body;
    String title;
    int reward;
    int type;
    boolean useShouldSend;
}
