// Stand-in for the Google Mobile Ads SDK's load error under its long name (the banner listener's).
package com.google.android.gms.ads;

public class LoadAdError extends n {
    public LoadAdError(int code, String message) { super(code, message); }
}
