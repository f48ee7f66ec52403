/*
 * Stand-in for Play licensing's obfuscator of stored licence data: it holds the salt, the package
 * and the device id that the data would be tied to.
 */
package com.google.android.vending.licensing;

public class a_2 {
    final byte[] salt;
    final String packageName;
    final String deviceId;

    public a_2(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
