/*
 * Tracks banner ad state for two networks, Facebook and AdMob, using flags only; this class holds
 * no banner view. A Load call marks that network's banner as displaying. The listener error
 * callbacks, RemoveBannerAd and Destroy clear those flags. Both listeners set the shared adLoaded
 * flag and stamp lastAdLoadTime on a successful load.
 */
package com.lannotro.ftt;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.sql.Timestamp;

public abstract class FTTBannerAdsManager {
    /**
     * Null until either listener reports a load. Destroy does not reset it.
     */
    protected Timestamp  lastAdLoadTime ;

    /**
     * Only CompleteInitialisation sets this to true, and Destroy sets it back to false.
     */
    protected boolean initialised;
    protected boolean adLoaded ;
    protected boolean fbBannerDisplaying ;
    protected boolean admobBannerDisplaying ;

    public boolean IsInitialised()
    {
        return initialised ;
    }

    public FTTBannerAdsManager()
    {
        initialised = false ;
        adLoaded = false ;
        fbBannerDisplaying = false ;
        admobBannerDisplaying = false;
    }

    public void RemoveBannerAd()
    {
        fbBannerDisplaying = false ;
        admobBannerDisplaying = false;

    }

    public void LoadFBBannerAd()
    {
        // The flag is set before the initialisation check, so IsFBBannerAdDisplaying reports true
        // even when called before CompleteInitialisation.
        fbBannerDisplaying = true ;


        if(!initialised)
            return ;
    }

    /**
     * initialised is set before the UI-thread work is posted. The Thread is only used as a
     * Runnable and is never started. The insets are read there; this class holds no banner view
     * to place by them.
     */
    public void CompleteInitialisation()
    {
        initialised = true ;

        FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run()
            {
                FTTDeviceManager.GetSafeAreaInsets();
            }
        }));
    }

    public void Destroy()
    {
        // Returns all four flags to the constructor's state.
        fbBannerDisplaying = false ;
        admobBannerDisplaying = false;
        adLoaded = false ;
        initialised = false ;
    }

    public void LoadAdMobBannerAd()
    {
        admobBannerDisplaying = true;


        if(!initialised)
            return ;
    }

    public boolean IsAdMobBannerAdDisplaying()
    {
        return admobBannerDisplaying;
    }

    public boolean IsFBBannerAdDisplaying()
    {
        return fbBannerDisplaying ;
    }

    public int GetBannerAdHeight(float density)
    {
        int result = 0;
        if (IsFBBannerAdDisplaying())
            {
                throw new NullPointerException();
            }

        if (IsAdMobBannerAdDisplaying())
        {
            throw new NullPointerException();
        }

        return result;
    }

    /**
     * adLoaded is shared with the AdMob listener, so it does not say which network loaded.
     */
    AdListener fbAdListener = new AdListener()
    {
        public void onAdLoaded(Ad ad)
        {
            adLoaded = true ;
            lastAdLoadTime = new Timestamp(System.currentTimeMillis()) ;
        }

        public void onError(Ad ad, AdError error)
        {
            // A failed load clears only the Facebook flag. The AdMob flag is left as it was.
            fbBannerDisplaying = false ;
        }

        public void onAdClicked(Ad ad) {
        }

        public void onLoggingImpression(Ad ad) {
        }
    };

    com.google.android.gms.ads.AdListener admobAdListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
            // A failed load clears only the AdMob flag, the counterpart of the Facebook onError
            // handler.
            admobBannerDisplaying = false ;
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLoaded()
        {
            adLoaded = true ;
            lastAdLoadTime = new Timestamp(System.currentTimeMillis()) ;
        }
    } ;
}
