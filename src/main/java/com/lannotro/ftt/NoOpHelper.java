/*
 * Static method that does nothing, for callers that need an empty action.
 */
package com.lannotro.ftt;

public class NoOpHelper
{
    public static void doNothing() { };
}
