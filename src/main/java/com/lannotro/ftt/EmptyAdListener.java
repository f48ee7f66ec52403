package com.lannotro.ftt;

/**
 * Listener whose callback does nothing. The owner argument is not kept.
 */
class EmptyAdListener implements com.google.android.gms.ads.d0.c_2 {

    EmptyAdListener(final FTTAdSupport owner) {
    }

    @Override
    public void a(final com.google.android.gms.ads.d0.b_2 status) {
    }

}
