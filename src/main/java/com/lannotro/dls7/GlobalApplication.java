/*
 * Application subclass whose onCreate only runs FTTGlobalApplication's, adding nothing.
 */
package com.lannotro.dls7;

import com.lannotro.ftt.FTTGlobalApplication;

public class GlobalApplication extends FTTGlobalApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
