package com.lannotro.ftt;

/**
 * Holder for five public strings; each stays null until assigned.
 */
class FiveStrings
{
    public String
        first,
        second,
        third,
        fourth,
        fifth;
}
