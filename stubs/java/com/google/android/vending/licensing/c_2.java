/*
 * Stand-in for Play licensing's callback: a(reason, errorCode) on an error in the check itself,
 * b(reason) when the app is not licensed, c(reason, data) when it is.
 */
package com.google.android.vending.licensing;

public interface c_2 {
    void a(int reason, int errorCode);

    void b(int reason);

    void c(int reason, h data);
}
