/*
 * Plain holder of five public string fields, all null until set.
 */
package com.lannotro.ftt;

class FiveStrings
{
    public String
        id,
        name,
        firstName,
        lastName,
        pictureUrl;
}
