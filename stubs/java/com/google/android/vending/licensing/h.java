/*
 * Stand-in for Play licensing's response data. The refusing stand-in never makes one.
 */
package com.google.android.vending.licensing;

public class h {
}
