/*
 * Initialization listener for the Google Mobile Ads SDK that does nothing on completion and keeps
 * no reference to its FTTAdSupport argument.
 */
package com.lannotro.ftt;

class EmptyAdListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener {

    EmptyAdListener(final FTTAdSupport owner) {
    }

    @Override
    public void onInitializationComplete(final com.google.android.gms.ads.initialization.InitializationStatus status) {
    }

}
